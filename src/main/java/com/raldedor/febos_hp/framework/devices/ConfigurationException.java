package com.raldedor.febos_hp.framework.devices;

/**
 * Checked exception for a configuration that could not be read or written, with the usual
 * message and cause constructors.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 4052212868471310617L;

    public ConfigurationException() {
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable throwable) {
        super(throwable);
    }
}
