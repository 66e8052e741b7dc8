/*
 * Callback interface through which a collection process reports its progress as a float.
 */
package com.raldedor.febos_hp.framework.data;

public interface OnCollectionProcessUpdatedListener {
    void onCollectionProcessUpdated(float progress);
}
