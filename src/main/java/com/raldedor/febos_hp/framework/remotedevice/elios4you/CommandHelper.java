package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.comm.modbus.Variable;
import com.raldedor.febos_hp.framework.devices.Parameter;
import com.raldedor.febos_hp.framework.remotedevice.CommandException;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiScanResult;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiSettings;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayDailyScheduling;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelaySchedule;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;
import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the device's commands through the RemoteDevice it was built with and builds the results
 * from the replies. A command is the prefix, a word and its arguments separated by spaces; the
 * reply is a list of lines, the last one being the "ready..." marker, and a device that refuses a
 * command answers "command error".
 */
public class CommandHelper
{
    protected static final String COMMAND_ERROR = "command error";

    /** Reply timeout (ms) of the commands that keep the device busy longer. */
    private static final int HISTORY_TIMEOUT = 15000;

    /** Bytes of a firmware file sent by each command, as hexadecimal text. */
    private static final int FIRMWARE_CHUNK = 256;

    public interface OnFileTransferProgressListener
    {
        void onProgress(int sent, int total);
    }

    protected RemoteDevice remoteDevice;
    protected String commandPrefix = "#";
    protected volatile boolean executingFileTransfer = false;

    public CommandHelper(RemoteDevice remoteDevice)
    {
        this.remoteDevice = remoteDevice;
    }

    public boolean isExecutingFileTransfer()
    {
        return executingFileTransfer;
    }

    /**
     * Sends the command and returns the reply's lines without the "ready..." marker, or null when
     * the device did not answer.
     */
    protected String[] execute(String command)
    {
        return lines(remoteDevice.executeRemoteCommand(commandPrefix + command));
    }

    protected String[] execute(String command, int timeout, int maxAttempts)
    {
        return lines(remoteDevice.executeRemoteCommand(commandPrefix + command, timeout, maxAttempts));
    }

    private static String[] lines(String[] reply)
    {
        if (reply == null)
            return null;
        ArrayList<String> lines = new ArrayList<String>();
        for (String line : reply)
            if (!line.contains("ready..."))
                lines.add(line);
        return lines.toArray(new String[0]);
    }

    private static boolean isError(String[] lines)
    {
        if (lines == null)
            return true;
        for (String line : lines)
            if (line.contains(COMMAND_ERROR))
                return true;
        return false;
    }

    /**
     * Like execute, but a missing answer or a refused command throws ConnectException.
     */
    private String[] executeChecked(String command) throws ConnectException
    {
        String[] lines = execute(command);
        if (isError(lines))
            throw new ConnectException("Command failed: " + command);
        return lines;
    }

    private String[] executeModBus(String command) throws CommandException
    {
        String[] lines = execute(command);
        if (isError(lines))
            throw new CommandException("Command failed: " + command);
        return lines;
    }

    // ------------------------------------------------------------------
    // Parameters: lines "PAR;<key>;<value>[;<extra info>]"
    // ------------------------------------------------------------------

    public HashMap<String, Parameter> getAllParameters() throws ConnectException
    {
        HashMap<String, Parameter> parameters = new HashMap<String, Parameter>();
        for (String line : executeChecked("par"))
        {
            String[] fields = line.split(";", 4);
            if (fields.length < 3 || !fields[0].equals("PAR"))
                continue;
            Parameter parameter = new Parameter(fields[1], fields[2]);
            if (fields.length == 4)
                parameter.setExtraInfo(fields[3]);
            parameters.put(fields[1], parameter);
        }
        return parameters;
    }

    /**
     * The fields of the parameter's line: [0] "PAR", [1] key, [2] value and [3] extra info when
     * the device has one.
     */
    public String[] getParameterExtended(String key) throws ConnectException
    {
        for (String line : executeChecked("par " + key))
        {
            String[] fields = line.split(";", 4);
            if (fields[0].equals("PAR") && fields.length > 1 && fields[1].equals(key))
                return fields;
        }
        return new String[0];
    }

    /**
     * The parameter's value, null when the device does not have it.
     */
    public String getParameter(String key) throws ConnectException
    {
        String[] fields = getParameterExtended(key);
        return fields.length > 2 ? fields[2] : null;
    }

    public void setParameter(String key, String value) throws ConnectException
    {
        executeChecked("set " + key + " " + value);
    }

    // ------------------------------------------------------------------
    // Device information
    // ------------------------------------------------------------------

    public DeviceInfo getDeviceInfo() throws ConnectException
    {
        DeviceInfo deviceInfo = new DeviceInfo();
        for (String line : executeChecked("inf"))
            deviceInfo.parseCommandResponseLine(line);
        return deviceInfo;
    }

    /**
     * Null when the device does not answer.
     */
    public HardwareInfo getHardwareInfo() throws ConnectException
    {
        String[] lines = execute("hwr");
        if (lines == null)
            return null;
        HardwareInfo hardwareInfo = new HardwareInfo();
        hardwareInfo.parseCommandResponseLine(lines);
        return hardwareInfo;
    }

    /**
     * Lines "<n>;<name>;<value>;<unit>".
     */
    public String[] getOnlineData() throws ConnectException
    {
        return executeChecked("dat");
    }

    /**
     * Lines "<n>;<register>;<value>;<unit>" of the registers in the given set.
     */
    public String[] getDAMData(int set) throws ConnectException
    {
        return executeChecked("dam " + set);
    }

    // ------------------------------------------------------------------
    // Clock
    // ------------------------------------------------------------------

    public ClockInfo getClock() throws ConnectException
    {
        ClockInfo clockInfo = new ClockInfo();
        clockInfo.parseCommandResponseLine(executeChecked("clk"));
        return clockInfo;
    }

    /**
     * Sets the device's UTC clock, given as "dd MM yyyy HH mm ss".
     */
    public void setClock(String utcDateTime) throws ConnectException
    {
        executeChecked("clk " + utcDateTime);
    }

    // ------------------------------------------------------------------
    // History: one line per 15-minute item (see HistoricalDataItem)
    // ------------------------------------------------------------------

    public HistoricalDataItem getOldestHistoricalDataItem() throws ConnectException
    {
        return getHistoricalDataItem("hio");
    }

    public HistoricalDataItem getNewestHistoricalDataItem() throws ConnectException
    {
        return getHistoricalDataItem("hin");
    }

    private HistoricalDataItem getHistoricalDataItem(String command) throws ConnectException
    {
        HistoricalDataItem[] items = parseHistoricalData(executeChecked(command));
        return items.length > 0 ? items[0] : null;
    }

    /**
     * The items from the one at start (ms) on, at most count of them.
     */
    public HistoricalDataItem[] getContigueHistoricalData(long start, int count) throws ConnectException
    {
        String[] lines = execute("hid " + (start / 1000) + " " + count, HISTORY_TIMEOUT, 3);
        if (isError(lines))
            throw new ConnectException("History not read");
        return parseHistoricalData(lines);
    }

    private static HistoricalDataItem[] parseHistoricalData(String[] lines)
    {
        ArrayList<HistoricalDataItem> items = new ArrayList<HistoricalDataItem>();
        for (String line : lines)
        {
            HistoricalDataItem item = new HistoricalDataItem();
            item.valid = item.parseCommandResponseLine(line);
            if (item.valid)
                items.add(item);
        }
        return items.toArray(new HistoricalDataItem[0]);
    }

    // ------------------------------------------------------------------
    // Relay
    // ------------------------------------------------------------------

    /**
     * Line "REL;<mode>;<low edge type>;<low edge W>;<high edge type>;<high edge W>;<delay high
     * s>;<delay low s>", edge types by ordinal. Null on failure.
     */
    public RelayManagementData getRelayManagementData()
    {
        String[] lines = execute("rel");
        if (isError(lines))
            return null;
        for (String line : lines)
        {
            String[] fields = line.split(";");
            if (fields.length != 8 || !fields[0].equals("REL"))
                continue;
            try
            {
                RelayManagementData data = new RelayManagementData();
                data.mode = Integer.parseInt(fields[1]);
                data.lowEdgeType = RelayManagementData.LowEnergyEdgeType.values()[Integer.parseInt(fields[2])];
                data.lowEdgeValue = Integer.parseInt(fields[3]);
                data.highEdgeType = RelayManagementData.HighEnergyEdgeType.values()[Integer.parseInt(fields[4])];
                data.highEdgeValue = Integer.parseInt(fields[5]);
                data.delayHigh = Integer.parseInt(fields[6]);
                data.delayLow = Integer.parseInt(fields[7]);
                return data;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return null;
    }

    public boolean setRelayManagementData(RelayManagementData data)
    {
        return !isError(execute("rel " + data.mode + " " + data.lowEdgeType.ordinal() + " " + data.lowEdgeValue + " "
                + data.highEdgeType.ordinal() + " " + data.highEdgeValue + " " + data.delayHigh + " " + data.delayLow));
    }

    /**
     * 0 manual off, 1 manual on, 2 automatic, 3 timer.
     */
    public void setRelaySwitchState(int state) throws ConnectException
    {
        executeChecked("rsw " + state);
    }

    /**
     * Line "RDS;<day>;<six words of eight hex digits>": 48 half-hour slots, the earliest in the
     * lowest digit of the first word. A device that does not answer throws ConnectException, a
     * reply without a valid scheduling InvalidSchedulingException.
     */
    public RelayDailyScheduling getRelayDailyScheduling(int day) throws InvalidSchedulingException, ConnectException
    {
        String[] lines = executeChecked("rds " + day);
        for (String line : lines)
        {
            String[] fields = line.split(";");
            if (fields.length != 3 || !fields[0].equals("RDS"))
                continue;
            String[] words = fields[2].trim().split(" ");
            if (words.length != 6)
                break;
            try
            {
                RelayDailyScheduling scheduling = new RelayDailyScheduling(day);
                for (int slot = 0; slot < 48; slot++)
                {
                    int state = (int) ((Long.parseLong(words[slot / 8], 16) >> (4 * (slot % 8))) & 0xF);
                    scheduling.addSchedule(new RelaySchedule(slot * 30, slot * 30 + 30, new RelayScheduleAction(state)));
                }
                return scheduling;
            }
            catch (Exception e)
            {
                throw new InvalidSchedulingException("Invalid tokens");
            }
        }
        throw new InvalidSchedulingException("Scheduling not read");
    }

    public void setRelayDailyScheduling(RelayDailyScheduling scheduling) throws InvalidSchedulingException, ConnectException
    {
        executeChecked("rds " + scheduling.getDayOfTheWeek() + " " + scheduling.getCommandTextTokens().trim());
    }

    // ------------------------------------------------------------------
    // Power reducer
    // ------------------------------------------------------------------

    /**
     * power is a share of the reducer's load ×100 (0..10000); seconds 65535 runs until switched off
     * (reported as -1 remaining), 0 ends the boost at once.
     */
    public void setPowerReducerBoost(boolean on, int power, int seconds) throws ConnectException
    {
        executeChecked("bst " + (on ? 1 : 0) + " " + power + " " + seconds);
    }

    /**
     * The raw boost command: (1, 0) on, (0xFFFF, 0) off.
     */
    public void setPowerReducerBoostRaw(int value, int delay) throws ConnectException
    {
        executeChecked("bsr " + value + " " + delay);
    }

    // ------------------------------------------------------------------
    // ModBus registers of the heat pump: lines "MB;<address>;<size>;<value>"
    // ------------------------------------------------------------------

    public int getModBusValue(int address, int size) throws CommandException
    {
        for (Variable variable : parseModBus(executeModBus("mbr " + address + " " + size)))
            if (variable.address == address)
                return variable.getValue();
        throw new CommandException("Register not read: " + address);
    }

    public void setModBusValue(int address, int value, int size) throws CommandException
    {
        executeModBus("mbw " + address + " " + value + " " + size);
    }

    /**
     * The registers of one of the device's register sets.
     */
    public Variable[] getModbusSet(int set) throws CommandException
    {
        return parseModBus(executeModBus("mbs " + set));
    }

    private static Variable[] parseModBus(String[] lines) throws CommandException
    {
        ArrayList<Variable> variables = new ArrayList<Variable>();
        try
        {
            for (String line : lines)
            {
                String[] fields = line.split(";");
                if (fields.length == 4 && fields[0].equals("MB"))
                    variables.add(new Variable(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3])));
            }
        }
        catch (NumberFormatException e)
        {
            throw new CommandException(e);
        }
        return variables.toArray(new Variable[0]);
    }

    /**
     * 1 lets the device answer as a ModBus slave, 0 stops it.
     */
    public void setModBusSlaveState(int state) throws ConnectException
    {
        executeChecked("mbe " + state);
    }

    // ------------------------------------------------------------------
    // Energy counters
    // ------------------------------------------------------------------

    public EnergyCountersData getEnergyCountersData() throws ConnectException
    {
        EnergyCountersData data = new EnergyCountersData();
        data.parseCommandResponse(executeChecked("CNT"));
        return data;
    }

    /**
     * Each counter is written by its own command, which carries its prefix already.
     */
    public void setEnergyCountersData(EnergyCountersData data) throws ConnectException
    {
        for (String command : data.getCommands())
            if (isError(remoteDevice.executeRemoteCommand(command)))
                throw new ConnectException("Counter not written: " + command);
    }

    // ------------------------------------------------------------------
    // Diagnostic and WiFi
    // ------------------------------------------------------------------

    /**
     * Entries "name=value" separated by ';'.
     */
    public String getRawDeviceLog() throws ConnectException
    {
        StringBuilder log = new StringBuilder();
        for (String line : executeChecked("log"))
        {
            if (log.length() > 0)
                log.append(';');
            log.append(line);
        }
        return log.toString();
    }

    public RemoteWiFiInfo getRemoteWifiInfo() throws ConnectException
    {
        RemoteWiFiInfo info = new RemoteWiFiInfo();
        info.parseCommandResponseLine(executeChecked("wfi"));
        return info;
    }

    /**
     * Lines "+DD: NAME=value".
     */
    public ServerConnectionInfo getServerConnectionInfo() throws ConnectException
    {
        String[] lines = executeChecked("srv");
        for (int i = 0; i < lines.length; i++)
            lines[i] = lines[i].replace("+DD: ", "").trim();
        ServerConnectionInfo info = new ServerConnectionInfo();
        info.parseCommandResponseLine(lines);
        return info;
    }

    /**
     * The networks that the device sees, null when it found none or did not answer.
     */
    public RemoteWiFiScanResult[] getAvailableWiFiNetworks(int maxAttempts, int timeout)
    {
        String[] lines = execute("scn", timeout, maxAttempts);
        if (isError(lines))
            return null;
        ArrayList<RemoteWiFiScanResult> results = new ArrayList<RemoteWiFiScanResult>();
        for (String line : lines)
        {
            RemoteWiFiScanResult result = new RemoteWiFiScanResult();
            if (result.parseFromResponseLine(line))
                results.add(result);
        }
        return results.isEmpty() ? null : results.toArray(new RemoteWiFiScanResult[0]);
    }

    /**
     * Fields separated by ';': SSID, security (0 open, 1 WEP, 2 WPA), password, DHCP (1/0), IP,
     * network mask, gateway, DNS 1, DNS 2.
     */
    public void setSetWiFiSettings(RemoteWiFiSettings settings) throws ConnectException
    {
        executeChecked("wfs " + settings.SSID + ";" + settings.securityType + ";" + settings.password + ";"
                + (settings.useDHCP ? 1 : 0) + ";" + settings.ip + ";" + settings.networkMask + ";"
                + settings.gateway + ";" + settings.dns1 + ";" + settings.dns2);
    }

    /**
     * Erases the history stored in the device.
     */
    public boolean clearDatabase()
    {
        return !isError(execute("clr", HISTORY_TIMEOUT, 3));
    }

    // ------------------------------------------------------------------
    // Firmware
    // ------------------------------------------------------------------

    /**
     * Sends a firmware file to one of the device's modules: "upg <module> <length>" opens the
     * transfer (the device answers "@UPG START"), "upg data <hex>" sends each piece, and
     * "upg end <sum of the bytes modulo 65536>" has the device check and install it. While it
     * runs the device takes no other command.
     */
    public FirmwareUpdateResponse updateFirmware(FirmwareModule module, byte[] content, OnFileTransferProgressListener listener)
    {
        executingFileTransfer = true;
        try
        {
            String[] start = remoteDevice.executeRemoteCommand(commandPrefix + "upg " + module.getCode() + " " + content.length);
            if (start == null)
                return FirmwareUpdateResponse.DEVICE_NOT_READY;
            if (!start[0].contains("@UPG START"))
                return FirmwareUpdateResponse.UPDATE_INJECTION_FAILED;

            int sum = 0;
            for (int offset = 0; offset < content.length; offset += FIRMWARE_CHUNK)
            {
                StringBuilder hex = new StringBuilder();
                for (int i = offset; i < Math.min(offset + FIRMWARE_CHUNK, content.length); i++)
                {
                    hex.append(String.format("%02X", content[i] & 0xFF));
                    sum = (sum + (content[i] & 0xFF)) & 0xFFFF;
                }
                if (isError(execute("upg data " + hex, HISTORY_TIMEOUT, 3)))
                    return FirmwareUpdateResponse.UPDATE_INJECTION_FAILED;
                if (listener != null)
                    listener.onProgress(Math.min(offset + FIRMWARE_CHUNK, content.length), content.length);
            }

            if (isError(execute("upg end " + sum, HISTORY_TIMEOUT, 3)))
                return FirmwareUpdateResponse.UPDATE_INJECTION_FAILED;
            return FirmwareUpdateResponse.OK;
        }
        finally
        {
            executingFileTransfer = false;
        }
    }
}
