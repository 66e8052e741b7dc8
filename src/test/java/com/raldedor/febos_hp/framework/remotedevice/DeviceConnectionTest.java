/*
 * Starts the app's device link through DeviceManager from saved settings, pointed at the local
 * device held in `device`. It checks which ConnectionType each group of settings yields,
 * reconnection after the device goes away, and relay refusal of a wrong PIN. It also checks how
 * command replies are parsed into parameters, relay schedules, ModBus values, energy counters,
 * history rows and the clock. Each test saves settings before startRemoteDevice and reaches the
 * device only through the current remote device's CommandHelper.
 */
package com.raldedor.febos_hp.framework.remotedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.CommandHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.EnergyCountersData;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HistoricalDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayDailyScheduling;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;

import org.junit.Test;

import java.net.ConnectException;
import java.util.concurrent.Callable;

import standin.DeviceStandIn;

/**
 * The app reaches the device stand-in on 127.0.0.1 through each kind of connection that
 * DeviceManager starts from the saved settings, and the command formats its jobs rest on.
 */
public class DeviceConnectionTest extends StandInTest {

    private void startDirect() throws Exception {
        saveDirectSettings();
        DeviceManager.startRemoteDevice();
    }

    /**
     * Looked up on every call, so commands issued after a reconnection use whichever remote device
     * DeviceManager holds then.
     */
    private static CommandHelper commands() {
        return DeviceManager.getRemoteDevice().getCommandHelper();
    }

    /**
     * The first reply after startRemoteDevice is awaited through waitFor with a 30000 ms limit
     * instead of being asked for once.
     */
    private static HardwareInfo hardwareInfo() throws Exception {
        return waitFor(new Callable<HardwareInfo>() {
            public HardwareInfo call() throws Exception {
                return commands().getHardwareInfo();
            }
        }, 30000);
    }

    @Test
    public void directConnectionReachesTheDeviceAndReconnectsWhenItComesBack() throws Exception {
        startDirect();
        assertEquals("0100000000", hardwareInfo().getHardwareMark());
        assertEquals(ConnectionType.TCP_DIRECT, DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType());

        // The port is kept so the new device listens where the saved settings point. Its hardware
        // mark differs from the first device's 0100000000, so a match shows the reply came after
        // reconnection.
        int port = device.getDevicePort();
        device.close();
        assertNull(commands().getHardwareInfo());
        device = new DeviceStandIn(port, 0, 0, SERIAL, PIN);
        device.hardwareMark = "0000000007";
        // The callable turns a null reply into null, so waitFor receives a mark only once the app
        // has reconnected, within 60000 ms.
        assertEquals("0000000007", waitFor(new Callable<String>() {
            public String call() throws Exception {
                HardwareInfo info = commands().getHardwareInfo();
                return info == null ? null : info.getHardwareMark();
            }
        }, 60000));
    }

    @Test
    public void lanConnectionWithStaticAddressReachesTheDevice() throws Exception {
        // With a static address and the device port, these settings make DeviceManager use TCP_LAN
        // rather than a direct connection.
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 0, "useStaticIp", true,
                "remoteDeviceAddress", "127.0.0.1", "remoteDevicePort", String.valueOf(device.getDevicePort()));
        DeviceManager.startRemoteDevice();
        assertEquals("0100000000", hardwareInfo().getHardwareMark());
        assertEquals(ConnectionType.TCP_LAN, DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType());
    }

    @Test
    public void relayConnectionGoesThroughTheRemoteAccessServerEncryptedWithThePin() throws Exception {
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 1, "deviceCheckPin", PIN,
                "relayServerAddress", "127.0.0.1", "relayServerPort", String.valueOf(device.getBalancePort()));
        DeviceManager.startRemoteDevice();
        assertEquals("0100000000", hardwareInfo().getHardwareMark());
        assertEquals(ConnectionType.TCP_RELAY, DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType());

        // A write through the relay reaches the device's parameter map, and the whole test opens
        // exactly one relay session.
        commands().setParameter("ALR1", "Garage door");
        assertEquals("Garage door", device.parameters.get("ALR1"));
        assertEquals(1, device.relaySessions);
    }

    @Test
    public void relayRefusesAWrongPin() throws Exception {
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 1, "deviceCheckPin", "11111",
                "relayServerAddress", "127.0.0.1", "relayServerPort", String.valueOf(device.getBalancePort()));
        DeviceManager.startRemoteDevice();
        // Nothing is awaited here, so a fixed 3000 ms pause gives the relay time to refuse before
        // the null reply and zero sessions are checked.
        Thread.sleep(3000);
        assertNull(commands().getHardwareInfo());
        assertEquals(0, device.relaySessions);
    }

    @Test
    public void commandRepliesAreParsedIntoTheAppsObjects() throws Exception {
        startDirect();
        hardwareInfo();

        // parameters: a written value is read back, extra fields and unknown keys
        commands().setParameter("url", "data.example.net/upload");
        assertEquals("data.example.net/upload", commands().getParameter("url"));
        // An unknown key yields null, and SPWR, which the test never writes, reads back as the
        // device's 4.5.
        assertNull(commands().getParameter("NOPE"));
        assertEquals("4.5", commands().getAllParameters().get("SPWR").getValue());

        // relay week: 48 half-hour slots, the earliest in the lowest digit
        RelayDailyScheduling tuesday = commands().getRelayDailyScheduling(2);
        // Slot 0 set to ON shows as 1 in the first group, and slot 47 set to AUTO shows as 2 in
        // the highest digit of the sixth group; six groups of eight digits hold the 48 slots.
        tuesday.getSchedule(0).setAction(new RelayScheduleAction(RelayScheduleAction.ON));
        tuesday.getSchedule(47).setAction(new RelayScheduleAction(RelayScheduleAction.AUTO));
        commands().setRelayDailyScheduling(tuesday);
        assertEquals("00000001 00000000 00000000 00000000 00000000 20000000", device.schedules[2]);
        RelayDailyScheduling read = commands().getRelayDailyScheduling(2);
        assertEquals(48, read.size());
        assertEquals(RelayScheduleAction.ON, read.getSchedule(0).getAction().getRelayState());
        assertEquals(RelayScheduleAction.AUTO, read.getSchedule(47).getAction().getRelayState());
        // Slot 47 starts 47 × 30 = 1410 minutes into the day, which is 23:30.
        assertEquals(1410, read.getSchedule(47).getTimeSlot().getFrom().getScalar());

        // ModBus registers of the heat pump, single and by set; a refused command throws
        commands().setModBusValue(16440, 225, 1);
        assertEquals(225, commands().getModBusValue(16440, 1));
        Variable[] comfort = commands().getModbusSet(2);
        assertEquals(6, comfort.length);
        assertEquals(16440, comfort[1].address);
        assertEquals(225, comfort[1].getValue());
        try {
            commands().getModbusSet(9);
            fail();
        } catch (CommandException expected) {
        }

        // energy counters through the @CNT commands
        EnergyCountersData counters = commands().getEnergyCountersData();
        counters.producedF2 = 1234;
        counters.withdrawnF3 = 56;
        commands().setEnergyCountersData(counters);
        EnergyCountersData back = commands().getEnergyCountersData();
        assertEquals(1234f, back.producedF2, 0f);
        assertEquals(56f, back.withdrawnF3, 0f);

        // history rows on the 15-minute grid, marked valid; a cleared device has none
        HistoricalDataItem oldest = commands().getOldestHistoricalDataItem();
        // The ten rows start at the oldest time and are 900000 ms apart, so the tenth is 9 ×
        // 900000 ms later. Produced energy is a running counter, so it does not fall across the
        // block.
        HistoricalDataItem[] block = commands().getContigueHistoricalData(oldest.dateTimeLong, 10);
        assertEquals(10, block.length);
        assertTrue(block[0].valid);
        assertEquals(oldest.dateTimeLong + 9 * 900000L, block[9].dateTimeLong);
        assertTrue(block[9].producedEnergy >= block[0].producedEnergy);
        assertTrue(commands().clearDatabase());
        assertNull(commands().getNewestHistoricalDataItem());

        // a command the device refuses
        try {
            // Unlike the ModBus set refusal, this refusal surfaces as ConnectException.
            commands().setRelaySwitchState(7);
            fail();
        } catch (ConnectException expected) {
        }
        assertFalse(commands().getClock().needSynchronization());
    }
}
