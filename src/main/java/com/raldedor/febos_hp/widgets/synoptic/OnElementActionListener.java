/*
 * Callback receiving the element that acted and an integer action code.
 */
package com.raldedor.febos_hp.widgets.synoptic;

public interface OnElementActionListener {
    void onElementAction(SynopticElement element, int actionType);
}
