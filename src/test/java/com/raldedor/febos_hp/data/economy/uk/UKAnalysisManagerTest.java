/*
 * Runs a UKAnalysisManager over the same counters with withdrawal tariff type 0 (flat) and type 1
 * (Economy 7). It checks consumption, the cash values and the number of table rows, which grows
 * when the peak and off-peak bands are priced apart.
 */
package com.raldedor.febos_hp.data.economy.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.raldedor.febos_hp.data.analysis.GenericProperty;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Money values of the UK contract, flat and Economy 7, from the tariffs ActivitySIPUK writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UKAnalysisManagerTest {

    /** Produced 10, intaken 4; withdrawn 5 peak (F1), 2 off-peak (F2), 1 F3; consumed 8/2/1. */
    private static UKAnalysisManager calculate(int withdrawnTariffType) throws Exception {
        // Tariffs are 0.20 for F1, 0.08 for F23 and 0.05 for production. The first record of the
        // pair is empty, so the last record's counters are the period's energies.
        Elios4youConfiguration configuration = new Elios4youConfiguration();
        configuration.setWithdrawnTariffType(withdrawnTariffType);
        configuration.setWithdrawnTariffF1(0.20f);
        configuration.setWithdrawnTariffF23(0.08f);
        configuration.setProductionBillingFirstTariff(0.05f);

        RawDataItem last = new RawDataItem();
        last.producedEnergy = 10;
        last.intakenEnergy = 4;
        last.withdrawnEnergyF1 = 5;
        last.withdrawnEnergyF2 = 2;
        last.withdrawnEnergyF3 = 1;
        last.consumedEnergyF1 = 8;
        last.consumedEnergyF2 = 2;
        last.consumedEnergyF3 = 1;

        UKAnalysisManager manager = new UKAnalysisManager();
        manager.load(configuration);
        manager.setRawDataItems(new RawDataItem[] {new RawDataItem(), last});
        manager.calculate();
        return manager;
    }

    @Test
    public void flatTariffPricesAllWithdrawalAndTakesConsumptionFromTheFirstBand() throws Exception {
        UKAnalysisManager manager = calculate(0);

        // Under the flat type, consumption is the F1 band alone (8), and all 5 + 2 + 1 = 8
        // withdrawn kWh are priced at 0.20, giving 1.60. Production is 10 × 0.05 = 0.50. The gain
        // parts match intaken 4 × 0.05 and self-consumed (10 - 4) × 0.05.
        assertEquals(8f, manager.getProperty(GenericProperty.CONSUMED_ENERGY).getFloat(), 1e-4f);
        assertEquals("1.60", manager.getProperty(Economy7Property.WITHDRAWN_CASH).getFormattedValue());
        assertEquals("0.50", manager.getProperty(Economy7Property.PRODUCED_CASH).getFormattedValue());
        // Produced 0.50 + intaken 0.20 + self-consumed 0.30, in pounds.
        assertEquals("\u00a3 1.00", manager.getProperty(Economy7Property.CASH_GAIN).getFormattedValue());
        // The flat type has no peak-band property, and its table has four rows fewer than under
        // Economy 7.
        assertFalse(manager.contains(Economy7Property.WITHDRAWN_PEAK_ENERGY));
        assertEquals(10, manager.getListViewItems(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void economy7PricesPeakAndOffPeakBandsApart() throws Exception {
        UKAnalysisManager manager = calculate(1);

        // Economy 7 sums all three bands, 8 + 2 + 1 = 11. Peak 5 × 0.20 = 1.00 plus off-peak 2 ×
        // 0.08 = 0.16 makes 1.16, so the 1 kWh withdrawn in F3 adds no cash.
        assertEquals(11f, manager.getProperty(GenericProperty.CONSUMED_ENERGY).getFloat(), 1e-4f);
        assertEquals(1.0f, manager.getProperty(Economy7Property.WITHDRAWN_PEAK_CASH).getFloat(), 1e-4f);
        assertEquals(0.16f, manager.getProperty(Economy7Property.WITHDRAWN_OFF_PEAK_CASH).getFloat(), 1e-4f);
        assertEquals("1.16", manager.getProperty(Economy7Property.WITHDRAWN_CASH).getFormattedValue());
        assertEquals(14, manager.getListViewItems(RuntimeEnvironment.getApplication()).size());
    }
}
