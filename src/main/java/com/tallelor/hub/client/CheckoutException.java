/*
 * Checked exception that carries an Errors value, which getErrors returns unchanged to the
 * catching code.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Errors;

public class CheckoutException extends Exception {

    private final Errors errors;

    public CheckoutException(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }

}
