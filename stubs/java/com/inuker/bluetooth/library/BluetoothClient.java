/*
 * Requests are settled on one daemon thread ("ble-air") with fixed delays, never through the
 * Android GATT calls the real BluetoothKit makes. A chair in range links after 300 ms, a failed
 * connect answers after 1000 ms, and advertisements come 200 ms plus 100 ms per chair into each
 * scan round.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import standin.chair.MassageChair;

/**
 * Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth:library, not served), with only
 * the members the app calls. Like the real one, every BluetoothClient works on one process-wide
 * state (links, subscriptions, status listeners, the running scan), and every response and
 * notification arrives on the main thread. The radio on the other side is the simulated chairs of
 * standin.chair.MassageChair: a scan finds the chairs in range, a write hands the value to the chair,
 * a subscription to the notify characteristic gets the chair's status frame at once and then every
 * 500 ms, and a chair leaving the range drops its link (status 0x20).
 */
public class BluetoothClient {
    private static final String TAG = "BluetoothClient";
    static final int STATUS_CONNECTED = 0x10;
    static final int STATUS_DISCONNECTED = 0x20;
    static final int REQUEST_SUCCESS = 0;
    static final int REQUEST_FAILED = -1;
    static final int STATUS_DEVICE_CONNECTED = 2;
    static final int STATUS_DEVICE_DISCONNECTED = 0;
    static final long CONNECT_MS = 300;
    static final long CONNECT_FAIL_MS = 1000;
    static final long PUSH_MS = 500;

    private static final Object lock = new Object();
    private static final Set<String> links = new HashSet<String>();
    private static final Map<String, List<Subscription>> subscriptions = new HashMap<String, List<Subscription>>();
    private static final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<String, List<BleConnectStatusListener>>();
    private static SearchResponse searching;
    private static ScheduledExecutorService air;

    private static class Subscription {
        final UUID service;
        final UUID character;
        final BleNotifyResponse response;

        Subscription(UUID service, UUID character, BleNotifyResponse response) {
            this.service = service;
            this.character = character;
            this.response = response;
        }
    }

    /**
     * The Context goes unused in this stub, while the real client keeps it for its Bluetooth work.
     */
    public BluetoothClient(Context context) {
        synchronized (lock) {
            if (air == null) {
                air = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "ble-air");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                air.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                }, PUSH_MS, PUSH_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase();
    }

    /** Every 500 ms: drop the links of chairs gone out of range, push status to subscribers. */
    private static void tick() {
        try {
            List<String> lost = new ArrayList<String>();
            synchronized (lock) {
                for (String mac : links) {
                    MassageChair chair = MassageChair.find(mac);
                    if (chair == null) {
                        lost.add(mac);
                    } else {
                        push(mac, chair, subscriptions.get(mac));
                    }
                }
            }
            for (String mac : lost) {
                Log.i(TAG, "tick: link lost " + mac);
                drop(mac);
            }
        } catch (RuntimeException e) {
            Log.i(TAG, "tick: " + e);
        }
    }

    private static void push(String mac, MassageChair chair, List<Subscription> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final byte[] frame = chair.statusFrame();
        for (final Subscription subscription : new ArrayList<Subscription>(list)) {
            main(new Runnable() {
                @Override
                public void run() {
                    // Each subscriber gets its own copy of the frame, and the frame is pushed
                    // every 500 ms whether or not it changed, where a real device notifies only
                    // when it sends.
                    subscription.response.onNotify(subscription.service, subscription.character, frame.clone());
                }
            });
        }
    }

    private static void drop(final String mac) {
        final List<BleConnectStatusListener> listeners;
        synchronized (lock) {
            if (!links.remove(mac)) {
                return;
            }
            subscriptions.remove(mac);
            List<BleConnectStatusListener> registered = statusListeners.get(mac);
            listeners = registered == null ? new ArrayList<BleConnectStatusListener>() : new ArrayList<BleConnectStatusListener>(registered);
        }
        main(new Runnable() {
            @Override
            public void run() {
                for (BleConnectStatusListener listener : listeners) {
                    listener.onConnectStatusChanged(mac, STATUS_DISCONNECTED);
                }
            }
        });
    }

    private static BleGattProfile profile() {
        Map<UUID, List<UUID>> services = new HashMap<UUID, List<UUID>>();
        services.put(MassageChair.SERVICE, Arrays.asList(MassageChair.WRITE_CHARACTER, MassageChair.NOTIFY_CHARACTER));
        return new BleGattProfile(services);
    }

    public void connect(String mac, final BleConnectResponse response) {
        final String k = key(mac);
        synchronized (lock) {
            if (links.contains(k)) {
                main(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(REQUEST_SUCCESS, profile());
                    }
                });
                return;
            }
        }
        // Range is read now to pick the delay and again when the delay ends, so a chair that
        // leaves during the 300 ms still fails; fixed delays here replace the radio timing the
        // real client waits on.
        final boolean inRange = MassageChair.find(k) != null;
        air.schedule(new Runnable() {
            @Override
            public void run() {
                if (!inRange || MassageChair.find(k) == null) {
                    Log.i(TAG, "connect: no device " + k);
                    main(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(REQUEST_FAILED, null);
                        }
                    });
                    return;
                }
                final List<BleConnectStatusListener> listeners;
                synchronized (lock) {
                    links.add(k);
                    List<BleConnectStatusListener> registered = statusListeners.get(k);
                    listeners = registered == null ? new ArrayList<BleConnectStatusListener>() : new ArrayList<BleConnectStatusListener>(registered);
                }
                main(new Runnable() {
                    @Override
                    public void run() {
                        for (BleConnectStatusListener listener : listeners) {
                            listener.onConnectStatusChanged(k, STATUS_CONNECTED);
                        }
                        response.onResponse(REQUEST_SUCCESS, profile());
                    }
                });
            }
        }, inRange ? CONNECT_MS : CONNECT_FAIL_MS, TimeUnit.MILLISECONDS);
    }

    public void disconnect(String mac) {
        drop(key(mac));
    }

    public int getConnectStatus(String mac) {
        synchronized (lock) {
            // Only 2 or 0 come back, so a connect still waiting out its delay reads 0; the real
            // client also reports connecting and disconnecting states.
            return links.contains(key(mac)) ? STATUS_DEVICE_CONNECTED : STATUS_DEVICE_DISCONNECTED;
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (lock) {
            List<BleConnectStatusListener> list = statusListeners.get(key(mac));
            if (list == null) {
                list = new ArrayList<BleConnectStatusListener>();
                statusListeners.put(key(mac), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (lock) {
            List<BleConnectStatusListener> list = statusListeners.get(key(mac));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final String k = key(mac);
        final int code;
        synchronized (lock) {
            if (links.contains(k) && profile().containsCharacter(service, character) && MassageChair.NOTIFY_CHARACTER.equals(character)) {
                List<Subscription> list = subscriptions.get(k);
                if (list == null) {
                    list = new ArrayList<Subscription>();
                    subscriptions.put(k, list);
                }
                list.add(new Subscription(service, character, response));
                code = REQUEST_SUCCESS;
            } else {
                code = REQUEST_FAILED;
            }
        }
        main(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
        if (code == REQUEST_SUCCESS) {
            final MassageChair chair = MassageChair.find(k);
            if (chair != null) {
                // the chair answers a new subscriber with its status at once
                final List<Subscription> one = new ArrayList<Subscription>();
                one.add(new Subscription(service, character, response));
                air.execute(new Runnable() {
                    @Override
                    public void run() {
                        push(k, chair, one);
                    }
                });
            }
        }
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        final int code;
        synchronized (lock) {
            List<Subscription> list = subscriptions.get(key(mac));
            if (list != null) {
                for (Subscription subscription : new ArrayList<Subscription>(list)) {
                    if (subscription.service.equals(service) && subscription.character.equals(character)) {
                        list.remove(subscription);
                    }
                }
            }
            code = links.contains(key(mac)) ? REQUEST_SUCCESS : REQUEST_FAILED;
        }
        main(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, final byte[] value, final BleWriteResponse response) {
        final String k = key(mac);
        boolean linked;
        synchronized (lock) {
            linked = links.contains(k);
        }
        final MassageChair chair = MassageChair.find(k);
        if (!linked || chair == null || value == null || !MassageChair.SERVICE.equals(service) || !MassageChair.WRITE_CHARACTER.equals(character)) {
            main(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_FAILED);
                }
            });
            return;
        }
        final byte[] copy = value.clone();
        air.execute(new Runnable() {
            @Override
            public void run() {
                // chair.receive takes the place of a GATT write; success is posted once it
                // returns, with no reply from a real device.
                chair.receive(copy);
                main(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(REQUEST_SUCCESS);
                    }
                });
            }
        });
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        synchronized (lock) {
            searching = response;
        }
        main(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        for (int round = 0; round < request.getTimes(); round++) {
            // The chairs are read when search is called, not when each round starts, and every
            // round replays that list: chair i of round r is heard at r*duration + 200 + 100*i ms,
            // so with duration 3000 the second chair of round 1 arrives at 3300 ms, and a chair
            // gone by then is skipped in advertise.
            List<MassageChair> chairs = MassageChair.inRange();
            for (int i = 0; i < chairs.size(); i++) {
                final String mac = chairs.get(i).getAddress();
                air.schedule(new Runnable() {
                    @Override
                    public void run() {
                        advertise(response, mac);
                    }
                }, (long) round * request.getDuration() + 200 + 100 * i, TimeUnit.MILLISECONDS);
            }
        }
        air.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (searching != response) {
                        return;
                    }
                    searching = null;
                }
                main(new Runnable() {
                    @Override
                    public void run() {
                        response.onSearchStopped();
                    }
                });
            }
        }, (long) request.getTimes() * request.getDuration(), TimeUnit.MILLISECONDS);
    }

    /** One advertisement of a chair still in range, heard by the scan if it still runs. */
    private static void advertise(final SearchResponse response, String mac) {
        synchronized (lock) {
            if (searching != response) {
                return;
            }
        }
        MassageChair chair = MassageChair.find(mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (chair == null || adapter == null) {
            return;
        }
        final BluetoothDevice device = adapter.getRemoteDevice(chair.getAddress());
        learnName(device, chair.getName());
        main(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (searching != response) {
                        return;
                    }
                }
                response.onDeviceFounded(new SearchResult(device));
            }
        });
    }

    /**
     * The phone's Bluetooth stack keeps the name a device advertises; here the host is Robolectric,
     * whose Bluetooth stack is the shadow of BluetoothDevice, so the heard name is handed to it.
     */
    private static void learnName(BluetoothDevice device, String name) {
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow");
            Object stack = shadow.getMethod("extract", Object.class).invoke(null, device);
            stack.getClass().getMethod("setName", String.class).invoke(stack, name);
        } catch (Exception e) {
            Log.i(TAG, "learnName: " + e);
        }
    }

    public void stopSearch() {
        final SearchResponse canceled;
        synchronized (lock) {
            canceled = searching;
            searching = null;
        }
        if (canceled != null) {
            main(new Runnable() {
                @Override
                public void run() {
                    canceled.onSearchCanceled();
                }
            });
        }
    }
}
