/*
 * Keeps the app-wide lamp picture: stored known lamps, lamps seen in the current scan, unknown
 * nearby lamps, the connected lamp, any pending connection and the current AppState. Observers
 * learn of changes through local broadcasts. init binds ConnectionService; once bound, it calls
 * back onLampDiscovered, onLampConnected and onActiveLampDisconnected, which update the lists and
 * call changeState. Every real state change is broadcast, and entering SEARCHING schedules a scan
 * restart that reloads known lamps from storage and empties the other two lists. Receivers
 * registered on bind follow Bluetooth and location switches, and presets and age live in their own
 * SharedPreferences file.
 */
package de.garlavia.leitz.communication;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.garlavia.leitz.AppState;
import de.garlavia.leitz.services.ConnectionService;
import de.garlavia.leitz.services.ConnectionServiceListener;
import de.garlavia.leitz.util.PreferenceDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * A single instance is obtained through LampOrganizerService_.getInstance_, which sets context and
 * then calls init.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LampOrganizerService implements ConnectionServiceListener {

    private final static String TAG = LampOrganizerService.class.getSimpleName();


    /**
     * Broadcast address used to notify observers of UI update requests
     * corresponding to state transitions in the Lamp's state machine.
     *
     * Data content: The corresponding transition may be fetched with {@link #resolveAppStateFromIntent(Intent)} !
     */
    public static final String UPDATE_LAYOUT_INTENT = "UpdateLayout";
    /**
     * Extra key holding the AppState in an UPDATE_LAYOUT_INTENT; resolveAppStateFromIntent reads
     * it back.
     */
    private static final String APP_STATE_ARG = "AppStateArg";

    /**
     * Broadcast address used to notify observers of known lamps. The list can be resolved with {@link #getKnownLamps()}.
     */
    public static final String KNOWN_LAMPS_INTENT = "KnownLamps";

    /**
     * Broadcast address for notifying observers about an {@link AppState#CONNECTING} to a lamp
     * that is in sight and known.
     */
    public static final String AUTO_CONNECT_INTENT = "AutoConnect";

    /**
     * Broadcast address to notify observers that a new {@link LampInfo} entry was added to the
     * {@link #getNearbyLamps()} list.
     */
    public static final String NEARBY_LAMP_ADDED_INTENT = "NearbyLampAdded";

    /**
     * SharedPreferences file for presets and age only; the known lamp list is stored through
     * PreferenceDb under the key "knownLampListas".
     */
    private static final String PREF_NAME = "LTZ_LAMP";
    @RootContext
    Context context;

    /**
     * Null until onServiceConnected, so methods that use it directly (stop, setBrightness,
     * disconnectActiveLamp, getActiveLamp) need the binding to have completed.
     */
    private ConnectionService mConnectionService;

    /**
     * Ordered most recently connected first; onLampConnected moves each connected lamp to index 0,
     * which longPressedKnownLamp and disconnectActiveLamp rely on.
     */
    private List<LampInfo> knownLamps;
    // List of lamps that are now in transmittion range (known and unknown)
    private List<LampInfo> reachableLamps;
    // new lamps for which the user has to decide to save or not
    private List<LampInfo> nearbyLamps;

    /**
     * Starts as UNKNOWN, so the first changeState call to any real state always broadcasts.
     */
    private AppState currentState = AppState.UNKNOWN;

    // if a lamp is currently being connected this variable shall not be null
    private LampInfo lampToConnect;

    //currently connected lamp
    private LampInfo currentLamp;

    /**
     * Checked by restartBluetoothScanning; set only at the end of onServiceConnected.
     */
    private boolean bound;
    /**
     * Zero means unset: savePresets and loadPresets only store or restore values above zero.
     */
    private int age;
    private LampConfiguration custom1;
    private LampConfiguration custom2;
    private LampConfiguration dynamicConfiguration;

    /**
     * Set only while putListObject runs; a write that starts while it is set is skipped.
     */
    private boolean saveAlreadyInProgress;
    /**
     * Main-looper handler that changeState uses for the delayed scan restart; created in init
     * before the first changeState call.
     */
    private Handler mHandler;
    private PreferenceDb knownLampsDb;

    /**
     * Registered in onServiceConnected, so mConnectionService is set whenever this runs.
     */
    private BroadcastReceiver bluetoothAdapterChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent without the extra reads as STATE_OFF and takes the disabled
                    // branch.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    // With location off, isLocationServiceEnabled has already set
                    // LOCATIONSERVICES_DISABLED, so SEARCHING is only entered when both switches
                    // are on.
                    if (state == BluetoothAdapter.STATE_ON) {
                        if (isLocationServiceEnabled()) {
                            changeState(AppState.SEARCHING);
                        }

                        // send intent to enable buttons on mainActivity
                        Intent i = new Intent();
                        // Same action in both branches; receivers re-query the current state
                        // rather than reading it from this intent.
                        i.setAction("service-changed");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        // State first so observers see BLUETOOTH_DISABLED, then the running scan
                        // is stopped.
                        changeState(AppState.BLUETOOTH_DISABLED);
                        stop();

                        // send intent to disable buttons on mainActivity
                        Intent i = new Intent();
                        i.setAction("service-changed");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    }
                }
            };

    /**
     * Registered in onServiceConnected for LocationManager.PROVIDERS_CHANGED_ACTION.
     */
    private BroadcastReceiver locationServiceChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isLocationServiceEnabled also sets LOCATIONSERVICES_DISABLED when GPS is off; when
            // it is on, the permission and Bluetooth checks may set their states. With all three,
            // the lamp shows again, or a new search starts.
            if (isLocationServiceEnabled() && hasLocationServicePermission() && isBluetoothEnabled()) {
                changeState(hasActiveLamp() ? AppState.CONNECTED : AppState.SEARCHING);
            }
        }
    };


    /**
     * Binding is asynchronous; everything needing the ConnectionService is deferred to
     * onServiceConnected.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
            mConnectionService = binder.getService();
            // From here on discoveries and connection events reach this object.
            mConnectionService.mServiceListener = LampOrganizerService.this;

            // In init the Bluetooth check always fails because the service was not yet bound, so
            // the state here is no longer SEARCHING. This call therefore broadcasts and schedules
            // a scan restart.
            changeState(AppState.SEARCHING);

            // Results ignored: each check is run for its side effect on the state. The permission
            // check only runs with location on, so the last failing check decides the state.
            isBluetoothEnabled();
            if (isLocationServiceEnabled()) {
                hasLocationServicePermission();
            }

            IntentFilter bluetoothFilter = new IntentFilter();
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.registerReceiver(bluetoothAdapterChangedReceiver, bluetoothFilter);

            // register on location services providers changes
            context.registerReceiver(locationServiceChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

            // Presets load here, not in init, so getCustom1, getCustom2, getAge and
            // getDynamicConfiguration return their defaults until the binding completes.
            loadPresets();
            // The scan restart posted by changeState above runs on the main looper after this
            // callback returns, so it already sees bound as true.
            bound = true;

        }

        public void onServiceDisconnected(ComponentName name) {
            // Later scan restarts only clear the lists; mConnectionService keeps its old
            // reference.
            bound = false;
        }
    };

    // this call comes from ConnectionService, which has listeners on each Scanner and notifies the
    // discoveries - this belongs under the Observer Pattern
    @Override
    public void onLampDiscovered(LampInfo lampInfo) {
        // reachableLamps gains an entry on every call, even for a lamp already listed, while
        // nearbyLamps never takes a known lamp or a repeat. Example: an unknown lamp with nothing
        // connected switches to SETUP and joins nearbyLamps. A known one with nothing connected
        // and nothing pending is auto-connected instead.
        Log.d("ConService", "new lamp: " + lampInfo);
        // Add new founded lamp to the related lists in this Service.
        if (!hasActiveLamp() && !knownLamps.contains(lampInfo)) {
            Log.e(TAG, "start Setup mode");
            // SETUP is entered only while no lamp is connected and the discovered lamp is unknown.
            changeState(AppState.SETUP);
        }

        reachableLamps.add(lampInfo);
        notifyKnownLamps();

        if (!knownLamps.contains(lampInfo) && !nearbyLamps.contains(lampInfo)) {
            nearbyLamps.add(lampInfo);
        } else if (knownLamps.contains(lampInfo) && !hasActiveLamp() && lampToConnect == null) {
            // lampToConnect is set after the connect request and blocks further auto-connects and
            // manual selections until onLampConnected clears it.
            Log.e(TAG, "AUTOCONNECTING TO - " + lampInfo.getName());
            mConnectionService.connectLamp(lampInfo);
            notifyAutoConnecting();
            changeState(AppState.CONNECTING);
            lampToConnect = lampInfo;
        }

        // Sent on every discovery, whether or not nearbyLamps actually grew.
        notifyNearbyLampAdded();
    }

    @Override
    public void onLampConnected(LampInfo lampInfo) {
        // Clears the pending connection so manual selections and auto-connect work again.
        lampToConnect = null;
        // The previously current lamp goes back to reachable; on the first connection there is
        // none.
        if (currentLamp != null) {
            reachableLamps.add(currentLamp);
        }
        currentLamp = lampInfo;
        // Both branches leave the lamp at index 0. Example: known [A, B, C] and C connects, giving
        // [C, A, B]; an unknown D would give [D, A, B, C].
        if (knownLamps != null && !knownLamps.contains(lampInfo)) {
            knownLamps.add(0, lampInfo);
        } else if (knownLamps != null && knownLamps.contains(lampInfo)) {
            knownLamps.remove(lampInfo);
            knownLamps.add(0, lampInfo);
        }
        if (nearbyLamps.contains(lampInfo)) {
            nearbyLamps.remove(lampInfo);
        }
        // Persisted at once so the new order survives a restart of the app.
        writeKnownLampListsToSharedPrefernces();
        changeState(AppState.CONNECTED);
        notifyKnownLamps();
    }

    @Override
    public void onActiveLampDisconnected(LampInfo lampInfo) {
        Log.e(TAG, "lamp" + lampInfo.name + " disconnected");
        // The lamp stays in knownLamps, so the scan restart triggered by SEARCHING can
        // auto-connect it again when it reappears.
        currentLamp = null;
        changeState(AppState.SEARCHING);
    }

    /**
     * Instead of onCreate
     */
    @AfterInject
    public void init() {
        // Must exist before the first changeState, which posts to it on entering SEARCHING.
        mHandler = new Handler(Looper.getMainLooper());
        knownLampsDb = new PreferenceDb(context);
        Log.d(TAG, "Service Started!");

        // Lists must exist before any callback arrives; the first scan restart replaces knownLamps
        // with the stored list.
        knownLamps = Collections.synchronizedList(new ArrayList<LampInfo>());

        nearbyLamps = new ArrayList<LampInfo>();
        reachableLamps = new ArrayList<LampInfo>();

        // Bind the ConnectionService service
        Intent conServiceIntent = new Intent(context, ConnectionService.class);
        context.bindService(conServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

        changeState(AppState.SEARCHING);

        // Not bound yet, so this always yields false and sets BLUETOOTH_DISABLED.
        isBluetoothEnabled();
        if (isLocationServiceEnabled()) {
            hasLocationServicePermission();
        }

    }




    public boolean hasActiveLamp() {
        return currentLamp != null;
    }

    /**
     * Reports false while not bound, and sets BLUETOOTH_DISABLED as a side effect whenever it
     * fails.
     */
    private boolean isBluetoothEnabled() {
        boolean bluetoothEnabled = (mConnectionService != null && mConnectionService.isBluetoothEnabled());
        if (!bluetoothEnabled) {
            changeState(AppState.BLUETOOTH_DISABLED);
        }
        return bluetoothEnabled;
    }

    /**
     * Any exception from the provider query counts as disabled. A failed check also sets
     * LOCATIONSERVICES_DISABLED, even for callers that only ask.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled) {
            changeState(AppState.LOCATIONSERVICES_DISABLED);
        }
        return gps_enabled;
    }

    private boolean hasLocationServicePermission() {
        boolean hasPermission = checkPermission(context);
        if (!hasPermission) {
            changeState(AppState.LOCATIONSERVICES_PERMISSION_MISSING);
        }
        return hasPermission;
    }

    /**
     * Both fine and coarse location must be granted; either one alone counts as missing.
     */
    static public boolean checkPermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fills the known lamp list with values from the shared preferences
     */
    private void loadKnownLampsFromDB() {
        // Replaces the list object rather than filling it; the key matches
        // writeKnownLampListsToSharedPrefernces.
        knownLamps = knownLampsDb.getListObject("knownLampListas", LampInfo.class);
        Log.d(TAG, "Loaded known lamps from DB - size is: " + knownLamps.size());
    }

    private void clearLamps() {
        loadKnownLampsFromDB();
        reachableLamps.clear();
        nearbyLamps.clear();
    }

    /**
     * Clearing first lets the fresh scan report every lamp in range again through
     * onLampDiscovered. When not bound, only the lists are cleared.
     */
    private void restartBluetoothScanning(boolean shouldClear) {
        Log.e(TAG, "Scanning started with clear: " + shouldClear);
        if (shouldClear) {
            clearLamps();
        }
        if (bound) {
            mConnectionService.scanLeDevice(true);
        }
    }

    private void stop() {
        mConnectionService.scanLeDevice(false);
        Log.v(TAG, "Scanning stopped!");
    }

    /**
     * Writes only while currentLamp is set; the lamp object itself comes from the
     * ConnectionService.
     */
    public void setBrightness(int warm, int cold) {
        Lamp lamp = mConnectionService.getActiveLamp();
        Log.v(TAG, "Setting Brightness");
        if (currentLamp != null) {
            Log.v(TAG, "Writing new value added " + warm + ", " + cold);
            lamp.setBrightness(warm, cold);
        }
    }

    /**
     * Same gate as setBrightness, but calls the fetching variant on the lamp.
     */
    public void setBrightnessWithFetch(int warm, int cold) {
        Lamp lamp = mConnectionService.getActiveLamp();
        Log.v(TAG, "Setting Brightness");
        if (currentLamp != null) {
            Log.v(TAG, "Writing new value added " + warm + ", " + cold);
            lamp.setBrightnessWithFetch(warm, cold);
        }
    }

    /**
     * Relies on index 0 being the connected lamp. Removing and saving it keeps the next scan from
     * auto-connecting it again.
     */
    private void disconnectActiveLamp() {
        currentLamp = null;
        knownLamps.remove(0);
        writeKnownLampListsToSharedPrefernces();
        mConnectionService.getActiveLamp().closeConnection();
        changeState(AppState.SEARCHING);

        Log.d("disconnect", "should disconnect lamp");
    }

    /**
     * Position indexes nearbyLamps in its current order, the same order getNearbyLamps copies. The
     * call is ignored while a connection is pending, and an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void selectedNearbyLamp(int position) {
        if (lampToConnect == null) {
            LampInfo selectedLamp = nearbyLamps.get(position);
            lampToConnect = selectedLamp;
            mConnectionService.connectLamp(selectedLamp);
        }
    }

    /**
     * Selecting the lamp that is already active does nothing; any other known lamp is connected.
     */
    public void selectedKnownLamp(int position) {
        if (lampToConnect == null) {
            LampInfo selectedLamp = knownLamps.get(position);

            if (!hasActiveLamp() || !(getActiveLamp().lampInfo.equals(selectedLamp))) {
                lampToConnect = selectedLamp;
                mConnectionService.connectLamp(selectedLamp);
            }
        }
    }

    public void longPressedKnownLamp(int position) {
        // Position 0 is the connected lamp while one is connected, so a long press there
        // disconnects it; any other entry is moved from known to nearby.
        if (position == 0 && hasActiveLamp()) {
            disconnectActiveLamp();
        } else {
            nearbyLamps.add(knownLamps.remove(position));
            writeKnownLampListsToSharedPrefernces();
        }
    }

    /**
     * Only knownLamps is persisted; reachable and nearby lamps are rebuilt by scanning.
     */
    public void writeKnownLampListsToSharedPrefernces() {
        if (knownLamps != null && knownLampsDb != null) {
            if (!saveAlreadyInProgress) {
                saveAlreadyInProgress = true;
                knownLampsDb.putListObject("knownLampListas", knownLamps);
                saveAlreadyInProgress = false;
            }
        } else {
            Log.d(TAG, "Attempt to write to knownLampsDb - but is not initialized");
        }
    }

    public LampConfiguration getCustom1() {
        return custom1;
    }

    /**
     * Each preset setter persists immediately through savePresets.
     */
    public void setCustom1(LampConfiguration custom1) {
        this.custom1 = custom1;
        savePresets();
    }

    public LampConfiguration getCustom2() {
        return custom2;
    }

    public void setCustom2(LampConfiguration custom2) {
        this.custom2 = custom2;
        savePresets();
    }

    /**
     * Each value uses its own keys and edit. A preset set back to null or an age of 0 leaves the
     * stored value in place. The dynamic configuration is stored by name only, and loadPresets
     * matches it against Presets.
     */
    private void savePresets() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (custom1 != null) {
            prefs.edit().putString("c1name", custom1.getName()).putInt("c1warm", custom1.getWarm()).putInt("c1cold", custom1.getCold()).apply();
        }
        if (custom2 != null) {
            prefs.edit().putString("c2name", custom2.getName()).putInt("c2warm", custom2.getWarm()).putInt("c2cold", custom2.getCold()).apply();
        }
        if (age > 0) {
            prefs.edit().putInt("age", age).apply();
        }
        if (dynamicConfiguration != null) {
            prefs.edit().putString("dynamic", dynamicConfiguration.getName()).apply();
        }
    }

    public int getAge() {
        return this.age;
    }

    /**
     * With a lamp connected, auto-brightness is resent with the current dynamic configuration and
     * the new age.
     */
    public void setAge(int age) {
        this.age = age;
        savePresets();
        if (hasActiveLamp()) {
            this.mConnectionService.getActiveLamp().setAutoBrightness(true, getDynamicConfiguration(), age);
        }
    }

    public LampConfiguration getDynamicConfiguration() {
        return this.dynamicConfiguration;
    }

    /**
     * Same as setAge, but resends with the new configuration and the stored age.
     */
    public void setDynamicConfiguration(LampConfiguration dynamicConfiguration) {
        this.dynamicConfiguration = dynamicConfiguration;
        savePresets();
        if (hasActiveLamp()) {
            this.mConnectionService.getActiveLamp().setAutoBrightness(true, dynamicConfiguration, this.age);
        }
    }

    /**
     * Exposes the list of lamps that are discoverable but are currently *not* inside the knownLamps
     * data store.
     * <p>
     * Unlike {@link #knownLamps},
     * this list is volatile and should be treated accordingly.
     */
    public List<LampInfo> getNearbyLamps() {
        // Returns a read-only copy, so callers see a snapshot that later discoveries do not
        // change.
        return Collections.unmodifiableList(new ArrayList<>(nearbyLamps));
    }

    public List<LampInfo> getKnownLamps() {
        return  Collections.unmodifiableList(new ArrayList<>(knownLamps));
    }

    public List<LampInfo> getReachableLamps() {
        return Collections.unmodifiableList(new ArrayList<>(reachableLamps));
    }


    /**
     * Checks run in order. No lamp gives SEARCHING. Location off gives LOCATIONSERVICES_DISABLED.
     * A state other than CONNECTED gives SEARCHING. Otherwise CONNECTED is rebroadcast explicitly,
     * since changeState ignores repeats.
     */
    public void checkState() {
        if (!hasActiveLamp()) {
            changeState(AppState.SEARCHING);
        }
        else if (!isLocationServiceEnabled()) {
            changeState(AppState.LOCATIONSERVICES_DISABLED);
        }
        else if (!currentState.equals(AppState.CONNECTED)) {
            changeState(AppState.SEARCHING);
        }
        else {
            notifyUpdateLayout(currentState);
        }
    }

    /**
     * Fresh lists are installed; the scan restart follows only if the state was not already
     * SEARCHING.
     */
    public void needsSearchingState() {
        reachableLamps = new ArrayList<>();
        nearbyLamps = new ArrayList<>();
        changeState(AppState.SEARCHING);
    }

    /**
     * Only SEARCHING schedules a scan restart, so switching to CONNECTED here starts none.
     */
    public void needsSearchingAbortedState() {
        changeState(AppState.CONNECTED);
    }



    /**
     * Membership, like every list lookup here, relies on LampInfo.equals.
     */
    public boolean isLampReachable(LampInfo lampInfo) {
        return (getReachableLamps() != null && getReachableLamps().contains(lampInfo));
    }

    public Lamp getActiveLamp() {
        return this.mConnectionService.getActiveLamp();
    }

    /**
     * Null while no connection is pending.
     */
    @Nullable
    public LampInfo getLampToConnect() {
        return this.lampToConnect;
    }


    private void notifyKnownLamps()
    {
        Intent intent = new Intent(KNOWN_LAMPS_INTENT);
        broadcastLocal(intent);
    }

    private void notifyUpdateLayout(AppState newState)
    {
        Intent intent = new Intent(UPDATE_LAYOUT_INTENT);
        // An enum is Serializable, so this uses the Serializable overload that
        // resolveAppStateFromIntent casts back.
        intent.putExtra(APP_STATE_ARG, newState);
        broadcastLocal(intent);
    }

    private void notifyAutoConnecting()
    {
        Intent intent = new Intent(AUTO_CONNECT_INTENT);
        broadcastLocal(intent);
    }

    private void notifyNearbyLampAdded()
    {
        Intent intent = new Intent(NEARBY_LAMP_ADDED_INTENT);
        broadcastLocal(intent);
    }

    /**
     * Delivered only to receivers registered with LocalBroadcastManager in this app's process.
     */
    private void broadcastLocal(Intent intent)
    {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Resolves the current {@link AppState} corresponding to a {@link #UPDATE_LAYOUT_INTENT}.
     *
     * @param intent the broadcast intent
     * @return the {@link AppState} or {@code null} if it could not be resolved
     */
    @Nullable
    public static AppState resolveAppStateFromIntent(@NonNull Intent intent)
    {
        // Null when the intent carries no state extra.
        return (AppState) intent.getSerializableExtra(APP_STATE_ARG);
    }


    /**
     * A stored name gates each custom preset; a stored name with missing levels falls back to 50
     * warm and 50 cold.
     */
    private void loadPresets() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getString("c1name", null) != null) {
            LampConfiguration c1 = new LampConfiguration();
            c1.setName(prefs.getString("c1name", null));
            c1.setWarm(prefs.getInt("c1warm", 50));
            c1.setCold(prefs.getInt("c1cold", 50));
            this.custom1 = c1;
        }

        if (prefs.getString("c2name", null) != null) {
            LampConfiguration c2 = new LampConfiguration();
            c2.setName(prefs.getString("c2name", null));
            c2.setWarm(prefs.getInt("c2warm", 50));
            c2.setCold(prefs.getInt("c2cold", 50));
            this.custom2 = c2;
        }

        if (prefs.getInt("age", 0) > 0) {
            this.age = prefs.getInt("age", 0);
        }

        // Matched by name against Presets. With no match the field stays unchanged; with several
        // matches the last one wins.
        if (prefs.getString("dynamic", null) != null) {
            String dynName = prefs.getString("dynamic", null);
            List<LampConfiguration> availablePresets = Presets.getAvailablePresets(context);
            for (LampConfiguration c : availablePresets) {
                if (c.getName().equals(dynName)) {
                    this.dynamicConfiguration = c;
                }
            }
        }
    }

    /**
     * Repeating the current state does nothing: no broadcast and no new scan.
     */
    private void changeState(AppState newState) {
        if (!newState.equals(currentState)) {
            currentState = newState;
            notifyUpdateLayout(newState);


            // The restart runs 300 ms later and clears reachable and nearby lamps before scanning
            // again.
            if (newState.equals(AppState.SEARCHING)) {
                // restart the scan on the main looper after a short delay
                mHandler.postDelayed(() -> restartBluetoothScanning(true), 300);
            }

        }
    }

    public AppState getCurrentState() {
        return this.currentState;
    }
}
