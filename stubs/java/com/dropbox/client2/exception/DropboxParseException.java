// Stands in for com.dropbox.client2.exception.DropboxParseException of the Dropbox Android SDK 1.5 (never thrown here: nothing is parsed).
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
