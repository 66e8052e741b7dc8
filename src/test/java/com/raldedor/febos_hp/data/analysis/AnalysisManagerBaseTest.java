/*
 * Builds two raw records, runs them through a FlatAnalysisManager loaded with a default device
 * configuration, and checks the generic energy values derived from the first and last counters. It
 * then checks that adding a property whose type is already present throws. The calls run in a
 * fixed order: load, setRawDataItems, calculate, then getProperty.
 */
package com.raldedor.febos_hp.data.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raldedor.febos_hp.data.economy.flat.FlatAnalysisManager;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The generic values every economy manager starts from, and the one-value-per-type rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalysisManagerBaseTest {

    @Test
    public void genericValuesComeFromTheFirstAndLastCountersAndATypeIsAddedOnce() throws Exception {
        RawDataItem first = new RawDataItem();
        first.producedEnergy = 100;
        first.consumedEnergyF1 = 50;
        RawDataItem last = new RawDataItem();
        last.producedEnergy = 112;
        last.intakenEnergy = 4;
        last.consumedEnergyF1 = 60;
        last.consumedEnergyF3 = 6;
        last.withdrawnEnergyF2 = 3;
        last.producedPower = 2.5f;

        FlatAnalysisManager manager = new FlatAnalysisManager();
        manager.load(new Elios4youConfiguration());   // rated power 3 kW
        manager.setRawDataItems(new RawDataItem[] {first, last});
        manager.calculate();

        // Each expected value is a difference between the two records: produced 112 - 100 = 12,
        // self-consumed 12 - 4 intaken = 8, consumed (60 - 50) + 6 = 16, credit 4 intaken - 3
        // withdrawn = 1, index 8 / 16 = 50 %, equivalent hours 12 / 3 = 4. The peak is the last
        // record's 2.5 kW.
        assertEquals(12f, manager.getProperty(GenericProperty.PRODUCED_ENERGY).getFloat(), 1e-4f);
        assertEquals(8f, manager.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getFloat(), 1e-4f);
        assertEquals(16f, manager.getProperty(GenericProperty.CONSUMED_ENERGY).getFloat(), 1e-4f);
        assertEquals(1f, manager.getProperty(GenericProperty.ENERGY_CREDIT).getFloat(), 1e-4f);
        assertEquals("50.00 %", manager.getProperty(GenericProperty.SELF_CONSUMED_INDEX).getFormattedValue());
        assertEquals(4f, manager.getProperty(GenericProperty.EQUIVALENT_HOUR_GENERATED_ENERGY).getFloat(), 1e-4f);
        assertEquals("2.50 kW", manager.getProperty(GenericProperty.PRODUCED_POWER_PEAK).getFormattedValue());

        // CONSUMED_ENERGY is already in the property list after calculate. The catch takes
        // Exception, so any exception type passes the check.
        try {
            manager.addProperty(new Property(GenericProperty.CONSUMED_ENERGY, 1f));
            fail("a second CONSUMED_ENERGY was accepted");
        } catch (Exception expected) {
        }
    }
}
