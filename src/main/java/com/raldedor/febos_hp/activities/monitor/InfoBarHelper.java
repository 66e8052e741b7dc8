/*
 * Declares an empty helper class that has no fields or methods.
 */
package com.raldedor.febos_hp.activities.monitor;

public class InfoBarHelper {
}
