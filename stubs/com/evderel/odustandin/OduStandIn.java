// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file: one simulated ODU as a Bluetooth LE peripheral. It advertises the name and MAC of
// the settings, accepts one central (the FastBle replacement), negotiates the MTU, takes the
// chunked requests written to its write characteristic and answers each one as indications on its
// indicate characteristic: "cccc,ii,nn" (checksum, fragment index, fragment count; 10 characters)
// and then a piece of the compact JSON reply.
// Tests: OduStandIn.reset() (or reset(overrides)) before each test; OduStandIn.get().device() shows
// the state; StandInSettings.set(...) changes a setting at run time.
package com.evderel.odustandin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class OduStandIn {

    public static final String SERVICE_UUID = "3FBEDA67-C4E2-5178-BA7C-F4D934C44D98";
    public static final String WRITE_UUID = "3FBEDA68-C4E2-5178-BA7C-F4D934C44D98";
    public static final String INDICATE_UUID = "3FBEDA69-C4E2-5178-BA7C-F4D934C44D98";

    private static final int HEADER = 10;
    private static final int DEFAULT_MTU = 23;

    /** The central side of a link, as the ODU sees it. */
    public interface Central {
        /** One indication on the indicate characteristic. */
        void indicate(byte[] value);

        /** The ODU dropped the link (restart, power off, out of range). */
        void linkLost();
    }

    private static OduStandIn instance;

    private final List<Runnable> resetListeners = new ArrayList<>();
    private final RequestAssembler assembler = new RequestAssembler();
    private final List<String> received = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    private final DownloadRelay relay = new SmdpDownloadRelay();
    private OduDevice device;
    private Central central;
    private boolean indications;
    private int mtu = DEFAULT_MTU;
    private long offUntil;
    private Runnable restart;

    private OduStandIn() {
        StandInSettings.load();
        device = new OduDevice(relay);
    }

    public static synchronized OduStandIn get() {
        if (instance == null) {
            instance = new OduStandIn();
        }
        return instance;
    }

    /**
     * Puts the ODU back to its start: undoes run-time setting changes, reads the settings again,
     * rebuilds the state from them and drops any link (the FastBle replacement forgets it too).
     */
    public static void reset() {
        reset(Collections.<String, String>emptyMap());
    }

    /** As reset(), with these settings changed first. */
    public static synchronized void reset(Map<String, String> settings) {
        OduStandIn odu = get();
        StandInSettings.restore();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            StandInSettings.set(setting.getKey(), setting.getValue());
        }
        if (odu.restart != null) {
            handler().removeCallbacks(odu.restart);
            odu.restart = null;
        }
        odu.central = null;
        odu.indications = false;
        odu.mtu = DEFAULT_MTU;
        odu.offUntil = 0;
        odu.assembler.clear();
        odu.received.clear();
        odu.sent.clear();
        odu.device = new OduDevice(odu.relay);
        for (Runnable listener : odu.resetListeners) {
            listener.run();
        }
    }

    /** Called by reset(), e.g. for the FastBle replacement to forget its links and scan. */
    public void addResetListener(Runnable listener) {
        resetListeners.add(listener);
    }

    public OduDevice device() {
        return device;
    }

    /** Every complete request the ODU has taken since the last reset, as its JSON text. */
    public List<String> receivedRequests() {
        return new ArrayList<>(received);
    }

    /** Every reply message the ODU has sent since the last reset. */
    public List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    // --- advertising ---

    public String name() {
        return StandInSettings.get("odu.ble.name");
    }

    public String mac() {
        return StandInSettings.get("odu.ble.mac");
    }

    public int rssi() {
        return StandInSettings.getInt("odu.ble.rssi");
    }

    /** Powered and not restarting: it advertises and accepts connections. */
    public boolean isOn() {
        return StandInSettings.getBool("odu.ble.powered") && SystemClock.uptimeMillis() >= offUntil;
    }

    /** Whether a scan filtered by these service UUIDs (null: none) sees the ODU. */
    public boolean advertises(UUID[] serviceUuids) {
        if (serviceUuids == null || serviceUuids.length == 0) {
            return true;
        }
        for (UUID uuid : serviceUuids) {
            if (uuid != null && uuid.toString().equalsIgnoreCase(SERVICE_UUID)) {
                return true;
            }
        }
        return false;
    }

    // --- link ---

    /** A central connects; false if the ODU is off or already linked to another central. */
    public synchronized boolean accept(Central c) {
        if (!isOn() || (central != null && central != c)) {
            return false;
        }
        central = c;
        indications = false;
        mtu = DEFAULT_MTU;
        assembler.clear();
        return true;
    }

    /** The central disconnects. */
    public synchronized void release(Central c) {
        if (central == c) {
            central = null;
            indications = false;
            assembler.clear();
        }
    }

    public synchronized boolean isLinked() {
        return central != null;
    }

    /** ATT MTU exchange: the smaller of the central's and the ODU's. */
    public synchronized int exchangeMtu(int requested) {
        mtu = Math.max(DEFAULT_MTU, Math.min(requested, StandInSettings.getInt("odu.ble.mtu")));
        return mtu;
    }

    /** Whether the GATT has this characteristic with write (indicate false) or indicate property. */
    public boolean hasCharacteristic(String service, String characteristic, boolean indicate) {
        return SERVICE_UUID.equalsIgnoreCase(service)
                && (indicate ? INDICATE_UUID : WRITE_UUID).equalsIgnoreCase(characteristic);
    }

    /** The central wrote 0x0002 to the indicate characteristic's CCCD. */
    public synchronized void enableIndications(Central c) {
        if (central == c) {
            indications = true;
        }
    }

    /** One ATT write to the write characteristic; firstOfWrite marks the first packet of a write. */
    public synchronized void write(Central c, byte[] packet, boolean firstOfWrite) {
        if (central != c) {
            return;
        }
        for (String request : assembler.accept(packet, firstOfWrite)) {
            received.add(request);
            for (String message : device.handle(request)) {
                send(message);
            }
            if (device.takeFactoryResetRequest()) {
                scheduleRestart();
            }
        }
    }

    /** The ODU drops the link (as when it loses power or moves out of range). */
    public synchronized void dropLink() {
        Central c = central;
        central = null;
        indications = false;
        assembler.clear();
        if (c != null) {
            c.linkLost();
        }
    }

    /**
     * Sends one message as indications: each carries "cccc,ii,nn" (checksum of its piece mod
     * 10000, index from 1, count) and a piece of at most MTU - 3 - 10 bytes, cut between characters.
     */
    private void send(String message) {
        sent.add(message);
        if (central == null || !indications) {
            return;
        }
        int room = Math.max(1, mtu - 3 - HEADER);
        List<byte[]> pieces = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        int pieceBytes = 0;
        for (int i = 0; i < message.length(); ) {
            int cp = message.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int size = ch.getBytes(StandardCharsets.UTF_8).length;
            if (pieceBytes + size > room && piece.length() > 0) {
                pieces.add(piece.toString().getBytes(StandardCharsets.UTF_8));
                piece.setLength(0);
                pieceBytes = 0;
            }
            piece.append(ch);
            pieceBytes += size;
            i += Character.charCount(cp);
        }
        pieces.add(piece.toString().getBytes(StandardCharsets.UTF_8));
        int count = pieces.size();
        for (int i = 0; i < count; i++) {
            byte[] body = pieces.get(i);
            int sum = 0;
            for (byte b : body) {
                sum += b & 0xFF;
            }
            byte[] head = String.format("%04d,%02d,%02d", sum % 10000, i + 1, count).getBytes(StandardCharsets.US_ASCII);
            byte[] value = new byte[head.length + body.length];
            System.arraycopy(head, 0, value, 0, head.length);
            System.arraycopy(body, 0, value, head.length, body.length);
            central.indicate(value);
        }
    }

    /** Factory reset: after odu.reset.delay.ms the ODU restarts with the settings' state. */
    private void scheduleRestart() {
        if (restart != null) {
            handler().removeCallbacks(restart);
        }
        restart = () -> {
            restart = null;
            device.loadStartState();
            offUntil = SystemClock.uptimeMillis() + StandInSettings.getLong("odu.reboot.ms");
            dropLink();
        };
        handler().postDelayed(restart, StandInSettings.getLong("odu.reset.delay.ms"));
    }

    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
