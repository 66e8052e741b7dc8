package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reply formats of the device protocol, as the app's own parsers read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceReplyFormatsTest {

    @Test
    public void energyCountersWrittenAsCommandsAreReadBackFromTheDevicesReply() {
        EnergyCountersData written = new EnergyCountersData();
        written.producedF2 = 1234f;
        written.withdrawnF3 = 56f;
        written.presaF1 = 7f;

        EnergyCountersData read = new EnergyCountersData();
        read.parseCommandResponse(written.getCommands());

        assertEquals(1234f, read.producedF2, 0f);
        assertEquals(56f, read.withdrawnF3, 0f);
        assertEquals(7f, read.presaF1, 0f);
        assertEquals(1f, read.intakenF1, 0f);
    }
}
