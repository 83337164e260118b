// Stands in for com.dropbox.client2.exception.DropboxPartialFileException of the Dropbox Android SDK 1.5 (never thrown here: local copies are whole).
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(String message) {
        super(message);
    }
}
