package de.garlavia.leitz.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The connected lamp: its gatt and the one characteristic that takes the commands (see
 * {@link CommandType}) and notifies the lamp's answers, and the lamp's state as last reported.
 * <p>
 * A {@link CommandType#DATA} command is answered with a notification of 20 ASCII characters laid
 * out as {@code %d%04d%03d%03de%d000000e}: the mode (1 set by hand, 2 auto brightness on), the
 * lux, warm, cold, {@code e}, auto on/off (7 on, 8 off), six zeros and {@code e}; for example
 * {@code 10000040060e8000000e}. Each answer updates the state and is announced as the local
 * broadcast {@link #LAMP_CHANGED_INTENT}.
 */
public class Lamp {

    private static final String TAG = Lamp.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public static final String LAMP_CHANGED_INTENT = "lamp-changed";

    /**
     * Exactly 20 characters: index 0 the mode, 1 to 4 lux, 5 to 7 warm, 8 to 10 cold, 11 'e', 12
     * auto on/off, six zeros, 'e'.
     */
    private static final Pattern ANSWER = Pattern.compile("[12]\\d{10}e[78]0{6}e");
    private static final char MODE_AUTO_BRIGHTNESS = '2';
    private static final char AUTO_ON_OFF_ENABLED = '7';
    /**
     * How often a fetch looks whether the writes before it have finished, in milliseconds.
     */
    private static final long FETCH_CHECK_DELAY = 50;

    LampInfo lampInfo;
    private final Context context;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Main looper, so the fetch checks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int warm;
    private int cold;
    private boolean autoBrightness;
    private boolean autoOnOff;
    /**
     * The values that power on brings back; updated each time the lamp is switched off.
     */
    private int lastWarm = 50;
    /**
     * Power on sends 50 and 50 if togglePower has never switched the lamp off, as also when no
     * answer has yet set warm and cold.
     */
    private int lastCold = 50;

    public Lamp(Context context, LampInfo lampInfo, BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic) {
        this.context = context;
        this.lampInfo = lampInfo;
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
    }

    BluetoothGatt getGatt() {
        return gatt;
    }

    BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public String getName() {
        return lampInfo.getName();
    }

    public int getWarm() {
        return warm;
    }

    public int getCold() {
        return cold;
    }

    public boolean isOn() {
        // Off only when both channels are 0.
        return warm > 0 || cold > 0;
    }

    public boolean getAutoBrightness() {
        return autoBrightness;
    }

    public void setAutoBrightnessEnabled(boolean enabled) {
        autoBrightness = enabled;
    }

    public boolean getAutoOnOff() {
        return autoOnOff;
    }

    public void setBrightness(int warm, int cold) {
        new Command(this, CommandType.BRIGHTNESS, warm, cold).execute();
    }

    public void requestData() {
        new Command(this, CommandType.DATA).execute();
    }

    /**
     * Sets the brightness, then asks for the lamp's state once that write is done: a command
     * started earlier would cancel it.
     */
    public void setBrightnessWithFetch(int warm, int cold) {
        setBrightness(warm, cold);
        fetchWhenWritten();
    }

    private void fetchWhenWritten() {
        handler.postDelayed(() -> {
            // Checks every 50 ms until Command.TASKS is empty; it reschedules with no limit on the
            // number of tries.
            if (Command.TASKS.isEmpty()) {
                requestData();
            } else {
                fetchWhenWritten();
            }
        }, FETCH_CHECK_DELAY);
    }

    public void applyConfiguration(LampConfiguration configuration) {
        setBrightnessWithFetch(configuration.getWarm(), configuration.getCold());
    }

    /**
     * Off sends warm and cold 0; on brings back the values the lamp had when it was switched off.
     */
    public void togglePower() {
        if (isOn()) {
            // Only switching off saves the values, so on restores the last ones the lamp had while
            // lit.
            lastWarm = warm;
            lastCold = cold;
            setBrightnessWithFetch(0, 0);
        } else {
            setBrightnessWithFetch(lastWarm, lastCold);
        }
    }

    public void setAutoBrightness(boolean enabled, LampConfiguration configuration, int age) {
        BrightnessValue value = new BrightnessValue(configuration, age).compute();
        CommandType type = enabled ? CommandType.ENABLE_AUTOBRIGHTNESS : CommandType.DISABLE_AUTOBRIGHTNESS;
        new Command(this, type, value.getTargetLux(), value.getTwarm(), value.getTcold()).execute();
        // The flag is set at once, before the lamp answers; the next answer overwrites it.
        setAutoBrightnessEnabled(enabled);
    }

    public void setAutoEnable(boolean enabled) {
        CommandType type = enabled ? CommandType.ENABLE_AUTOONOFF : CommandType.DISABLE_AUTOONOFF;
        // The command carries warm and cold as last reported by the lamp.
        new Command(this, type, warm, cold).execute();
        autoOnOff = enabled;
    }

    public void closeConnection() {
        gatt.disconnect();
        gatt.close();
    }

    /**
     * Takes a notification of the lamp's characteristic; an answer of another layout is ignored.
     */
    public void onDataReceived(byte[] data) {
        // Null data becomes an empty string, which fails the pattern and is ignored.
        String answer = data == null ? "" : new String(data);
        if (!ANSWER.matcher(answer).matches()) {
            Log.w(TAG, "Unknown answer from the lamp: " + answer);
            return;
        }
        // For 10000040060e8000000e: warm "040" is 40, cold "060" is 60, mode '1' means auto
        // brightness off, '8' means auto on/off off; the lux is not kept.
        warm = Integer.parseInt(answer.substring(5, 8));
        cold = Integer.parseInt(answer.substring(8, 11));
        autoBrightness = answer.charAt(0) == MODE_AUTO_BRIGHTNESS;
        autoOnOff = answer.charAt(12) == AUTO_ON_OFF_ENABLED;
        // Sent for every valid answer, even when no value changed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LAMP_CHANGED_INTENT));
    }
}
