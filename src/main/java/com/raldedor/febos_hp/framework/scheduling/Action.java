/*
 * Abstract base type required for actions held by daily and weekly schedules.
 */
package com.raldedor.febos_hp.framework.scheduling;

public abstract class Action implements IAction 
{
}
