/*
 * Reports the device's Bluetooth and NFC adapter state to React Native JavaScript, both on demand
 * and as change events. initialize fetches both adapters from system services and registers a
 * broadcast receiver for their state-change intents; invalidate unregisters it, so it relies on
 * initialize having run first. The promise methods read the stored adapters live, while the
 * receiver turns settled ON/OFF broadcasts into events carrying a "state" entry. A null adapter
 * field is reported as UNSUPPORTED.
 */
package co.qualezo.telmerex_utility.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;
import java.util.Objects;

public class BluetoothNfcModule extends ReactContextBaseJavaModule {

    /**
     * Serves both as the log tag and as the module name JavaScript looks the module up by, since
     * getName returns it.
     */
    private static final String TAG = "BluetoothNfcModule";

    /**
     * JavaScript must subscribe with these exact strings to receive the change events.
     */
    private static final String EVENT_BLUETOOTH_STATE_CHANGED = "EVENT_BLUETOOTH_STATE_CHANGED";
    private static final String EVENT_NFC_STATE_CHANGED = "EVENT_NFC_STATE_CHANGED";

    /**
     * Null until initialize runs, and stays null where the device has no such adapter; the state
     * getters read that as UNSUPPORTED.
     */
    private BluetoothAdapter bleAdapter;
    private NfcAdapter nfcAdapter;

    public BluetoothNfcModule(ReactApplicationContext reactContext) {
        super(reactContext);
        bleAdapter = null;
        nfcAdapter = null;
    }

    /**
     * A broadcast can arrive while no React instance is active, so the event is dropped with only
     * a log line instead of being emitted.
     */
    private void sendEvent(String eventName, WritableMap params) {
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        if (!reactApplicationContext.hasActiveReactInstance()) {
            Log.d(TAG, "react context not active, skipping sending event: " + eventName);
            return;
        }
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void initialize() {
        super.initialize();

        ReactApplicationContext reactApplicationContext = getReactApplicationContext();

        /* Retriving  Bluetooth and NFC Adapter */
        if (bleAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) reactApplicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
            // The null checks keep a repeated initialize call from replacing adapters that were
            // already fetched.
            bleAdapter = bluetoothManager.getAdapter();
        }

        if (nfcAdapter == null) {
            NfcManager nfcManager = (NfcManager) reactApplicationContext.getSystemService(Context.NFC_SERVICE);
            // getDefaultAdapter returns null on devices without NFC, which later yields
            // UNSUPPORTED.
            nfcAdapter = nfcManager.getDefaultAdapter();
        }

        /* Register broadcast receiver */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        // This registration must be balanced by the unregister in invalidate; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        reactApplicationContext.registerReceiver(bluetoothNfcBroadcastReceiver, intentFilter);
    }

    @Override
    public void invalidate() {
        getReactApplicationContext().unregisterReceiver(bluetoothNfcBroadcastReceiver);
        super.invalidate();
    }

    /**
     * Empty on purpose: the JavaScript event emitter calls these when subscribing and
     * unsubscribing, and events are emitted regardless of listener count.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getBluetoothState(Promise promise) {
        ConnectivityState result = getBluetoothState();

        // Resolves with the constant's name, for example "ENABLED", and never rejects.
        promise.resolve(result.name());
    }

    @ReactMethod
    public void getNfcState(Promise promise) {
        ConnectivityState result = getNfcState();

        promise.resolve(result.name());
    }

    /**
     * For Bluetooth, isEnabled is true only in the ON state, so an adapter that is turning on or
     * off reads as SWITCHED_OFF.
     */
    private ConnectivityState getBluetoothState() {
        if (bleAdapter == null) {
            return ConnectivityState.UNSUPPORTED;
        } else {
            return bleAdapter.isEnabled() ? ConnectivityState.ENABLED: ConnectivityState.SWITCHED_OFF;
        }
    }

    private ConnectivityState getNfcState() {
        if (nfcAdapter == null) {
            return ConnectivityState.UNSUPPORTED;
        } else {
            return nfcAdapter.isEnabled() ? ConnectivityState.ENABLED : ConnectivityState.SWITCHED_OFF;
        }
    }

    /**
     * Sent to JavaScript by name, so renaming a constant changes the strings the JavaScript side
     * sees.
     */
    enum ConnectivityState {
        UNSUPPORTED, SWITCHED_OFF, ENABLED
    }

    /**
     * Created with the module, so it exists before initialize registers it and after invalidate
     * unregisters it.
     */
    private final BroadcastReceiver bluetoothNfcBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (Objects.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaulting to STATE_OFF means an intent that lacks the extra is reported as
                // SWITCHED_OFF.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                Log.d(TAG, "Bluetooth state changed to: " + state);

                ConnectivityState connectivityState = getBluetoothState(state);
                // A null result is a transitional state and is not forwarded, so JavaScript only
                // sees settled changes.
                if (connectivityState != null) {
                    // The payload is a one-entry map, for example {"state": "SWITCHED_OFF"}.
                    WritableNativeMap params = Arguments.makeNativeMap(Collections.singletonMap("state", connectivityState.name()));
                    sendEvent(EVENT_BLUETOOTH_STATE_CHANGED, params);
                }
            } else if (Objects.equals(action, NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                final int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);

                Log.d(TAG, "NFC state changed to: " + state);

                ConnectivityState connectivityState = getNfcState(state);
                if (connectivityState != null) {
                    WritableNativeMap params = Arguments.makeNativeMap(Collections.singletonMap("state", connectivityState.name()));
                    sendEvent(EVENT_NFC_STATE_CHANGED, params);
                }
            }
        }
    };

    /**
     * Only STATE_ON and STATE_OFF map to a value; for example, switching Bluetooth on broadcasts
     * STATE_TURNING_ON (dropped as null) and then STATE_ON (emitted as ENABLED).
     */
    private ConnectivityState getBluetoothState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                return ConnectivityState.ENABLED;
            case BluetoothAdapter.STATE_OFF:
                return ConnectivityState.SWITCHED_OFF;
            default:
                return null;
        }
    }

    /**
     * Same mapping for NFC: the turning-on and turning-off states return null and produce no
     * event.
     */
    private ConnectivityState getNfcState(int state) {
        switch (state) {
            case NfcAdapter.STATE_ON:
                return ConnectivityState.ENABLED;
            case NfcAdapter.STATE_OFF:
                return ConnectivityState.SWITCHED_OFF;
            default:
                return null;
        }
    }
}
