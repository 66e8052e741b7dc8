/*
 * Runs an ItalyAnalysisManager over one shared set of tariffs and counters, once per production
 * billing type. It checks the per-band withdrawal cash, the production, intake and
 * self-consumption cash, the heat pump figures, and the rows of the table built by
 * getListViewItems. The helper takes the billing type because it is set on the configuration
 * before load and calculate.
 */
package com.raldedor.febos_hp.data.economy.it;

import static org.junit.Assert.assertEquals;

import com.raldedor.febos_hp.data.analysis.GenericProperty;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

/**
 * Money values of the Italian contract (F1/F23 withdrawal, both production billing schemes), from
 * the tariffs ActivitySIPItaly writes into the device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItalyAnalysisManagerTest {

    /** Produced 10, intaken 4 (self-consumed 6), withdrawn F1 5 and F2+F3 3; heat 6 and cold 2 from 2 kWh. */
    private static ItalyAnalysisManager calculate(Elios4youConfiguration.ProductionBillingType billing) throws Exception {
        // Production tariffs are 0.20 (first) and 0.10 (second), and withdrawal is 0.30 in F1 and
        // 0.20 in F2+F3. The single-scheme expectations match the mean of the two withdrawal
        // tariffs, 0.25.
        Elios4youConfiguration configuration = new Elios4youConfiguration();
        configuration.setProductionBillingType(billing);
        configuration.setProductionBillingFirstTariff(0.20f);
        configuration.setProductionBillingSecondTariff(0.10f);
        configuration.setWithdrawnTariffF1(0.30f);
        configuration.setWithdrawnTariffF23(0.20f);

        RawDataItem last = new RawDataItem();
        last.producedEnergy = 10;
        last.intakenEnergy = 4;
        last.withdrawnEnergyF1 = 5;
        last.withdrawnEnergyF2 = 2;
        last.withdrawnEnergyF3 = 1;
        last.consumedEnergyF1 = 8;
        last.consumedPdcEnergy = 2;
        last.consumedHeatEnergy = 6;
        last.consumedCoolEnergy = 2;

        ItalyAnalysisManager manager = new ItalyAnalysisManager();
        manager.load(configuration);
        // An empty first record makes the last record's counters the period's energies.
        manager.setRawDataItems(new RawDataItem[] {new RawDataItem(), last});
        manager.calculate();
        return manager;
    }

    @Test
    public void singleBillingPaysAllProductionAndValuesSelfConsumptionAtTheMeanTariff() throws Exception {
        ItalyAnalysisManager manager = calculate(Elios4youConfiguration.ProductionBillingType.SINGLE);

        // F1 is 5 × 0.30 = 1.5 and F23 is (2 + 1) × 0.20 = 0.6, together 2.1. Produced is 10 ×
        // 0.20 = 2.0, self-consumed is (10 - 4) × 0.25 = 1.5, and the heat pump is 2 × 0.25 = 0.5.
        assertEquals(1.5f, manager.getProperty(RaldedorProperty.WITHDRAWN_F1_CASH).getFloat(), 1e-4f);
        assertEquals(0.6f, manager.getProperty(RaldedorProperty.WITHDRAWN_F23_CASH).getFloat(), 1e-4f);
        assertEquals(2.1f, manager.getProperty(RaldedorProperty.WITHDRAWN_CASH).getFloat(), 1e-4f);
        assertEquals(2.0f, manager.getProperty(RaldedorProperty.PRODUCED_CASH).getFloat(), 1e-4f);
        assertEquals(0.44f, manager.getProperty(RaldedorProperty.INTAKEN_CASH).getFloat(), 1e-4f);
        assertEquals(1.5f, manager.getProperty(RaldedorProperty.SELF_CONSUMED_CASH).getFloat(), 1e-4f);
        assertEquals(0.5f, manager.getProperty(RaldedorProperty.CONSUMED_BY_PDC_CASH).getFloat(), 1e-4f);
        // heat and cold both count: (6 + 2) / 2
        assertEquals(4.0f, manager.getProperty(RaldedorProperty.EER_COP).getFloat(), 1e-4f);

        // The table the last panel shows: the gain carries the euro sign.
        List<HashMap<String, Object>> rows = manager.getListViewItems(RuntimeEnvironment.getApplication());
        // Row positions are fixed: index 10 is the gain and index 5 the withdrawal, so reordering
        // the table breaks these checks. The gain 3.94 is produced 2.0 + intaken 0.44 +
        // self-consumed 1.5, and the 2.10 in value2 equals the withdrawal cash.
        HashMap<String, Object> gain = rows.get(10);
        assertEquals(RaldedorProperty.CASH_GAIN, gain.get("key"));
        assertEquals("\u20ac 3.94", gain.get("value1"));
        assertEquals("2.10", rows.get(5).get("value2"));
        assertEquals(GenericProperty.WITHDRAWN, rows.get(5).get("key"));
    }

    @Test
    public void doubleBillingPaysIntakenEnergyAndASelfConsumptionBonus() throws Exception {
        ItalyAnalysisManager manager = calculate(Elios4youConfiguration.ProductionBillingType.DOUBLE);

        // Intaken is 4 × 0.20 = 0.8 at the first tariff and self-consumed is 6 × 0.10 = 0.6 at the
        // second. The gain is 0.8 + 0.6 = 1.40.
        assertEquals(0.8f, manager.getProperty(RaldedorProperty.INTAKEN_CASH).getFloat(), 1e-4f);
        assertEquals(0.6f, manager.getProperty(RaldedorProperty.SELF_CONSUMED_CASH).getFloat(), 1e-4f);
        assertEquals("\u20ac 1.40", manager.getProperty(RaldedorProperty.CASH_GAIN).getFormattedValue());
    }
}
