/*
 * Checked exception, separate from CommandException, built with no detail, a message, or a wrapped
 * cause.
 */
package com.raldedor.febos_hp.framework.remotedevice;

public class CommandNotCompatibleException extends Exception {

    private static final long serialVersionUID = -1236469352058022911L;

    public CommandNotCompatibleException() {
    }

    public CommandNotCompatibleException(String message) {
        super(message);
    }

    public CommandNotCompatibleException(Throwable throwable) {
        super(throwable);
    }
}
