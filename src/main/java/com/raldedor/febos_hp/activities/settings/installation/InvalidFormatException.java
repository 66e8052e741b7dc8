/*
 * Checked exception for input in the wrong format, built empty, with a message, or wrapping
 * another exception as its cause.
 */
package com.raldedor.febos_hp.activities.settings.installation;

public class InvalidFormatException extends Exception {

    private static final long serialVersionUID = 7517457110701749859L;

    public InvalidFormatException() {
        super();
    }

    public InvalidFormatException(String s) {
        super(s);
    }

    public InvalidFormatException(Exception e) {
        super(e);
    }
}
