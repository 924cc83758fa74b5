/*
 * Stand-in for the lamp device, not the lamp itself: it plays one Bluetooth LE lamp through
 * Robolectric's Bluetooth shadows, so that the app can find it, connect to it and command it.
 * It keeps the state that the app's commands set and answers each data request with it.
 */
package de.garlavia.leitz;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import de.garlavia.leitz.communication.Lamp;

import java.nio.charset.StandardCharsets;

public class LampStandIn {

    /** Status of a link that was lost, as the Bluetooth stack reports it. */
    private static final int GATT_CONN_TIMEOUT = 8;
    private static final long CONNECT_DELAY_MS = 100;

    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;

    private volatile int lux;
    private volatile int warm;
    private volatile int cold;
    private volatile boolean autoBrightness;
    private volatile boolean autoOnOff;

    /** Switches the phone's Bluetooth on. */
    public static void switchOnBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A lamp in range under the given name and MAC, taking connections. */
    public LampStandIn(String name, String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Answers the scans that the app has running, as one advertisement of this lamp. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every scan gets rssi -60 and an empty scan record, whereas Android passes the
            // measured strength and the advertised bytes.
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The lamp leaves the phone's range: its connection drops. */
    public void goOutOfRange() {
        shadowOf(device).simulateGattConnectionChange(GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        gatt = newGatt;
        appCallback = app;
        BluetoothGattService service = new BluetoothGattService(Lamp.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(Lamp.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(characteristic);
        // each connection reports to the callback that the app gave for it
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                onCommand(new String(c.getValue(), StandardCharsets.US_ASCII));
            }
        });
        // the lamp accepts the connection a moment after connectGatt has handed the gatt to the app
        new Handler(Looper.getMainLooper()).postDelayed(newGatt::connect, CONNECT_DELAY_MS);
    }

    /** Takes one command in CommandType's layouts. */
    private void onCommand(String command) {
        switch (command.charAt(0)) {
            case '1':
                warm = Integer.parseInt(command.substring(5, 8));
                cold = Integer.parseInt(command.substring(8, 11));
                autoBrightness = false;
                break;
            case '2':
                lux = Integer.parseInt(command.substring(1, 5));
                warm = Integer.parseInt(command.substring(5, 8));
                cold = Integer.parseInt(command.substring(8, 11));
                autoBrightness = true;
                break;
            case '3':
                // auto brightness ends; the light stays as it is
                autoBrightness = false;
                break;
            case '7':
            case '8':
                autoOnOff = command.charAt(0) == '7';
                break;
            case '6':
                answer();
                break;
            default:
                break;
        }
    }

    /** Notifies the state in the layout that Lamp's javadoc gives. */
    private void answer() {
        String state = String.format("%d%04d%03d%03de%d000000e", autoBrightness ? 2 : 1, lux, warm, cold, autoOnOff ? 7 : 8);
        byte[] value = state.getBytes(StandardCharsets.US_ASCII);
        characteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, characteristic, value);
    }

    public int getLux() {
        return lux;
    }

    public int getWarm() {
        return warm;
    }

    public int getCold() {
        return cold;
    }

    public boolean isAutoBrightness() {
        return autoBrightness;
    }

    public boolean isAutoOnOff() {
        return autoOnOff;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }
}
