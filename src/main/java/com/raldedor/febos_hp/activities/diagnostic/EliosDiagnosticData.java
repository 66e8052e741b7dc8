package com.raldedor.febos_hp.activities.diagnostic;

import java.util.Date;

/**
 * Elios4You Remote Device Diagnostic data.
 *
 */
public class EliosDiagnosticData {

    /**
     * The oldest sample date.
     */
    public Date olderSampleDate = null;

    /**
     * The newer sample date.
     */
    public Date newerSampleDate = null;
}
