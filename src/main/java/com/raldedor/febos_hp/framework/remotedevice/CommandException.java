/*
 * Checked exception for command failures, built with no detail, a message, or a wrapped cause.
 */
package com.raldedor.febos_hp.framework.remotedevice;

public class CommandException extends Exception {

    private static final long serialVersionUID = -1236469352058022911L;

    public CommandException() {
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable throwable) {
        super(throwable);
    }
}
