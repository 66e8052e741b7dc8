/*
 * Reports whether a CSV export succeeded (OK, code 0) or failed (KO, code 1).
 */
package com.raldedor.febos_hp.framework.data;

public enum CsvDataExportResult {
    OK (0),
    KO(1);

    private int code = 0;

    private CsvDataExportResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
