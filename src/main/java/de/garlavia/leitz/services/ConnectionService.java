package de.garlavia.leitz.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import de.garlavia.leitz.communication.Consumer;
import de.garlavia.leitz.communication.Lamp;
import de.garlavia.leitz.communication.LampInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Bound service that scans for lamps and holds the connection to the active one. A lamp is a
 * device that advertises the lamp's service ({@link Lamp#SERVICE_UUID}): the scan asks the adapter
 * for those alone. Everything is reported to {@link #mServiceListener} on the main thread.
 */
public class ConnectionService extends Service {

    private static final String TAG = ConnectionService.class.getSimpleName();

    /**
     * The descriptor that turns a characteristic's notifications on at the device.
     */
    private static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    public ConnectionServiceListener mServiceListener;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * MACs reported during the running scan, so each lamp is reported once a scan.
     */
    private final Set<String> discovered = new HashSet<>();
    private BluetoothAdapter adapter;
    private Lamp activeLamp;

    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
        String mac = device.getAddress();
        // add is false for a MAC already seen, so each lamp is reported once per scan.
        if (discovered.add(mac)) {
            String name = device.getName();
            // A device without a name is listed under its MAC.
            LampInfo lampInfo = new LampInfo(name == null ? mac : name, mac);
            report(listener -> listener.onLampDiscovered(lampInfo));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * true starts a new scan, in which every lamp in range is reported again; false stops it.
     */
    public void scanLeDevice(boolean enable) {
        if (adapter == null) {
            return;
        }
        // Stopping first keeps a repeated start from running two scans with the same callback;
        // false only stops.
        adapter.stopLeScan(scanCallback);
        if (enable) {
            // Cleared so the new scan reports every lamp in range again.
            discovered.clear();
            adapter.startLeScan(new UUID[]{Lamp.SERVICE_UUID}, scanCallback);
        }
    }

    public void connectLamp(LampInfo lampInfo) {
        BluetoothDevice device = adapter.getRemoteDevice(lampInfo.getMac());
        // A new callback per call follows only this connection; false connects directly rather
        // than waiting for the device.
        device.connectGatt(this, false, new LampGattCallback(lampInfo));
    }

    public Lamp getActiveLamp() {
        return activeLamp;
    }

    private void report(Consumer<ConnectionServiceListener> call) {
        // The listener is read when the post runs, so one cleared in between gets nothing; reports
        // arrive in posting order.
        mainHandler.post(() -> {
            if (mServiceListener != null) {
                call.consume(mServiceListener);
            }
        });
    }

    /**
     * Follows one lamp's connection: services are discovered once it is up, and the lamp becomes
     * the active one once its characteristic notifies.
     */
    private class LampGattCallback extends BluetoothGattCallback {

        private final LampInfo lampInfo;
        private Lamp lamp;

        LampGattCallback(LampInfo lampInfo) {
            this.lampInfo = lampInfo;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are looked up only once the link is up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closed on every disconnect; only a lamp still active is reported, so one already
                // replaced goes silently.
                gatt.close();
                if (lamp != null && lamp == activeLamp) {
                    activeLamp = null;
                    report(listener -> listener.onActiveLampDisconnected(lampInfo));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(Lamp.SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(Lamp.CHARACTERISTIC_UUID);
            // setCharacteristicNotification only switches notifications on locally; the descriptor
            // write below turns them on at the lamp.
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                Log.e(TAG, "No lamp characteristic on " + lampInfo.getMac());
                // The disconnect comes back as STATE_DISCONNECTED, which closes the gatt; lamp is
                // still null, so nothing is reported.
                gatt.disconnect();
                return;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // lamp is set before it becomes active, so notifications and the disconnect check see
            // it.
            lamp = new Lamp(ConnectionService.this, lampInfo, gatt, characteristic);
            // one lamp at a time: the one before is let go, which is no loss to report
            Lamp previous = activeLamp;
            activeLamp = lamp;
            if (previous != null) {
                // activeLamp is switched first, so the previous lamp's disconnect check finds it
                // no longer active and reports nothing.
                previous.closeConnection();
            }
            report(listener -> listener.onLampConnected(lampInfo));
            // the screens show the lamp's state as soon as it answers
            mainHandler.post(lamp::requestData);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications before the lamp is set up are dropped.
            if (lamp != null) {
                lamp.onDataReceived(characteristic.getValue());
            }
        }
    }
}
