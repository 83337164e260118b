// Stands in for com.dropbox.client2.exception.DropboxException of the Dropbox Android SDK 1.5.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
