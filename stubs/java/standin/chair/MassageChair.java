package standin.chair;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the massage chair (a BLE device, not available here), reached only through the
 * BluetoothKit stand-in. Which chairs are in range is a setting: the system property
 * "standin.chairs", a comma list of ADVERTISED_NAME@MAC (default: one chair of each BLE model).
 * A chair reads the app's command frames F0 83 CMD CHK F1 (CHK = ~(0x83+CMD) & 0x7F; a bad frame is
 * dropped) and reports its own state in 20-byte status frames F0 d1..d17 CHK F1 (CHK = ~(sum of
 * d1..d17) & 0x7F): d1 bits 3-5 manual technique, d4/d5 remaining seconds (5+7 bits), d7 run state
 * (0 off, 1 resetting, 2 on, 3 running), d10 bit 6 zero gravity, d13 (d16 for RT7706/RT7708)
 * bits 2-5 program (7 = manual), d14 bits 3-6 the RT8600S 3D program.
 */
public class MassageChair {
    private static final String TAG = "MassageChair";
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTER = UUID.fromString("0734594a-a8e7-4b1a-a6b1-cd5243059a57");
    public static final String CHAIRS_PROPERTY = "standin.chairs";
    static final String DEFAULT_CHAIRS = "RT5860_01@C0:4A:00:58:60:01,RT6880_01@C0:4A:00:68:80:01,RT7700T_01@C0:4A:00:77:00:01,"
            + "RT7706_01@C0:4A:00:77:06:01,RT7708_01@C0:4A:00:77:08:01,RT8580_01@C0:4A:00:85:80:01,"
            + "RT8600S_01@C0:4A:00:86:00:01,RT8900_01@C0:4A:00:89:00:01";
    private static final String[] MODELS = {"RT7706", "RT7708", "RT8580", "RT8600S", "RT8610S", "RT5860", "RT6880", "RT7700", "RT8900"};
    /** Default run time of a program, seconds (Const.DEFAULT_RUN_TIME). */
    static final int RUN_TIME = 1200;
    static final long WAKE_MS = 500;
    static final long PARK_MS = 1500;

    private static final Map<String, MassageChair> chairs = new LinkedHashMap<String, MassageChair>();

    /** The chairs the setting puts in range now; a chair keeps its state while it stays listed. */
    public static synchronized List<MassageChair> inRange() {
        List<MassageChair> list = new ArrayList<MassageChair>();
        String setting = System.getProperty(CHAIRS_PROPERTY, DEFAULT_CHAIRS);
        for (String entry : setting.split(",")) {
            int at = entry.indexOf('@');
            if (at <= 0) {
                continue;
            }
            String name = entry.substring(0, at).trim();
            String mac = entry.substring(at + 1).trim().toUpperCase();
            MassageChair chair = chairs.get(mac);
            if (chair == null || !chair.name.equals(name)) {
                chair = new MassageChair(name, mac);
                chairs.put(mac, chair);
            }
            list.add(chair);
        }
        return list;
    }

    /** The chair with this address if it is in range, else null. */
    public static synchronized MassageChair find(String mac) {
        for (MassageChair chair : inRange()) {
            if (chair.mac.equalsIgnoreCase(mac)) {
                return chair;
            }
        }
        return null;
    }

    /** Forgets every chair's state (all chairs off). */
    public static synchronized void reset() {
        chairs.clear();
    }

    private final String name;
    private final String mac;
    private final String model;
    private int state;
    private long transitionEnd;
    private int afterTransition;
    private int program;
    private int technique;
    private int program3D;
    private boolean zeroGravity;
    private long programEnd;
    private int motor;
    private final List<Integer> received = new ArrayList<Integer>();

    MassageChair(String name, String mac) {
        this.name = name;
        this.mac = mac;
        String found = "";
        for (String m : MODELS) {
            if (name.contains(m)) {
                found = m;
                break;
            }
        }
        this.model = found;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return mac;
    }

    public synchronized int getRunState() {
        advance();
        return state;
    }

    /** The program code the status frame carries (d13, or d16 for RT7706/RT7708). */
    public synchronized int getProgram() {
        advance();
        return program;
    }

    public synchronized int getTechnique() {
        advance();
        return technique;
    }

    public synchronized int getProgram3D() {
        advance();
        return program3D;
    }

    public synchronized boolean isZeroGravity() {
        advance();
        return zeroGravity;
    }

    /** The back/leg rest motor running: its start command (100, 102, 104, 106) or 0. */
    public synchronized int getMotor() {
        advance();
        return motor;
    }

    /** Every command code taken from a valid frame, oldest first. */
    public synchronized List<Integer> getReceived() {
        return new ArrayList<Integer>(received);
    }

    public synchronized int getRemainingSeconds() {
        advance();
        if (state != 3) {
            return 0;
        }
        return (int) Math.max(0, (programEnd - System.currentTimeMillis() + 999) / 1000);
    }

    private void advance() {
        long now = System.currentTimeMillis();
        if (state == 1 && now >= transitionEnd) {
            state = afterTransition;
        }
        if (state == 3 && now >= programEnd) {
            // the program is over: the chair parks and switches off
            Log.i(TAG, name + ": program over");
            park(now);
        }
    }

    private void park(long now) {
        state = 1;
        afterTransition = 0;
        transitionEnd = now + PARK_MS;
        clearProgram();
        zeroGravity = false;
        motor = 0;
    }

    private void clearProgram() {
        program = 0;
        technique = 0;
        program3D = 0;
    }

    /** Takes one written value; returns false when it is not a valid command frame (dropped). */
    public synchronized boolean receive(byte[] value) {
        advance();
        if (value == null || value.length != 5 || (value[0] & 0xFF) != 0xF0 || (value[1] & 0xFF) != 0x83
                || (value[4] & 0xFF) != 0xF1 || (value[3] & 0xFF) != ((~(0x83 + value[2])) & 0x7F)) {
            Log.i(TAG, name + ": frame dropped");
            return false;
        }
        int cmd = value[2] & 0xFF;
        received.add(cmd);
        Log.i(TAG, name + ": command " + cmd + " in state " + state);
        long now = System.currentTimeMillis();
        if (cmd == 1) {
            if (state == 0) {
                state = 1;
                afterTransition = 2;
                transitionEnd = now + WAKE_MS;
            } else if (state >= 2) {
                park(now);
            }
            return true;
        }
        if (state < 2) {
            // off or resetting: keys other than power do nothing
            return true;
        }
        boolean splitField = model.equals("RT7706") || model.equals("RT7708");
        if (cmd >= 16 && cmd <= 21) {
            start(cmd - 15, 0, 0, now);
        } else if (cmd >= 22 && cmd <= 24 && !splitField) {
            if (model.equals("RT8580")) {
                start(cmd - 15, 0, 0, now);
            } else if (model.equals("RT8600S")) {
                start(cmd - 11, 0, 0, now);
            } else {
                start(cmd - 14, 0, 0, now);
            }
        } else if (splitField && (cmd == 3 || cmd == 9 || cmd == 10)) {
            start(cmd == 3 ? 12 : cmd + 4, 0, 0, now);
        } else if (splitField && (cmd == 57 || cmd == 56 || cmd == 95)) {
            start(cmd == 57 ? 9 : cmd == 56 ? 10 : 11, 0, 0, now);
        } else if (model.equals("RT8600S") && cmd >= 57 && cmd <= 59) {
            start(0, 0, cmd - 56, now);
        } else if (manualTechnique(cmd) > 0 && !(model.equals("RT8580") && cmd == 38)) {
            start(7, manualTechnique(cmd), 0, now);
        } else if (cmd == 112) {
            zeroGravity = !zeroGravity;
        } else if (cmd == 100 || cmd == 102 || cmd == 104 || cmd == 106) {
            motor = cmd;
        } else if (cmd == 101 || cmd == 103 || cmd == 105 || cmd == 107) {
            if (motor == cmd - 1) {
                motor = 0;
            }
        } else {
            Log.i(TAG, name + ": key " + cmd + " unknown to " + model);
        }
        return true;
    }

    private static int manualTechnique(int cmd) {
        switch (cmd) {
            case 32:
                return 1;
            case 33:
                return 2;
            case 36:
                return 3;
            case 35:
                return 4;
            case 34:
                return 5;
            case 38:
                return 6;
            default:
                return 0;
        }
    }

    private void start(int program, int technique, int program3D, long now) {
        this.program = program;
        this.technique = technique;
        this.program3D = program3D;
        state = 3;
        programEnd = now + RUN_TIME * 1000L;
    }

    /** The 20-byte status frame for the chair's state now. */
    public synchronized byte[] statusFrame() {
        int remaining = getRemainingSeconds();
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xF0;
        frame[1] = (byte) (program == 7 ? technique << 3 : 0);
        frame[4] = (byte) ((remaining >> 7) & 0x1F);
        frame[5] = (byte) (remaining & 0x7F);
        frame[7] = (byte) (state & 0x0F);
        frame[10] = (byte) (zeroGravity ? 0x40 : 0);
        if (model.equals("RT7706") || model.equals("RT7708")) {
            frame[16] = (byte) (program << 2);
        } else {
            frame[13] = (byte) (program << 2);
        }
        frame[14] = (byte) (program3D << 3);
        int sum = 0;
        for (int i = 1; i <= 17; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[18] = (byte) (~sum & 0x7F);
        frame[19] = (byte) 0xF1;
        return frame;
    }
}
