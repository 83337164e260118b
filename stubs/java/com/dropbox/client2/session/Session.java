// Stands in for com.dropbox.client2.session.Session of the Dropbox Android SDK 1.5.
package com.dropbox.client2.session;

public interface Session {

    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();
}
