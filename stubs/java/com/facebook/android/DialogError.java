// Stands in for com.facebook.android.DialogError of the old Facebook Android SDK (never raised here: no web dialog is shown).
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
