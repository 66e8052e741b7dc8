/*
 * Turns raw meter readings and generic energy totals into UK money figures, pricing imported
 * energy either at one flat rate or split into Economy 7 peak and off-peak bands. load must run
 * first: it runs the base load, then picks the management type and copies the import and
 * generation tariffs from the configuration into fields. calculate runs the base calculation,
 * derives cash properties from those fields, from generic properties and from the first and last
 * raw data items, and adds them to the shared property set. getListViewItems reads that set back
 * to build the analysis table rows, adding peak and off-peak rows only in Economy 7 mode.
 */
package com.raldedor.febos_hp.data.economy.uk;

import android.content.Context;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.analysis.AnalysisManagerBase;
import com.raldedor.febos_hp.data.analysis.GenericProperty;
import com.raldedor.febos_hp.data.analysis.Property;
import com.raldedor.febos_hp.data.analysis.TimeSlot;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UKAnalysisManager extends AnalysisManagerBase {

    /**
     * Starts as NOT_SET; load always replaces it with FLAT or ECONOMY_7, so NOT_SET only lasts if
     * calculate runs without load or after the setter stores it.
     */
    private EnergyManagementType energyManagementType = EnergyManagementType.NOT_SET;

    private TimeSlot withdrawnOffPeakTimeSlot = null;

    /**
     * Per-unit prices for the peak and off-peak import bands; load sets them only in Economy 7
     * mode, so in flat mode they keep whatever value they held before (0 on a new instance).
     */
    private float withdrawalPeakTariff,
                  withDrawalOffPeakTariff;

    /**
     * Single per-unit import price, set by load only in flat mode and multiplied by the generic
     * withdrawn energy in calculate.
     */
    private float withdrawnFlatCost;

    /**
     * The tariff of produced energy.
     */
    private float generationTariff;

    /**
     * Loads the raw data items registering configuration parameters.
     * <p>
     * Please click to {@link AnalysisManagerBase#load} for more details.
     */
    @Override
    public void load(Elios4youConfiguration configuration) {

        super.load(configuration);

        /**
         * If the withdrawn tariff type is 1 (dual tariff), the withdrawn cost
         * is managed as Economy 7, otherwise as a flat tariff.
         */
        if (configuration.getWithdrawnTariffType() != 1) {

            // Reached for every tariff type other than 1, so 0 or any other value selects FLAT and
            // never NOT_SET.
            energyManagementType =  EnergyManagementType.FLAT;
            this.withdrawnFlatCost = configuration.getWithdrawnTariffF1();
        }
        else {

            energyManagementType =  EnergyManagementType.ECONOMY_7;
            this.withdrawalPeakTariff = configuration.getWithdrawnTariffF1();
            // The off-peak price comes from the F23 value, while calculate later applies it to the
            // F2 band counters of the raw items.
            this.withDrawalOffPeakTariff = configuration.getWithdrawnTariffF23();
        }

        // Loaded in both modes; calculate uses this one tariff to price produced, intaken and
        // self-consumed energy alike.
        generationTariff = configuration.getProductionBillingFirstTariff();
    }

    /**
     * Calculates all analysis properties.
     */
    @Override
    public void calculate() throws Exception {

        // This method reads generic energy properties that it never adds itself, so the base
        // calculation has to run first to supply them.
        super.calculate();

        /**
         * Unless the energy management is Economy 7, the consumed energy is
         * taken from the first band only.
         */
        switch (energyManagementType) {
            case NOT_SET:
            case FLAT: {
                /**
                 * Calculates consumed energy.
                 */
                removeProperty(GenericProperty.CONSUMED_ENERGY);
                // Consumed energy becomes the F1 counter of the last raw item minus that of the
                // first, e.g. 1250.5 - 1200.0 = 50.5; the earlier value is removed first so a
                // single CONSUMED_ENERGY remains. This needs at least one raw item: with one the
                // result is 0, with none indexing the last element throws.
                addProperty(new Property(GenericProperty.CONSUMED_ENERGY,
                        rawDataItems[rawDataItems.length - 1].consumedEnergyF1 - rawDataItems[0].consumedEnergyF1));
            }
            break;
        }

        // Both stay 0 in NOT_SET mode, so the gain computed after the switch then sums only
        // intaken and self-consumed cash.
        float
                withdrawnCash = 0,
                producedCash = 0;

        /**
         * Calculates withdrawn and produced cash according to the energy
         * management type.
         */
        switch (energyManagementType) {

            case NOT_SET: {

                /**
                 * If unknown both withdrawn and produced energy are pushed with
                 * a generic "--" value.
                 */
                addProperty(new Property(Economy7Property.WITHDRAWN_CASH, "--", "%s"));
                // The placeholders use a plain %s format so the table shows the dashes where a
                // two-decimal amount would otherwise appear.
                addProperty(new Property(Economy7Property.PRODUCED_CASH, "--", "%s"));
            }
            break;

            case FLAT: {

                // Flat import cost is total withdrawn energy times one price, e.g. 120 units at
                // 0.25 gives 30.00.
                withdrawnCash = getProperty(GenericProperty.WITHDRAWN_ENERGY).getFloat() * withdrawnFlatCost;
                addProperty(new Property(Economy7Property.WITHDRAWN_CASH, withdrawnCash, "%.2f"));

                producedCash = getProperty(GenericProperty.PRODUCED_ENERGY).getFloat() * generationTariff;
                addProperty(new Property(Economy7Property.PRODUCED_CASH, producedCash, "%.2f"));
            }
            break;
            case ECONOMY_7: {

                // Each band's energy is its counter in the last raw item minus its counter in the
                // first; F1 is priced as peak and F2 as off-peak, and F3 is not read here.
                float withdrawnPeakEnergy =
                        rawDataItems[rawDataItems.length - 1].withdrawnEnergyF1 - rawDataItems[0].withdrawnEnergyF1;
                float withdrawnOffPeakEnergy =
                        rawDataItems[rawDataItems.length - 1].withdrawnEnergyF2 - rawDataItems[0].withdrawnEnergyF2;
                float consumedPeakEnergy =
                        rawDataItems[rawDataItems.length - 1].consumedEnergyF1 - rawDataItems[0].consumedEnergyF1;
                float consumedOffPeakEnergy =
                        rawDataItems[rawDataItems.length - 1].consumedEnergyF2 - rawDataItems[0].consumedEnergyF2;

                // With a peak price of 0.20 and 10 peak units, peak cash is 2.00; with an off-peak
                // price of 0.10 and 30 units it is 3.00, so WITHDRAWN_CASH below becomes 5.00.
                float withdrawnPeakCash = withdrawalPeakTariff * withdrawnPeakEnergy;
                float withdrawnOffPeakCash = withDrawalOffPeakTariff * withdrawnOffPeakEnergy;

                // These six properties exist only after an Economy 7 calculation, and
                // getListViewItems reads them only in that mode.
                addProperty(new Property(Economy7Property.WITHDRAWN_OFF_PEAK_ENERGY, withdrawnOffPeakEnergy, "%.2f"));
                addProperty(new Property(Economy7Property.WITHDRAWN_OFF_PEAK_CASH, withdrawnOffPeakCash, "%.2f"));

                addProperty(new Property(Economy7Property.WITHDRAWN_PEAK_ENERGY, withdrawnPeakEnergy, "%.2f"));
                addProperty(new Property(Economy7Property.WITHDRAWN_PEAK_CASH, withdrawnPeakCash, "%.2f"));

                addProperty(new Property(Economy7Property.CONSUMED_OFF_PEAK_ENERGY, consumedOffPeakEnergy, "%.2f"));
                addProperty(new Property(Economy7Property.CONSUMED_PEAK_ENERGY, consumedPeakEnergy, "%.2f"));

                withdrawnCash = withdrawnOffPeakCash + withdrawnPeakCash;
                addProperty(new Property(Economy7Property.WITHDRAWN_CASH, withdrawnCash, "%.2f"));

                // Produced cash uses the generic produced energy, as in the flat case, rather than
                // a raw-item difference.
                producedCash = getProperty(GenericProperty.PRODUCED_ENERGY).getFloat() * generationTariff;
                addProperty(new Property(Economy7Property.PRODUCED_CASH, producedCash, "%.2f"));
            }

            // The Economy 7 case has no break and runs into this default, which only breaks.
            default:
                break;
        }

        /**
         * Now withdrawn and produced cash has been calculated it is possible
         * to calculate the gain.
         */
        float intakenCash = generationTariff * getProperty(GenericProperty.INTAKEN_ENERGY).getFloat();
        // Intaken and self-consumed cash are added without a format string, unlike the other cash
        // properties.
        addProperty(new Property(Economy7Property.INTAKEN_CASH, intakenCash));
        float selfConsumedCash = generationTariff * getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat();
        addProperty(new Property(Economy7Property.SELF_CONSUMED_CASH, selfConsumedCash));
        // The gain sums produced, intaken and self-consumed cash, all priced at the generation
        // tariff, and does not subtract withdrawn cash; e.g. a tariff of 0.05 with 100 produced,
        // 40 intaken and 60 self-consumed gives 5 + 2 + 3 = 10.00. It is formatted to two
        // decimals, with the pound sign and a space passed as an extra argument.
        addProperty(new Property(Economy7Property.CASH_GAIN,
                (producedCash + intakenCash + selfConsumedCash),
                "%.2f", "\u00a3 ", null));
    }

    /**
     * Creates the list of items shown in the analysis table.
     */
    @Override
    public List<HashMap<String, Object>> getListViewItems (Context context) {

        // Rows are appended in display order and only read properties, so calculate must run
        // first; the management type must not change between the two calls, since the Economy 7
        // rows read properties that calculate adds only in that mode.
        List<HashMap<String, Object>> items = new ArrayList<>();

        /**
         * Produced energy and cash.
         */
        items.add(
                getItem(
                        GenericProperty.PRODUCED,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_produced),
                        getProperty(GenericProperty.PRODUCED_ENERGY).getFormattedValue(),
                        getProperty(Economy7Property.PRODUCED_CASH).getFormattedValue(),
                        true
                )
        );

        /**
         * Intaken.
         */
        items.add(
                getItem(
                        GenericProperty.INTAKEN_ENERGY,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_intaked),
                        getProperty(GenericProperty.INTAKEN_ENERGY).getFormattedValue(),
                        getProperty(Economy7Property.INTAKEN_CASH).getFormattedValue(),
                        true
                )
        );

        /**
         * Self-consumed.
         */
        items.add(
                getItem(
                        GenericProperty.SELF_CONSUMED_ENERGY,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_selfconsumed),
                        getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFormattedValue(),
                        getProperty(Economy7Property.SELF_CONSUMED_CASH).getFormattedValue(),
                        true
                )
        );

        /**
         * If energy has been withdrawn using a Economy7 management, the peak
         * and off peak withdrawal it is displayed.
         */
        if (energyManagementType == EnergyManagementType.ECONOMY_7) {

            /**
             * Peak withdrawal.
             */
            items.add(
                    getItem(
                            Economy7Property.WITHDRAWN_PEAK,
                            (String) context.getText(R.string.activity_analysis_energy_table_panel_uk_withdrawal_peak),
                            getProperty(Economy7Property.WITHDRAWN_PEAK_ENERGY).getFormattedValue(),
                            getProperty(Economy7Property.WITHDRAWN_PEAK_CASH).getFormattedValue(),
                            false
                    )
            );

            /**
             * Off-peak withdrawal.
             */
            items.add(
                    getItem(
                            Economy7Property.WITHDRAWN_OFF_PEAK,
                            (String) context.getText(R.string.activity_analysis_energy_table_panel_uk_withdrawal_off_peak),
                            getProperty(Economy7Property.WITHDRAWN_OFF_PEAK_ENERGY).getFormattedValue(),
                            getProperty(Economy7Property.WITHDRAWN_OFF_PEAK_CASH).getFormattedValue(),
                            false
                    )
            );
        }

        /**
         * Withdrawn.
         */
        items.add(
                getItem(
                        GenericProperty.WITHDRAWN,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_withdrawn),
                        getProperty(GenericProperty.WITHDRAWN_ENERGY).getFormattedValue(),
                        getProperty(Economy7Property.WITHDRAWN_CASH).getFormattedValue(),
                        true
                )
        );

        /**
         * If the energy management is ECONOMY 7 the consumed peak and off-peak
         * are displayed in the list view.
         */
        if (energyManagementType == EnergyManagementType.ECONOMY_7) {

            /**
             * Consumed peak.
             */
            items.add(
                    getItem(
                            Economy7Property.CONSUMED_PEAK_ENERGY,
                            (String) context.getText(R.string.activity_analysis_energy_table_panel_uk_consumed_peak),
                            getProperty(Economy7Property.CONSUMED_PEAK_ENERGY).getFormattedValue(),
                            "",
                            false
                    )
            );

            /**
             * Consumed off-peak.
             */
            items.add(
                    getItem(
                            Economy7Property.CONSUMED_OFF_PEAK_ENERGY,
                            (String) context.getText(R.string.activity_analysis_energy_table_panel_uk_consumed_off_peak),
                            getProperty(Economy7Property.CONSUMED_OFF_PEAK_ENERGY).getFormattedValue(),
                            "",
                            false
                    )
            );
        }

        /**
         * Consumed.
         */
        items.add(
                getItem(
                        GenericProperty.CONSUMED_ENERGY,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_consumed),
                        getProperty(GenericProperty.CONSUMED_ENERGY).getFormattedValue(),
                        "",
                        true
                )
        );

        /**
         * Energy credit.
         */
        items.add(
                getItem(
                        GenericProperty.ENERGY_CREDIT,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_energy_credit),
                        getProperty(GenericProperty.ENERGY_CREDIT).getFormattedValue(),
                        null,
                        true
                )
        );

        /**
         * Money gain.
         */
        items.add(
                getItem(
                        Economy7Property.CASH_GAIN,
                        (String) context.getText(R.string.activity_analysis_energy_table_panel_money_gain),
                        getProperty(Economy7Property.CASH_GAIN).getFormattedValue(),
                        null,
                        true
                )
        );

        /**
         * Peak power.
         */
        items.add(
                getItem(
                        GenericProperty.PRODUCED_POWER_PEAK,
                        (String) context.getText(R.string.activity_analysis_energy_table_peak),
                        getProperty(GenericProperty.PRODUCED_POWER_PEAK).getFormattedValue(),
                        null,
                        true
                )
        );

        /**
         * Self-consumed index.
         */
        items.add(
                getItem(
                        GenericProperty.SELF_CONSUMED_INDEX,
                        (String) context.getText(R.string.activity_analysis_energy_table_index3),
                        getProperty(GenericProperty.SELF_CONSUMED_INDEX).getFormattedValue(),
                        null,
                        true
                )
        );

        /**
         * Produced equivalent hours.
         */
        items.add(
                getItem(
                        GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY,
                        (String) context.getText(R.string.activity_analysis_energy_table_index4),
                        getProperty(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY).getFormattedValue(),
                        null,
                        true
                )
        );

        // The list holds 10 rows in flat or unset mode and 14 in Economy 7 mode; the four Economy
        // 7 breakdown rows pass false as the last argument and all others true, the consumed rows
        // pass an empty cash string and the rows from energy credit on pass null.
        return items;
    }

    public EnergyManagementType getEnergyManagementType() {
        return energyManagementType;
    }

    /**
     * load overwrites this value, and both calculate and getListViewItems branch on it, so a
     * change takes effect only after calculate runs again.
     */
    public void setEnergyManagementType(EnergyManagementType energyManagementType) {
        this.energyManagementType = energyManagementType;
    }

    public TimeSlot getWithdrawnOffPeakTimeSlot() {
        return withdrawnOffPeakTimeSlot;
    }

    public void setWithdrawnOffPeakTimeSlot(TimeSlot withdrawnOffPeakTimeSlot) {
        this.withdrawnOffPeakTimeSlot = withdrawnOffPeakTimeSlot;
    }

    public float getWithdrawalPeakTariff() {
        return withdrawalPeakTariff;
    }

    /**
     * Feeds the peak cash product in calculate; a later load replaces it only when the tariff type
     * is 1.
     */
    public void setWithdrawalPeakTariff(float withdrawalPeakTariff) {
        this.withdrawalPeakTariff = withdrawalPeakTariff;
    }

    public float getWithDrawalOffPeakTariff() {
        return withDrawalOffPeakTariff;
    }

    /**
     * Multiplied by the F2 band energy in calculate; a later load replaces it only when the tariff
     * type is 1.
     */
    public void setWithDrawalOffPeakTariff(float withDrawalOffPeakTariff) {
        this.withDrawalOffPeakTariff = withDrawalOffPeakTariff;
    }

    public float getWithdrawnFlatCost() {
        return withdrawnFlatCost;
    }

    /**
     * Read only by the flat branch of calculate; a later load replaces it whenever the tariff type
     * is not 1.
     */
    public void setWithdrawnFlatCost(float withdrawnFlatCost) {
        this.withdrawnFlatCost = withdrawnFlatCost;
    }

    /**
     * Exposes the generationTariff field under the production name; the same value prices
     * produced, intaken and self-consumed energy.
     */
    public float getProductionTariff() {
        return generationTariff;
    }

    /**
     * Takes effect on the next calculate; cash properties that were already added keep their old
     * amounts until then.
     */
    public void setProductionTariff(float generationTariff) {
        this.generationTariff = generationTariff;
    }
}
