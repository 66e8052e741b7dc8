/*
 * Loads a configuration with both withdrawal tariffs at 0.25 and a production tariff of 0.10. It
 * runs a FlatAnalysisManager over an empty first record and a filled last record, then checks the
 * withdrawal, production and gain cash and the currency symbol of the default configuration.
 */
package com.raldedor.febos_hp.data.economy.flat;

import static org.junit.Assert.assertEquals;

import com.raldedor.febos_hp.data.analysis.AnalysisManagerBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Money values of the flat contract, from the two tariffs ActivitySIPFlat writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlatAnalysisManagerTest {

    @Test
    public void theFlatTariffsOfTheConfigurationPriceWithdrawalAndProduction() throws Exception {
        Elios4youConfiguration configuration = new Elios4youConfiguration();
        configuration.setWithdrawnTariffF1(0.25f);
        configuration.setWithdrawnTariffF23(0.25f);
        configuration.setProductionBillingFirstTariff(0.10f);

        RawDataItem last = new RawDataItem();
        last.producedEnergy = 10;
        last.withdrawnEnergyF1 = 5;
        last.withdrawnEnergyF3 = 3;

        FlatAnalysisManager manager = new FlatAnalysisManager();
        manager.load(configuration);
        // The first record is empty, so the last record's counters are the period's energies:
        // withdrawn 5 + 3 = 8 kWh, produced 10 kWh.
        manager.setRawDataItems(new RawDataItem[] {new RawDataItem(), last});
        manager.calculate();

        // Withdrawal is 8 × 0.25 = 2.0 and production is 10 × 0.10 = 1.0, so the gain is 1.0 - 2.0
        // = -1.0. With equal F1 and F23 tariffs, the split between bands does not change the
        // withdrawal sum.
        assertEquals(2.0f, manager.getProperty(FlatProperty.WITHDRAWN_CASH).getFloat(), 1e-4f);
        assertEquals(1.0f, manager.getProperty(FlatProperty.PRODUCED_CASH).getFloat(), 1e-4f);
        assertEquals(-1.0f, manager.getProperty(FlatProperty.CASH_GAIN).getFloat(), 1e-4f);
        // The table header shows the symbol of the configured currency (index 0 = EUR).
        assertEquals("\u20ac", AnalysisManagerBase.getCurrencySymbol(AnalysisManagerBase.getCurrencyByIndex(configuration.getCurrency())));
    }
}
