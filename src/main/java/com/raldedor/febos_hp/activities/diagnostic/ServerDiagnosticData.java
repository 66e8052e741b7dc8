package com.raldedor.febos_hp.activities.diagnostic;

import java.util.Date;

/**
 * Server Diagnostic data.
 *
 */
public class ServerDiagnosticData {

    /**
     * Wheter the connection has been initialized.
     */
    public boolean connectionInitialized = false;

    /**
     * Last connection attemp.
     */
    public Date lastConnectionAttemp = null;

    /**
     * Number of server checkpoint errors during the current period.
     */
    public int checkPointErrorCount = 0;

    /**
     * Number of DNS erros during the current period.
     */
    public int dnsErrorCount = 0;

    /**
     * Number of network connection errors during the current period.
     */
    public int connectionErrorCount = 0;
}
