/*
 * Results of clearing the database, each constant carrying a fixed integer returned by getCode.
 */
package com.raldedor.febos_hp.activities.settings.installation;

public enum ClearDatabaseAction {
    DATABASE_CLEAR_OK(0),
    DATABASE_CLEAR_ERROR(1);

    private int code;

    private ClearDatabaseAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
