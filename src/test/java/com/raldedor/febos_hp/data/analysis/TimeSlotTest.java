package com.raldedor.febos_hp.data.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The off-peak slot of the UK contract and the device's time-slot masks, as ActivitySIPUK writes
 * them (parse, masks, then the all-day peak mask 61488) and reads them back.
 */
public class TimeSlotTest {

    private static TimeSlot readBack(String[] masks) {
        long ts1 = Long.parseLong(masks[0]);
        long ts2 = masks.length == 2 ? Long.parseLong(masks[1]) : 61488L;
        long ts3 = masks.length == 2 ? 61488L : 0L;
        return TimeSlot.createFromTimeSlots(ts1, ts2, ts3, 0L);
    }

    @Test
    public void aSlotAcrossMidnightIsTwoMasksThatReadBackAsTheSameSlot() {
        TimeSlot economy7 = TimeSlot.parse("21:00-07:00");
        String[] masks = economy7.getPierazzolisForm(false);

        // F2 on every day, 21:00-24:00 and 00:00-07:00 in half hours.
        assertArrayEquals(new String[] {String.valueOf(0x7000 | 42 << 6 | 48), String.valueOf(0x7000 | 14)}, masks);
        assertEquals("21:00-07:00", readBack(masks).toString());
    }

    @Test
    public void aSlotWithinTheDayIsOneMaskAndHalfHoursAreKept() {
        String[] masks = TimeSlot.parse(" 0:30 - 7:30 ").getPierazzolisForm(false);
        assertEquals(1, masks.length);
        assertEquals("00:30-07:30", readBack(masks).toString());

        // Ending at midnight stays one mask.
        assertEquals(1, new TimeSlot(18, 0, 0, 0).getPierazzolisForm(true).length);
        assertEquals("18:00-00:00", readBack(new TimeSlot(18, 0, 0, 0).getPierazzolisForm(false)).toString());
    }

    @Test
    public void theItalianBandsAndEmptyMasksHoldNoSlot() {
        // 37926/13230: F1 weekdays 08-19 and F2 Monday-Saturday 07-23 (flat and Italian contract).
        assertNull(TimeSlot.createFromTimeSlots(37926L, 13230L, 0L, 0L));
        assertNull(TimeSlot.createFromTimeSlots(0L, 0L, 0L, 0L));
        assertNull(TimeSlot.createFromTimeSlots(61488L, 0L, 0L, 0L));
    }

    @Test
    public void slotsTheDeviceCannotHoldAreRefused() {
        for (String text : new String[] {"21:15-07:00", "07:00-07:00", "25:00-07:00", "21:00", "nine-ten"}) {
            try {
                TimeSlot.parse(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
