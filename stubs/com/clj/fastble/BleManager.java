// Stand-in for FastBle (com.clj.fastble): a small replacement written from this app's calls; behind it
// stands the simulated ODU of com.evderel.odustandin. It does the library's own work (scan rule,
// scan with timeout, connect with timeout and retries, MTU, indicate, writes cut in 20-byte
// packets, operation timeout) against the ODU stand-in; callbacks come on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.evderel.odustandin.OduStandIn;
import com.evderel.odustandin.StandInSettings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleManager {

    private static final String TAG = "FastBle";
    private static final int DEFAULT_MTU = 23;
    private static final int MAX_MTU = 512;
    private static final int SPLIT_WRITE_NUM = 20;
    /** GATT_CONN_TIMEOUT: the link was lost. */
    private static final int STATUS_LINK_LOST = 8;
    private static final int STATUS_GATT_ERROR = 133;

    private static BleManager instance;

    private Application context;
    private boolean log;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig();
    private Scan scan;
    private final Map<String, Link> links = new LinkedHashMap<>();
    private Handler handler;
    /** Bumped when the stand-in is reset; work posted before then does nothing. */
    private int generation;

    private BleManager() {
        OduStandIn.get().addResetListener(this::forget);
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    public BleManager setOperateTimeout(int count) {
        operateTimeout = count;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    // --- scan ---

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            log("Bluetooth not enable!");
            callback.onScanStarted(false);
            return;
        }
        if (scan != null) {
            log("scan action already exists, complete the previous scan action first");
            callback.onScanStarted(false);
            return;
        }
        Scan current = new Scan(callback, scanRuleConfig);
        scan = current;
        post(() -> callback.onScanStarted(true), 0);
        if (current.rule.getScanTimeOut() > 0) {
            post(current.stopper, current.rule.getScanTimeOut());
        }
        post(current.advertisement, StandInSettings.getLong("odu.ble.adv.interval.ms"));
    }

    public void cancelScan() {
        if (scan != null) {
            stopScan(scan);
        }
    }

    private void stopScan(Scan stopped) {
        if (scan != stopped) {
            return;
        }
        scan = null;
        List<BleDevice> result = new ArrayList<>(stopped.found);
        post(() -> stopped.callback.onScanFinished(result), 0);
    }

    /** The scan rule as FastBle applies it: MAC ignoring case, names fuzzy (contains) or exact. */
    private static boolean matches(BleScanRuleConfig rule, BleDevice device) {
        String mac = rule.getDeviceMac();
        String[] names = rule.getDeviceNames();
        if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(device.getMac())) {
            return false;
        }
        if (names != null && names.length > 0) {
            String remote = device.getName() == null ? "" : device.getName();
            for (String name : names) {
                if (name != null && (rule.isFuzzy() ? remote.contains(name) : remote.equals(name))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private final class Scan {
        final BleScanCallback callback;
        final BleScanRuleConfig rule;
        final List<BleDevice> found = new ArrayList<>();
        final Runnable stopper = () -> stopScan(this);
        final Runnable advertisement = this::advertisement;

        Scan(BleScanCallback callback, BleScanRuleConfig rule) {
            this.callback = callback;
            this.rule = rule;
        }

        private void advertisement() {
            if (scan != this) {
                return;
            }
            OduStandIn odu = OduStandIn.get();
            if (odu.isOn() && odu.advertises(rule.getServiceUuids())) {
                BleDevice device = new BleDevice(odu.name(), odu.mac(), odu.rssi());
                callback.onLeScan(device);
                if (matches(rule, device) && !contains(device)) {
                    found.add(device);
                    callback.onScanning(device);
                }
            }
            if (scan == this) {
                post(advertisement, StandInSettings.getLong("odu.ble.adv.interval.ms"));
            }
        }

        private boolean contains(BleDevice device) {
            for (BleDevice known : found) {
                if (known.getKey().equals(device.getKey())) {
                    return true;
                }
            }
            return false;
        }
    }

    // --- connection ---

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            log("Bluetooth not enable!");
            bleGattCallback.onConnectFail(bleDevice, other("Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getMac() == null) {
            bleGattCallback.onConnectFail(bleDevice, other("Not Found Device Exception Occurred!"));
            return null;
        }
        bleGattCallback.onStartConnect();
        attemptConnect(bleDevice, bleGattCallback, 0);
        // This stub always returns null and also passes null as the gatt to onConnectSuccess.
        // FastBle returns the BluetoothGatt it opened and hands that gatt to the callback.
        return null;
    }

    private void attemptConnect(BleDevice device, BleGattCallback callback, int retried) {
        OduStandIn odu = OduStandIn.get();
        long latency = StandInSettings.getLong("odu.ble.connect.ms");
        if (!odu.isOn() || !odu.mac().equalsIgnoreCase(device.getMac()) || latency > connectOverTime) {
            post(() -> callback.onConnectFail(device,
                    new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!")), connectOverTime);
            return;
        }
        post(() -> {
            Link existing = links.get(key(device.getMac()));
            if (existing != null) {
                existing.callback = callback;
                callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
                return;
            }
            Link link = new Link(device, callback);
            if (odu.accept(link)) {
                links.put(key(device.getMac()), link);
                log("connect success: " + device.getMac());
                callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
            } else if (retried < reConnectCount) {
                log("connect fail, retry " + (retried + 1));
                post(() -> attemptConnect(device, callback, retried + 1), reConnectInterval);
            } else {
                callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT,
                        "Gatt Exception Occurred! status " + STATUS_GATT_ERROR));
            }
        }, latency);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && links.containsKey(key(bleDevice.getMac()));
    }

    public boolean isConnected(String mac) {
        for (Link link : links.values()) {
            if (mac != null && mac.equals(link.device.getMac())) {
                return true;
            }
        }
        return false;
    }

    public void disconnectAllDevice() {
        List<Link> all = new ArrayList<>(links.values());
        links.clear();
        for (Link link : all) {
            OduStandIn.get().release(link);
            post(() -> link.callback.onDisConnected(true, link.device, null, BluetoothGatt.GATT_SUCCESS), 0);
        }
    }

    private Link link(BleDevice device) {
        return device == null ? null : links.get(key(device.getMac()));
    }

    private final class Link implements OduStandIn.Central {
        final BleDevice device;
        BleGattCallback callback;
        BleIndicateCallback indicateCallback;
        /** A characteristic or descriptor write is in flight (Android allows one at a time). */
        boolean busy;
        /** Writes asked for while another was in flight; each goes out, in turn, once the link is free. */
        final ArrayDeque<Runnable> waiting = new ArrayDeque<>();

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        boolean up() {
            return links.get(key(device.getMac())) == this;
        }

        @Override
        public void indicate(byte[] value) {
            byte[] data = Arrays.copyOf(value, value.length);
            post(() -> {
                if (up() && indicateCallback != null) {
                    indicateCallback.onCharacteristicChanged(data);
                }
            }, StandInSettings.getLong("odu.reply.delay.ms"));
        }

        @Override
        public void linkLost() {
            post(() -> {
                if (up()) {
                    links.remove(key(device.getMac()));
                    log("disconnected: " + device.getMac());
                    callback.onDisConnected(false, device, null, STATUS_LINK_LOST);
                }
            }, 0);
        }
    }

    // --- GATT operations ---

    public void readRssi(BleDevice bleDevice, BleRssiCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleRssiCallback can not be Null!");
        }
        Link link = link(bleDevice);
        if (link == null) {
            callback.onRssiFailure(other("This device is null!"));
            return;
        }
        operate(link, false, () -> callback.onRssiSuccess(OduStandIn.get().rssi()), callback::onRssiFailure);
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        if (mtu > MAX_MTU) {
            callback.onSetMTUFailure(other("requiredMtu should lower than 512 !"));
            return;
        }
        if (mtu < DEFAULT_MTU) {
            callback.onSetMTUFailure(other("requiredMtu should higher than 23 !"));
            return;
        }
        Link link = link(bleDevice);
        if (link == null) {
            callback.onSetMTUFailure(other("This device haven't connected!"));
            return;
        }
        operate(link, false, () -> callback.onMtuChanged(OduStandIn.get().exchangeMtu(mtu)), callback::onSetMTUFailure);
    }

    public void indicate(BleDevice bleDevice, String uuid_service, String uuid_indicate, BleIndicateCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleIndicateCallback can not be Null!");
        }
        Link link = link(bleDevice);
        if (link == null) {
            callback.onIndicateFailure(other("This device not connect!"));
            return;
        }
        if (!OduStandIn.get().hasCharacteristic(uuid_service, uuid_indicate, true)) {
            callback.onIndicateFailure(other("this characteristic not support indicate!"));
            return;
        }
        if (link.busy) {
            callback.onIndicateFailure(other("gatt writeDescriptor fail"));
            return;
        }
        link.indicateCallback = callback;
        operate(link, true, () -> {
            OduStandIn.get().enableIndications(link);
            callback.onIndicateSuccess();
        }, callback::onIndicateFailure);
    }

    /**
     * Writes data cut in 20-byte packets, each after the previous one succeeded; a write asked for
     * while another is in flight waits its turn.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        if (data == null) {
            callback.onWriteFailure(other("data is Null!"));
            return;
        }
        Link link = link(bleDevice);
        if (link == null) {
            callback.onWriteFailure(other("This device not connect!"));
            return;
        }
        if (!OduStandIn.get().hasCharacteristic(uuid_service, uuid_write, false)) {
            callback.onWriteFailure(other("this characteristic not support write!"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int start = 0; start < data.length || packets.isEmpty(); start += SPLIT_WRITE_NUM) {
            packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + SPLIT_WRITE_NUM)));
        }
        writePacket(link, packets, 0, callback);
    }

    private void writePacket(Link link, List<byte[]> packets, int index, BleWriteCallback callback) {
        byte[] packet = packets.get(index);
        // A write started while another GATT write is pending fails in FastBle with "gatt
        // writeCharacteristic fail". This stub instead queues it until the link is free.
        if (link.busy) {
            link.waiting.add(() -> writePacket(link, packets, index, callback));
            return;
        }
        operate(link, true, () -> {
            OduStandIn.get().write(link, packet, index == 0);
            callback.onWriteSuccess(index + 1, packets.size(), packet);
            if (index + 1 < packets.size()) {
                writePacket(link, packets, index + 1, callback);
            }
        }, callback::onWriteFailure);
    }

    private interface Failure {
        void fail(BleException exception);
    }

    /**
     * One GATT request: the ODU answers after odu.ble.latency.ms; beyond the operate timeout it
     * fails with a timeout, and it fails if the link is gone by then. A write keeps the link busy
     * until it is answered.
     */
    private void operate(Link link, boolean write, Runnable success, Failure failure) {
        long latency = StandInSettings.getLong("odu.ble.latency.ms");
        if (write) {
            link.busy = true;
        }
        if (latency > operateTimeout) {
            post(() -> {
                if (write) {
                    link.busy = false;
                }
                failure.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                if (write && !link.busy && !link.waiting.isEmpty()) {
                    link.waiting.poll().run();
                }
            }, operateTimeout);
            return;
        }
        post(() -> {
            if (write) {
                link.busy = false;
            }
            if (link.up()) {
                success.run();
            } else {
                failure.fail(other("This device not connect!"));
            }
            if (write && !link.busy && !link.waiting.isEmpty()) {
                link.waiting.poll().run();
            }
        }, latency);
    }

    // --- helpers ---

    private boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Forgets links, scan and posted work (the stand-in was reset). */
    private void forget() {
        generation++;
        scan = null;
        links.clear();
        handler().removeCallbacksAndMessages(null);
    }

    private void post(Runnable runnable, long delay) {
        int posted = generation;
        handler().postDelayed(() -> {
            if (posted == generation) {
                runnable.run();
            }
        }, Math.max(0, delay));
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.ROOT);
    }

    private static BleException other(String description) {
        return new BleException(BleException.ERROR_CODE_OTHER, description);
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }
}
