/*
 * Accumulates raw data items into one bucket keyed by dateTimeLong. Each aggregate call adds the
 * item's energy deltas to running totals and combines powers according to powerAggregationMethod,
 * either as a running maximum or as a running sum that finalize later divides by the number of
 * items. Temperatures, dwp and copEer keep the maximum seen in either mode. The method must be
 * chosen before the first aggregate call, and finalize must be called once after the last.
 */
package com.raldedor.febos_hp.framework.data;

public class EnergyDataItem {
    public float producedEnergy = 0.0f;
    public float producedPower = 0.0f;

    public float withdrawnEnergyF1 = 0.0f;
    public float withdrawnEnergyF2 = 0.0f;
    public float withdrawnEnergyF3 = 0.0f;

    public float withdrawnPower = 0.0f;

    public float intakedEnergy = 0.0f;

    public float intakedPower = 0.0f;

    public float consumedEnergyF1 = 0.0f;
    public float consumedEnergyF2 = 0.0f;
    public float consumedEnergyF3 = 0.0f;

    public float consumedPower = 0.0f;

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

    /** External Temperature */
    public float externalTemperature = -50.0f;

    public float internalTemperature = 0.0f;
    public float sanitariesTemperature = 0.0f;

    public float dwp = 0.0f;
    public float copEer = 0.0f;

    //---------------------------------------------------------------------------------------------

    private boolean empty = true;

    /**
     * Incremented in the MAX and AVERAGE branches of aggregate; finalize divides powers by it.
     */
    private int aggregatedCount = 0;

    /**
     * Defaults to MAX; switching after aggregation has begun mixes maxima and sums in the same
     * fields.
     */
    public AggregationMethod powerAggregationMethod = AggregationMethod.MAX;

    /**
     * Timestamp key of this bucket; the aggregation itself never reads it.
     */
    public long dateTimeLong;

    public EnergyDataItem(long dateTimeLong) {
        this.dateTimeLong = dateTimeLong;
    }

    //---------------------------------------------------------------------------------------------

    public float getTotalWithdrawnEnergy() {
        return withdrawnEnergyF1 + withdrawnEnergyF2 + withdrawnEnergyF3;
    }

    public float getTotalConsumedEnergy() {
        return consumedEnergyF1 + consumedEnergyF2 + consumedEnergyF3;
    }


    public boolean isEmpty() {
        return empty;
    }


    /**
     * Energies are summed regardless of mode, while powers depend on it: two power readings of 3.0
     * and 5.0 keep 5.0 under MAX but sum to 8.0 under AVERAGE until finalize runs, and energy
     * deltas of 0.2 and 0.3 give 0.5 in both modes.
     */
    public void aggregate(RawDataItem item) {
        if (this.powerAggregationMethod == AggregationMethod.MAX) {
            this.producedPower = Math.max(item.producedPower, this.producedPower);

            this.withdrawnPower = Math.max(item.withdrawnPower, this.withdrawnPower);
            this.intakedPower = Math.max(item.intakenPower, this.intakedPower);

            this.consumedPower = Math.max(item.consumedPower, this.consumedPower);

            this.consumedSocketPower = Math.max(item.consumedSocketPower, this.consumedSocketPower);
            this.consumedAuxPower = Math.max(item.consumedAuxPower, this.consumedAuxPower);
            this.consumedPdcPower = Math.max(item.consumedPdcPower, this.consumedPdcPower);
            this.consumedHeatPower = Math.max(item.consumedHeatPower, this.consumedHeatPower);
            this.consumedCoolPower = Math.max(item.consumedCoolPower, this.consumedCoolPower);

            this.externalTemperature = Math.max(item.externalTemperature, this.externalTemperature);
            this.internalTemperature = Math.max(item.internalTemperature, this.internalTemperature);
            this.sanitariesTemperature = Math.max(item.sanitariesTemperature, this.sanitariesTemperature);

            this.dwp = Math.max(item.dwp, this.dwp);

            this.copEer = Math.max(item.copEer, this.copEer);

            // This count feeds finalize's division and rises only in the two recognized modes,
            // whereas the energy deltas below are added whatever the mode.
            this.aggregatedCount++;
            this.empty = false;
        } else if (this.powerAggregationMethod == AggregationMethod.AVERAGE) {
            this.producedPower += item.producedPower;

            this.withdrawnPower += item.withdrawnPower;
            this.intakedPower += item.intakenPower;

            this.consumedPower += item.consumedPower;

            this.consumedSocketPower += item.consumedSocketPower;
            this.consumedAuxPower += item.consumedAuxPower;
            this.consumedPdcPower += item.consumedPdcPower;
            this.consumedHeatPower += item.consumedHeatPower;
            this.consumedCoolPower += item.consumedCoolPower;

            // Temperatures, dwp and copEer stay running maxima even in AVERAGE mode, so finalize
            // leaves them untouched.
            this.externalTemperature = Math.max(item.externalTemperature, this.externalTemperature);
            this.internalTemperature = Math.max(item.internalTemperature, this.internalTemperature);
            this.sanitariesTemperature = Math.max(item.sanitariesTemperature, this.sanitariesTemperature);

            this.dwp = Math.max(item.dwp, this.dwp);

            this.copEer = Math.max(item.copEer, this.copEer);

            this.aggregatedCount++;
            this.empty = false;
        }

        // Energy totals are built from the items' delta fields, not absolute counters, so the
        // bucket's energy is the sum of its items' increments.
        this.consumedEnergyF1 += item.consumedEnergyF1Delta;
        this.consumedEnergyF2 += item.consumedEnergyF2Delta;
        this.consumedEnergyF3 += item.consumedEnergyF3Delta;

        this.withdrawnEnergyF1 += item.withdrawnEnergyF1Delta;
        this.withdrawnEnergyF2 += item.withdrawnEnergyF2Delta;
        this.withdrawnEnergyF3 += item.withdrawnEnergyF3Delta;

        this.intakedEnergy += item.intakenEnergyDelta;

        this.producedEnergy += item.producedEnergyDelta;

        this.consumedSocketEnergy += item.consumedSocketEnergyDelta;
        this.consumedAuxEnergy += item.consumedAuxEnergyDelta;
        this.consumedPdcEnergy += item.consumedPdcEnergyDelta;
        this.consumedHeatEnergy += item.consumedHeatEnergyDelta;
        this.consumedCoolEnergy += item.consumedCoolEnergyDelta;
    }


    /**
     * Turns the AVERAGE sums into means; for example, sums of 8.0 over 2 items give 4.0. The item
     * argument is not read. With no items aggregated the count is 0, so float 0/0 yields NaN, and
     * calling this twice divides again.
     */
    public void finalize(RawDataItem item) {
        if (this.powerAggregationMethod == AggregationMethod.AVERAGE) {
            this.producedPower = this.producedPower / this.aggregatedCount;

            this.withdrawnPower /= this.aggregatedCount;
            this.intakedPower /= this.aggregatedCount;

            this.consumedPower /= this.aggregatedCount;

            this.consumedSocketPower /= this.aggregatedCount;
            this.consumedAuxPower /= this.aggregatedCount;
            this.consumedPdcPower /= this.aggregatedCount;
            this.consumedHeatPower /= this.aggregatedCount;
            this.consumedCoolPower /= this.aggregatedCount;
        }

    }
}
