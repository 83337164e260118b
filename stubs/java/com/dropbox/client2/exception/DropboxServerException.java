// Stands in for com.dropbox.client2.exception.DropboxServerException of the Dropbox Android SDK 1.5.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    /** The HTTP status the Dropbox server would have answered, e.g. 404. */
    public final int error;

    public DropboxServerException(int error, String reason) {
        super(error + " " + reason);
        this.error = error;
    }
}
