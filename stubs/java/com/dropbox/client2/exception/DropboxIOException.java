// Stands in for com.dropbox.client2.exception.DropboxIOException of the Dropbox Android SDK 1.5.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause);
    }
}
