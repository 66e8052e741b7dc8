/*
 * One timestamped reading from a Febos system: instantaneous powers, energy counters with matching
 * delta fields, temperatures and alarm values, plus a read status. EnergyDataSet groups records
 * into time buckets by dateTimeLong. It builds its totals from the energy counters of the first
 * and last records and its produced power peak from producedPower.
 */
package com.raldedor.febos_hp.framework.data;

/**
 * This class represents the raw data sent by a Febos system.
 */
public class RawDataItem {

    /**
     * Read state of a record; getCode gives the int stored for each state, from 0 to 2.
     */
    public enum RawDataStatus {
        UNREAD(0),
        READ_OK(1),
        READ_MISSING(2);

        private int code;
        RawDataStatus(int i) {
            code = i;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * Every newly built record starts as UNREAD.
     */
    public RawDataStatus status = RawDataStatus.UNREAD;

    /**
     * Epoch milliseconds, because EnergyDataSet passes it to new Date and aligns it to hour, day
     * or month limits; its bucketing loops and first/last lookups assume the records are in
     * ascending time order.
     */
    public long dateTimeLong = 0;
    public float producedPower = 0.0f;
    public float intakenPower = 0.0f;
    public float withdrawnPower = 0.0f;
    public float consumedPower = 0.0f;
    /**
     * EnergyDataSet uses these counters either as the last record's value or as last minus first
     * over a range.
     */
    public float producedEnergy = 0.0f;
    public float withdrawnEnergyF1 = 0.0f;
    public float withdrawnEnergyF2 = 0.0f;
    public float withdrawnEnergyF3 = 0.0f;
    public float intakenEnergy = 0.0f;
    public float consumedEnergyF1 = 0.0f;
    public float consumedEnergyF2 = 0.0f;
    public float consumedEnergyF3 = 0.0f;
    public float producedEnergyDelta = 0.0f;
    public float withdrawnEnergyF1Delta = 0.0f;
    public float withdrawnEnergyF2Delta = 0.0f;
    public float withdrawnEnergyF3Delta = 0.0f;
    public float intakenEnergyDelta = 0.0f;
    public float consumedEnergyF1Delta = 0.0f;
    public float consumedEnergyF2Delta = 0.0f;
    public float consumedEnergyF3Delta = 0.0f;
    public float consumedSocketPower = 0.0f;
    public float consumedAuxPower = 0.0f;
    public float consumedPdcPower = 0.0f;
    public float consumedHeatPower = 0.0f;
    public float consumedCoolPower = 0.0f;
    public float consumedSocketEnergy = 0.0f;
    public float consumedAuxEnergy = 0.0f;
    public float consumedPdcEnergy = 0.0f;
    public float consumedHeatEnergy = 0.0f;
    public float consumedCoolEnergy = 0.0f;
    public float consumedSocketEnergyDelta = 0.0f;
    public float consumedAuxEnergyDelta = 0.0f;
    public float consumedPdcEnergyDelta = 0.0f;
    public float consumedHeatEnergyDelta = 0.0f;
    public float consumedCoolEnergyDelta = 0.0f;
    public float externalTemperature = 0.0f;
    public float internalTemperature = 0.0f;
    public float sanitariesTemperature = 0.0f;
    public float dwp = 0.0f;
    public float copEer = 0.0f;
    public int smartAlarm;
    public int alarm1;
    public int alarm2;

    public RawDataItem() {

    }
}
