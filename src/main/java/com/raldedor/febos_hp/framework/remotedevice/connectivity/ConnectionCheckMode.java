/*
 * Lists the two check modes passed to each Connection and returned by getCheckMode; a Connection
 * defaults to LOOP.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public enum ConnectionCheckMode {
    LOOP,
    ONE_TIME
}
