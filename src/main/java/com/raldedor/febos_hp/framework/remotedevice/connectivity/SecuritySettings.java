package com.raldedor.febos_hp.framework.remotedevice.connectivity;

/**
 * How the traffic of a connection is encrypted: NONE, or SIMPLE with the key (the device's check
 * PIN).
 */
public class SecuritySettings {

    public enum EncryptionType {
        NONE,
        SIMPLE
    }

    private EncryptionType encryptionType = EncryptionType.NONE;
    private String encryptionKey = null;

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(EncryptionType encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
