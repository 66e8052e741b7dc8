/*
 * Stand-in for the energy-monitoring device (and the heat pump behind it) that the app talks to,
 * with the balance and relay endpoints of the remote-access server. It is not the device: it is a
 * plain TCP server on 127.0.0.1 that answers the commands the app's CommandHelper sends, from the
 * state it keeps (a value written is what is read back; history rows are made from its clock).
 *
 * Framing: a request ends with CR; a reply is CRLF-separated lines ending with "ready...";
 * an unknown command gets "command error". Relay: the balance port answers "RelayList" with
 * "RelayListResp[127.0.0.1:<relay port>]"; the relay port takes "DevDiscover[<serial>:<pin>]",
 * answers "DevDiscoverResp[OK]" and then carries the device traffic encrypted with the PIN.
 *
 * Run: java standin.DeviceStandIn [devicePort [balancePort [relayPort [serial [pin]]]]]
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class DeviceStandIn {

    static final long QUARTER = 15 * 60 * 1000L;

    /** The registers of each register set, as the heat pump groups them. */
    static final int[][] MODBUS_SETS = {
            {}, {},
            {16439, 16440, 16441, 16442, 16385, 16515},
            {16493, 16494, 16495, 16496, 16497},
            {16444, 16445, 16446, 16447, 16448, 16449, 16450},
            {16451, 16452, 16453, 16454, 16455, 16456, 16457},
            {16459, 16460, 16461, 16462, 16463, 16464, 16465}};

    /** The registers that the status page reads (set 1). */
    static final int[] DAM_SET = {16384, 9018, 9022, 9020, 9021, 9023, 16387, 8987, 8988, 8986, 9080, 8993,
            16386, 9085, 16385, 9064, 8989, 9036, 9087, 9091, 9076, 8999, 9000, 9001, 9002, 9003, 9004, 9005,
            9007, 9088, 8995, 8964, 8963, 8962, 8965, 8966, 9025, 9027, 9029};

    // ------------------------------------------------------------------ state
    public String serial;
    public String hardwareMark = "0100000000";
    public String firmwareTop = "V1052build70";
    public String firmwareBottom = "V1030build12";
    public final Map<String, String> parameters = new LinkedHashMap<String, String>();
    /** Live values of the status line "n;<name>;<value>;<unit>". */
    public final Map<String, String> online = new LinkedHashMap<String, String>();
    /** ModBus registers of the heat pump (the status registers among them). */
    public final Map<Integer, Integer> registers = new TreeMap<Integer, Integer>();
    public final Map<String, Long> counters = new LinkedHashMap<String, Long>();
    public final String[] schedules = new String[7];
    public int[] relayManagement = {0, 0, 500, 1, 200, 30, 30};
    public int relayState = 0;
    public long clockOffset = 0;
    /** Start of the stored history; the device keeps a row per quarter from there to now. */
    public long historyStart;
    public final List<String> visibleNetworks = new ArrayList<String>();
    public String[] wifiSettings = null;
    public int wifiRssi = -58;
    public int wifiChannel = 6;
    public int modbusSlave = 1;
    public int boostActive = 0;
    public long boostEnd = 0;
    public int boostPower = 0;
    public int relaySessions = 0;
    public long lastRelaySession = 0;
    public int commands = 0;
    /** The firmware file being received: its module (0 top, 1 bottom), length and bytes. */
    private int upgradeModule = -1;
    private int upgradeLength;
    private final java.io.ByteArrayOutputStream upgrade = new java.io.ByteArrayOutputStream();

    private final ServerSocket deviceServer;
    private final ServerSocket balanceServer;
    private final ServerSocket relayServer;
    private final List<Socket> sockets = new ArrayList<Socket>();
    private volatile boolean running = true;

    public DeviceStandIn(int devicePort, int balancePort, int relayPort, String serial, String pin) throws IOException {
        this.serial = serial;
        // Each of the three servers binds only to the loopback address, so only a process on the
        // same machine can reach this device, unlike real network hardware, which the app reaches
        // from another machine.
        InetAddress local = InetAddress.getByName("127.0.0.1");
        deviceServer = new ServerSocket(devicePort, 50, local);
        balanceServer = new ServerSocket(balancePort, 50, local);
        relayServer = new ServerSocket(relayPort, 50, local);
        reset(pin);
        accept(deviceServer, 0);
        accept(balanceServer, 1);
        accept(relayServer, 2);
    }

    public DeviceStandIn(String serial, String pin) throws IOException {
        this(0, 0, 0, serial, pin);
    }

    public int getDevicePort() { return deviceServer.getLocalPort(); }
    public int getBalancePort() { return balanceServer.getLocalPort(); }
    public int getRelayPort() { return relayServer.getLocalPort(); }

    private synchronized void reset(String pin) {
        String[][] defaults = {{"LANG", "1"}, {"HOL", "0"}, {"ZONE", "Europe/Rome"}, {"NOM", "3"}, {"SPWR", "4.5"},
                {"BIL", "0"}, {"PRI", "0.208"}, {"PRA", "0.126"}, {"VTT", "0"}, {"PF1", "0.22"}, {"PF23", "0.12"},
                {"TS1", "37926"}, {"TS2", "13230"}, {"TS3", "0"}, {"TS4", "0"}, {"ALR1", "Ext. alarm 1"},
                {"ALR2", "Ext. alarm 2"}, {"BAL", "127.0.0.1"}, {"BPORT", "0"}, {"CUR", "0"}, {"AUXPRI", "208"},
                {"AUXN", "85"}, {"PWM_MOD", "0"}, {"SPF_LDW", "3000"}, {"SPF_SPW", "100"}, {"SPF_PIT", "10"},
                {"SPF_PKP", "50"}, {"SPF_PKI", "20"}, {"SPF_PKD", "0"}, {"PATH", "/data"}, {"PIN", pin},
                {"url", "ftp.example.net"}};
        for (String[] p : defaults)
            parameters.put(p[0], p[1]);
        String[][] values = {{"Produced Power", "2.35"}, {"Consumed Power", "1.20"}, {"Bought Power", "0.00"},
                {"Sold Power", "1.15"}, {"Acc Power", "0.08"}, {"Alarm 1", "0"}, {"Alarm 2", "0"},
                {"Power Alarm", "0"}, {"SMART Alarm Code", "0"}, {"Reducer Power", "0"}, {"PR Load Warning", "0"},
                {"Boost Delay", "0"}};
        for (String[] v : values)
            online.put(v[0], v[1]);
        int[][] regs = {{16384, 1}, {16385, 0}, {16386, 0}, {16387, 1}, {8986, 215}, {8987, 185}, {8988, 205},
                {8989, 452}, {8993, 238}, {8995, 0}, {9018, 620}, {9020, 1250}, {9022, 1310}, {9036, 12},
                {9080, 2}, {9085, 245}, {9087, 192}, {9091, 1}, {9003, 1}, {9007, 1}, {9025, 180}, {9027, 310},
                {9029, 25}, {9038, 40}, {16439, 630}, {16440, 210}, {16441, 1320}, {16442, 30}, {16515, 160},
                {16493, 360}, {16494, 480}, {16495, 1020}, {16496, 500}, {16497, 400}};
        for (int[] r : regs)
            registers.put(r[0], r[1]);
        for (int a : new int[]{0x404A, 0x404B, 0x404C, 0x404D, 0x404E, 0x404F, 0x4050, 0x4051})
            registers.put(a, 60 + (a - 0x404A) * 5);
        for (int set = 4; set <= 6; set++)
            for (int i = 0; i < MODBUS_SETS[set].length; i++)
                registers.put(MODBUS_SETS[set][i], i % 2 == 0 ? 200 + 10 * i : 180 * (i + 1));
        for (String type : new String[]{"PROD", "BOUG", "SOLD", "ACC"})
            for (String slot : new String[]{"F1", "F2", "F3"})
                counters.put(type + " " + slot, 0L);
        Arrays.fill(schedules, "00000000 00000000 00000000 00000000 00000000 00000000");
        visibleNetworks.add("00:11:22:33:44:55,HomeNet,6,infra,-61,WPA2-PSK");
        visibleNetworks.add("66:77:88:99:AA:BB,Neighbour,11,infra,-83,WEP");
        historyStart = (System.currentTimeMillis() / QUARTER - 4 * 24 * 4) * QUARTER;
    }

    /** The device's clock. */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ------------------------------------------------------------------ servers
    private void accept(final ServerSocket server, final int kind) {
        Thread thread = new Thread("stand-in " + server.getLocalPort()) {
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        synchronized (sockets) {
                            sockets.add(socket);
                        }
                        new Thread("stand-in session") {
                            public void run() {
                                try {
                                    if (kind == 0)
                                        serve(socket, null);
                                    else if (kind == 1)
                                        balance(socket);
                                    else
                                        relay(socket);
                                } catch (IOException e) {
                                    // peer gone
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private void balance(Socket socket) throws IOException {
        byte[] buffer = new byte[256];
        int count = socket.getInputStream().read(buffer);
        if (count > 0 && new String(buffer, 0, count).trim().equals("RelayList"))
            socket.getOutputStream().write(("RelayListResp[127.0.0.1:" + getRelayPort() + "]\n").getBytes());
    }

    private void relay(Socket socket) throws IOException {
        byte[] buffer = new byte[256];
        int count = socket.getInputStream().read(buffer);
        String request = count > 0 ? new String(buffer, 0, count).trim() : "";
        String pin;
        synchronized (this) {
            pin = parameters.get("PIN");
        }
        if (!request.equals("DevDiscover[" + serial + ":" + pin + "]")) {
            socket.getOutputStream().write("DevDiscoverResp[KO]".getBytes());
            return;
        }
        synchronized (this) {
            relaySessions++;
            lastRelaySession = System.currentTimeMillis();
        }
        socket.getOutputStream().write("DevDiscoverResp[OK]".getBytes());
        serve(socket, pin);
    }

    /** Serves requests until the peer closes; key != null encrypts the traffic. */
    private void serve(Socket socket, String key) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        int shift = key == null ? 0 : key(key);
        StringBuilder request = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            char c = (char) (shift == 0 ? b : (b - shift + 127) % 127);
            if (c != '\r') {
                request.append(c);
                continue;
            }
            String reply = String.join("\r\n", answer(request.toString().trim())) + "\r\nready...";
            request.setLength(0);
            byte[] bytes = reply.getBytes();
            for (int i = 0; i < bytes.length && shift != 0; i++)
                bytes[i] = (byte) ((bytes[i] + shift) % 127);
            out.write(bytes);
            out.flush();
        }
    }

    /** The byte shift of the PIN cipher: the sum of the key's bytes, modulo 256 then 127. */
    static int key(String key) {
        int sum = 0;
        for (byte b : key.getBytes())
            sum = (sum + b) & 0xFF;
        return sum % 127;
    }

    public void close() {
        running = false;
        try {
            deviceServer.close();
            balanceServer.close();
            relayServer.close();
        } catch (IOException e) {
        }
        synchronized (sockets) {
            for (Socket s : sockets)
                try {
                    s.close();
                } catch (IOException e) {
                }
        }
    }

    // ------------------------------------------------------------------ commands
    synchronized List<String> answer(String request) {
        commands++;
        List<String> r = new ArrayList<String>();
        if (!request.startsWith("@")) {
            r.add("command error");
            return r;
        }
        String[] w = request.substring(1).split(" ");
        String args = request.indexOf(' ') < 0 ? "" : request.substring(request.indexOf(' ') + 1);
        try {
            switch (w[0]) {
                case "me0":
                    r.add("ME0;" + serial);
                    break;
                case "par":
                    for (Map.Entry<String, String> p : parameters.entrySet())
                        if (w.length == 1 || p.getKey().equals(w[1]))
                            r.add("PAR;" + p.getKey() + ";" + p.getValue());
                    break;
                case "set":
                    String value = args.indexOf(' ') < 0 ? "" : args.substring(args.indexOf(' ') + 1);
                    parameters.put(w[1], value);
                    r.add("PAR;" + w[1] + ";" + value);
                    break;
                case "inf":
                    r.add("FWTOP=" + firmwareTop);
                    r.add("FWBTM=" + firmwareBottom);
                    r.add("SN=" + serial);
                    break;
                case "hwr":
                    r.add("HWVER=" + hardwareMark);
                    break;
                case "dat":
                    statusLines(r);
                    break;
                case "dam":
                    Calendar c = localCalendar();
                    registers.put(8962, c.get(Calendar.YEAR) - 2000);
                    registers.put(8963, c.get(Calendar.MONTH) + 1);
                    registers.put(8964, c.get(Calendar.DAY_OF_MONTH));
                    registers.put(8965, c.get(Calendar.HOUR_OF_DAY));
                    registers.put(8966, c.get(Calendar.MINUTE));
                    for (int id : DAM_SET)
                        r.add(w[1] + ";" + id + ";" + register(id) + ";");
                    break;
                case "clk":
                    if (w.length == 7) {
                        SimpleDateFormat f = new SimpleDateFormat("dd MM yyyy HH mm ss", Locale.US);
                        f.setTimeZone(TimeZone.getTimeZone("UTC"));
                        clockOffset = f.parse(args).getTime() - System.currentTimeMillis();
                        r.add("OK");
                    } else {
                        r.add("UTC: " + format(now(), "UTC"));
                        r.add("LOCAL: " + format(now(), parameters.get("ZONE")));
                    }
                    break;
                case "hio":
                    if (lastQuarter() >= historyStart)
                        r.add(historyRow(historyStart));
                    break;
                case "hin":
                    if (lastQuarter() >= historyStart)
                        r.add(historyRow(lastQuarter()));
                    break;
                case "hid":
                    long from = Long.parseLong(w[1]) * 1000;
                    int count = Integer.parseInt(w[2]);
                    long first = Math.max(historyStart, (from + QUARTER - 1) / QUARTER * QUARTER);
                    for (long t = first; t <= lastQuarter() && r.size() < count; t += QUARTER)
                        r.add(historyRow(t));
                    break;
                case "clr":
                    historyStart = lastQuarter() + QUARTER;
                    r.add("OK");
                    break;
                case "rel":
                    if (w.length == 8)
                        for (int i = 0; i < 7; i++)
                            relayManagement[i] = Integer.parseInt(w[i + 1]);
                    StringBuilder line = new StringBuilder("REL");
                    for (int v : relayManagement)
                        line.append(';').append(v);
                    r.add(line.toString());
                    break;
                case "rsw":
                    int mode = Integer.parseInt(w[1]);
                    if (mode < 0 || mode > 3)
                        throw new IllegalArgumentException();
                    relayManagement[0] = mode;
                    switchRelay();
                    r.add("OK");
                    break;
                case "rds":
                    int day = Integer.parseInt(w[1]);
                    if (w.length == 8)
                        schedules[day] = args.substring(args.indexOf(' ') + 1).toUpperCase();
                    r.add("RDS;" + day + ";" + schedules[day]);
                    break;
                case "bst":
                    boostActive = Integer.parseInt(w[1]);
                    boostPower = Integer.parseInt(w[2]);
                    int seconds = Integer.parseInt(w[3]);
                    // 65535 s runs until switched off; 0 s ends the boost at once
                    boostEnd = seconds >= 0xFFFF ? 0 : System.currentTimeMillis() + seconds * 1000L;
                    r.add("OK");
                    break;
                case "bsr":
                    boostActive = Integer.parseInt(w[1]) == 0xFFFF ? 0 : 1;
                    boostEnd = 0;
                    r.add("OK");
                    break;
                case "mbr":
                    int address = Integer.parseInt(w[1]);
                    r.add("MB;" + address + ";" + w[2] + ";" + register(address));
                    break;
                case "mbw":
                    registers.put(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    r.add("OK");
                    break;
                case "mbs":
                    for (int a : MODBUS_SETS[Integer.parseInt(w[1])])
                        r.add("MB;" + a + ";1;" + register(a));
                    break;
                case "mbe":
                    modbusSlave = Integer.parseInt(w[1]);
                    r.add("OK");
                    break;
                case "CNT":
                    if (w.length == 4) {
                        if (!counters.containsKey(w[1] + " " + w[2]))
                            throw new IllegalArgumentException();
                        counters.put(w[1] + " " + w[2], Long.parseLong(w[3]));
                    }
                    for (Map.Entry<String, Long> e : counters.entrySet())
                        r.add("@CNT " + e.getKey() + " " + e.getValue());
                    break;
                case "log":
                    r.add("uptime=" + (now() - historyStart) / 1000 + ";commands=" + commands
                            + ";relay_sessions=" + relaySessions + ";modbus_slave=" + modbusSlave
                            + ";wifi=" + (wifiSettings == null ? "access point" : wifiSettings[0]));
                    break;
                case "wfi":
                    r.add("RSSI=" + wifiRssi);
                    r.add("CH=" + wifiChannel);
                    break;
                case "srv":
                    r.add("+DD: INIT=" + (relaySessions > 0 ? "OK" : "NO"));
                    r.add("+DD: LASTLOG=" + lastRelaySession / 1000);
                    r.add("+DD: CPERR=0");
                    r.add("+DD: DNSERR=0");
                    r.add("+DD: CONNERR=" + (wifiSettings == null ? 1 : 0));
                    break;
                case "scn":
                    r.addAll(visibleNetworks);
                    break;
                case "wfs":
                    String[] fields = args.split(";", -1);
                    if (fields.length != 9)
                        throw new IllegalArgumentException();
                    wifiSettings = fields;
                    for (String network : visibleNetworks)
                        if (network.split(",")[1].equals(fields[0]))
                            wifiRssi = Integer.parseInt(network.split(",")[4]);
                    r.add("OK");
                    break;
                case "upg":
                    if (w[1].equals("data")) {
                        if (upgradeModule < 0)
                            throw new IllegalStateException();
                        for (int i = 0; i < w[2].length(); i += 2)
                            upgrade.write(Integer.parseInt(w[2].substring(i, i + 2), 16));
                        r.add("OK");
                    } else if (w[1].equals("end")) {
                        install(Integer.parseInt(w[2]));
                        r.add("OK");
                    } else {
                        upgradeModule = Integer.parseInt(w[1]);
                        upgradeLength = Integer.parseInt(w[2]);
                        upgrade.reset();
                        r.add("@UPG START");
                    }
                    break;
                default:
                    r.add("command error");
            }
        } catch (Exception e) {
            r.clear();
            r.add("command error");
        }
        return r;
    }

    /**
     * Checks the received firmware file (length and sum of its bytes) and takes the version it
     * carries ("<module> <major>.<minor>.<build>") as the module's new firmware.
     */
    private void install(int sum) {
        byte[] file = upgrade.toByteArray();
        int module = upgradeModule;
        upgradeModule = -1;
        int check = 0;
        for (byte b : file)
            check = (check + (b & 0xFF)) & 0xFFFF;
        if (module < 0 || file.length != upgradeLength || check != sum)
            throw new IllegalStateException("corrupt firmware file");
        // Nothing is flashed here. The received bytes are only checked against the announced
        // length and a 16-bit byte sum, and then read as text. For example, a file "top 4.28.70"
        // becomes the signature "V1052build70" (4 * 256 + 28 = 1052), and that signature is
        // reported by the next "inf".
        String[] version = new String(file).trim().split(" ")[1].split("\\.");
        String signature = "V" + (Integer.parseInt(version[0]) * 256 + Integer.parseInt(version[1])) + "build" + version[2];
        if (module == 0)
            firmwareTop = signature;
        else
            firmwareBottom = signature;
    }

    /**
     * Drives the relay as its mode says: by hand (0 off, 1 on), by the thresholds on the net
     * withdrawn power (2: on below the low edge, off above the high one, intaken edges counted
     * negative), or by the timer slot of now (3: a slot is 0 off, 1 on or 2 by the thresholds).
     */
    private void switchRelay() {
        int mode = relayManagement[0];
        if (mode == 3) {
            Calendar c = localCalendar();
            int slot = c.get(Calendar.HOUR_OF_DAY) * 2 + c.get(Calendar.MINUTE) / 30;
            String word = schedules[c.get(Calendar.DAY_OF_WEEK) - 1].split(" ")[slot / 8];
            mode = Character.digit(word.charAt(7 - slot % 8), 16);
        }
        if (mode < 2) {
            relayState = mode;
            return;
        }
        double net = (Double.parseDouble(online.get("Bought Power")) - Double.parseDouble(online.get("Sold Power"))) * 1000;
        int low = relayManagement[1] == 0 ? -relayManagement[2] : relayManagement[2];
        int high = relayManagement[3] == 0 ? -relayManagement[4] : relayManagement[4];
        if (net < low)
            relayState = 1;
        else if (net > high)
            relayState = 0;
    }

    private int register(int address) {
        Integer value = registers.get(address);
        return value == null ? 0 : value;
    }

    private long lastQuarter() {
        return now() / QUARTER * QUARTER;
    }

    private Calendar localCalendar() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(parameters.get("ZONE")));
        c.setTimeInMillis(now());
        return c;
    }

    private static String format(long time, String zone) {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(time));
    }

    /** Production of the quarter starting at t, in kW: a daylight arc from 6 to 20 UTC. */
    private double production(long t) {
        double hour = (t % (24 * 3600 * 1000L)) / 3600000.0;
        double nominal = Double.parseDouble(parameters.get("NOM"));
        return hour < 6 || hour > 20 ? 0 : nominal * 0.8 * Math.sin(Math.PI * (hour - 6) / 14);
    }

    /** Consumption of the quarter starting at t, in kW: base load plus the heat pump. */
    private double consumption(long t) {
        double hour = (t % (24 * 3600 * 1000L)) / 3600000.0;
        return 0.4 + (hour >= 6 && hour < 9 || hour >= 17 && hour < 22 ? 1.1 : 0.3);
    }

    /** Power of the heat pump in the quarter starting at t, in kW. */
    private double heatPump(long t) {
        return consumption(t) - 0.4;
    }

    /** One history row: counters are the energies summed from the start of the history. */
    private String historyRow(long t) {
        double produced = 0, consumed = 0, withdrawn = 0, intaken = 0, pump = 0;
        for (long q = historyStart; q < t; q += QUARTER) {
            double p = production(q), c = consumption(q);
            produced += p / 4;
            consumed += c / 4;
            withdrawn += Math.max(0, c - p) / 4;
            intaken += Math.max(0, p - c) / 4;
            pump += heatPump(q) / 4;
        }
        double p = production(t), c = consumption(t), hp = heatPump(t);
        double hour = (t % (24 * 3600 * 1000L)) / 3600000.0;
        // No row is measured in this stub. Each row is computed from its quarter's time and from
        // historyStart, using the fixed production and consumption curves, sines of the hour and
        // constants such as 20.5. As long as historyStart, NOM and register 9091 are unchanged,
        // asking for the same quarter twice gives the same row.
        Object[] f = {t / 1000, produced, p, withdrawn, 0.0, 0.0, withdrawn, Math.max(0, c - p), intaken,
                Math.max(0, p - c), consumed, 0.0, 0.0, consumed, c,
                8 + 6 * Math.sin(Math.PI * (hour - 9) / 12), 20.5, 48.0,
                0.08, 0.0, hp, hp * 3.2, 0.0, 0.02 * (t - historyStart) / QUARTER, 0.0, pump, pump * 3.2, 0.0,
                4.0, 3.2, register(9091), online.get("Alarm 1"), online.get("Alarm 2")};
        StringBuilder line = new StringBuilder();
        for (Object v : f) {
            if (line.length() > 0)
                line.append(';');
            line.append(v instanceof Double ? String.format(Locale.US, "%.3f", (Double) v) : v);
        }
        return line.toString();
    }

    private void statusLines(List<String> r) {
        int n = 0;
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        r.add(n++ + ";UTC Time;" + utc.format(new Date(now())) + ";");
        for (Map.Entry<String, String> v : online.entrySet())
            r.add(n++ + ";" + v.getKey() + ";" + v.getValue() + ";");
        switchRelay();
        r.add(n++ + ";Relay state;" + relayState + ";");
        // reported as the monitor shows it: 0 by hand, 1 automatic, 2 timer
        r.add(n++ + ";REL Mode;" + Math.max(0, relayManagement[0] - 1) + ";");
        r.add(n++ + ";PWM Mode;" + parameters.get("PWM_MOD") + ";");
        if (boostEnd != 0 && System.currentTimeMillis() >= boostEnd)
            boostActive = 0;
        // -1: a boost that runs until switched off; 0: no boost on
        long remaining = boostActive == 0 ? 0 : boostEnd == 0 ? -1 : (boostEnd - System.currentTimeMillis()) / 1000;
        r.add(n++ + ";Boost Active;" + boostActive + ";");
        r.add(n++ + ";Boost Remaining;" + remaining + ";");
        String[] kinds = {"Produced", "Consumed", "Bought", "Sold"};
        for (String kind : kinds) {
            long sum = 0;
            String type = kind.equals("Produced") ? "PROD" : kind.equals("Bought") ? "BOUG" : kind.equals("Sold") ? "SOLD" : null;
            for (int slot = 1; slot <= 3; slot++) {
                long value = type == null ? counters.get("PROD F" + slot) + counters.get("BOUG F" + slot) - counters.get("SOLD F" + slot)
                        : counters.get(type + " F" + slot);
                sum += value;
                r.add(n++ + ";" + kind + " Energy F" + slot + ";" + value + ";kWh");
            }
            r.add(n++ + ";" + kind + " Energy;" + sum + ";kWh");
        }
    }

    public static void main(String[] args) throws Exception {
        int devicePort = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
        int balancePort = args.length > 1 ? Integer.parseInt(args[1]) : 5101;
        int relayPort = args.length > 2 ? Integer.parseInt(args[2]) : 5102;
        String serial = args.length > 3 ? args[3] : "123456";
        String pin = args.length > 4 ? args[4] : "12345";
        DeviceStandIn device = new DeviceStandIn(devicePort, balancePort, relayPort, serial, pin);
        System.out.println("device 127.0.0.1:" + device.getDevicePort() + " balance " + device.getBalancePort()
                + " relay " + device.getRelayPort() + " serial " + serial + " PIN " + pin);
        Thread.currentThread().join();
    }
}
