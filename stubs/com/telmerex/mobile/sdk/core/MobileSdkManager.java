// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.telmerex.mobile.sdk.aidl.IHceExchange;
import com.telmerex.mobile.sdk.aidl.IHceStatusCallback;
import com.telmerex.mobile.sdk.api.BackendException;
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager;
import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.listener.*;
import com.telmerex.mobile.sdk.api.types.*;
import com.telmerex.mobile.sdk.backend.SdkBackend;
import com.telmerex.mobile.sdk.config.DevicePlatform;
import com.telmerex.mobile.sdk.connection.ConnectionContext;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.exception.LcServiceException;
import com.telmerex.mobile.sdk.lc.state.LcState;
import com.telmerex.mobile.sdk.lc.state.ReaderProtocol;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.protocol.FileRecord;
import com.telmerex.mobile.sdk.protocol.FileRequest;
import com.telmerex.mobile.sdk.protocol.RequestOptions;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange;
import com.telmerex.mobile.sdk.settings.NotificationParameters;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The SDK manager. Backend calls go through SdkBackend to its in-process BackendEngine, in the
 * calling thread; their results come back through the SdkContext. Listener callbacks are posted
 * to the main looper. Neon files are live objects: the request definitions of the backend's
 * catalogue and the files deployed to this device.
 * <p>
 * Readers: while NFC_HCE is active the manager is bound to NfcHceExchange with its status
 * callback. Reader message format, one message per segment payload: first byte 0x01 = read the
 * active file (answered with its file id); 0x02 = password request, the rest being its data
 * (answered with the password given to sendPasswordToReader); anything else gets an empty answer.
 */
public class MobileSdkManager implements TelmerexMobileSdkManager {
    public static final String VERSION = "telmerex-sdk-replacement 1.0";
    public static final byte READ_ACTIVE_FILE = 0x01;
    public static final byte PASSWORD_REQUEST = 0x02;
    private static final String TAG = "TelmerexSdk";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SdkContext sdkContext;
    private final List<BackendEventListener> backendListeners = new CopyOnWriteArrayList<>();
    private final List<SdkEventListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<ReaderEventListener> readerListeners = new CopyOnWriteArrayList<>();
    private final List<NeonFileEventListener> fileListeners = new CopyOnWriteArrayList<>();
    private final List<LcMessageEventListener> lcMessageListeners = new CopyOnWriteArrayList<>();
    private final List<NeonFile> definitions = new ArrayList<>();
    private final List<NeonFile> deployed = new ArrayList<>();
    private final Set<RfInterface> activeInterfaces = Collections.synchronizedSet(EnumSet.noneOf(RfInterface.class));
    private SdkBackend backend;
    private boolean started;
    private long appId;
    private boolean projectAddressing;
    private boolean certificatePinning = true;
    private BroadcastReceiver adapterReceiver;
    private ConnectionContext hceSession;
    private ServiceConnection hceConnection;
    private volatile IHceExchange hceExchange;

    private final IHceStatusCallback.Stub hceCallback = new IHceStatusCallback.Stub() {
        @Override
        public void onSessionStart(long counter, byte keyIndex, byte[] sessionData) {
            readerSessionStarted(counter, keyIndex);
        }

        @Override
        public void onSegment(long counter, byte keyId, String sessionId, byte[] data) {
            readerSegment(data);
        }

        @Override
        public void onDeactivated(int reason) {
            readerSessionEnded();
        }

        @Override
        public void disable() {
            hceExchange = null;
        }
    };

    MobileSdkManager(Context context) {
        this.context = context;
        sdkContext = new SdkContext(new NotificationParameters(DevicePlatform.ANDROID, context.getPackageName(),
                Build.MODEL, Build.VERSION.RELEASE, "", VERSION));
    }

    Context getContext() {
        return context;
    }

    /**
     * The callers pass app id, backend user, backend password and backend URL.
     */
    @Override
    public synchronized void start(long appId, String user, String password, String serverUrl) throws SdkException {
        if (user == null || password == null || serverUrl == null) {
            throw error(ErrorCode.INVALID_CONFIGURATION);
        }
        SdkBackend newBackend = new SdkBackend();
        try {
            newBackend.setContext(sdkContext);
            newBackend.init(serverUrl);
            newBackend.setCertificateCheck(certificatePinning, new Certificate[0]);
            newBackend.setAccountId(Long.toString(appId));
            newBackend.setClientId(user);
            newBackend.setClientKey(password);
        } catch (BackendException ex) {
            throw new SdkException(failed(ex));
        }
        if (started && this.appId != appId) {
            forgetRegistration();
        }
        backend = newBackend;
        this.appId = appId;
        started = true;
        watchAdapters();
    }

    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public synchronized boolean isLcProjectAddressingModeActive() throws SdkException {
        requireStarted();
        return projectAddressing;
    }

    @Override
    public synchronized void setLcProjectAddressingModeActive(boolean active) throws SdkException {
        requireStarted();
        projectAddressing = active;
    }

    @Override
    public synchronized void setCertificatePinningActive(boolean active) throws SdkException {
        certificatePinning = active;
        try {
            if (backend != null) {
                backend.setCertificateCheck(active, new Certificate[0]);
            }
        } catch (BackendException ex) {
            throw new SdkException(failed(ex));
        }
    }

    @Override
    public synchronized boolean isCertificatePinningActive() {
        return certificatePinning;
    }

    @Override
    public void setPushToken(String pushToken, PushType pushType) throws SdkException {
        if (pushToken == null || pushType == null) {
            throw error(ErrorCode.INVALID_ARGUMENT);
        }
        setPush(pushToken, pushType);
    }

    private void setPush(String pushToken, PushType pushType) {
        sdkContext.getNotificationParameters().setPush(com.telmerex.mobile.sdk.config.PushType.valueOf(pushType.name()), pushToken);
    }

    // ---- listeners ----

    @Override
    public void registerForBackendEvents(BackendEventListener listener) throws SdkException {
        add(backendListeners, listener);
    }

    @Override
    public void unregisterForBackendEvents(BackendEventListener listener) {
        backendListeners.remove(listener);
    }

    @Override
    public void registerForSdkEvents(SdkEventListener listener) throws SdkException {
        add(sdkListeners, listener);
    }

    @Override
    public void unregisterForSdkEvents(SdkEventListener listener) {
        sdkListeners.remove(listener);
    }

    @Override
    public void registerForReaderEvents(ReaderEventListener listener) throws SdkException {
        add(readerListeners, listener);
    }

    @Override
    public void unregisterForReaderEvents(ReaderEventListener listener) {
        readerListeners.remove(listener);
    }

    @Override
    public void registerForNeonFileEvents(NeonFileEventListener listener) throws SdkException {
        add(fileListeners, listener);
    }

    @Override
    public void unregisterForNeonFileEvents(NeonFileEventListener listener) {
        fileListeners.remove(listener);
    }

    @Override
    public void registerForLcMessageEvents(LcMessageEventListener listener) throws SdkException {
        add(lcMessageListeners, listener);
    }

    @Override
    public void unregisterForLcMessageEvents(LcMessageEventListener listener) {
        lcMessageListeners.remove(listener);
    }

    @Override
    public void unregisterAnyEvents(BaseEventListener listener) {
        for (List<?> listeners : List.of(backendListeners, sdkListeners, readerListeners, fileListeners, lcMessageListeners)) {
            listeners.remove(listener);
        }
    }

    private <L> void add(List<L> listeners, L listener) throws SdkException {
        if (listener == null) {
            throw error(ErrorCode.INVALID_ARGUMENT);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Delivers an event to the listeners of one kind on the main looper.
     */
    private <L> void fire(List<L> listeners, Consumer<L> event) {
        main.post(() -> listeners.forEach(event));
    }

    // ---- backend registration and synchronisation ----

    @Override
    public void initiateRegistrationWithBackend(String userId, LcConfirmationMethod method) {
        initiateRegistrationWithBackend(userId, method, null, null);
    }

    @Override
    public synchronized void initiateRegistrationWithBackend(String userId, LcConfirmationMethod method,
                                                             String pushToken, PushType pushType) {
        SdkStatus status;
        if (!started) {
            status = failed(ErrorCode.NOT_STARTED);
        } else if (userId == null || userId.isEmpty() || method == null) {
            status = failed(ErrorCode.INVALID_ARGUMENT);
        } else {
            if (pushToken != null && pushType != null) {
                setPush(pushToken, pushType);
            }
            status = registerDevice(new RequestOptions(userId, method.name(), null));
        }
        fire(backendListeners, l -> l.backendRegistrationInitializedEvent(status));
    }

    @Override
    public synchronized void registerWithBackend(String token) {
        SdkStatus status;
        if (!started) {
            status = failed(ErrorCode.NOT_STARTED);
        } else if (token == null || token.trim().isEmpty()) {
            status = failed(ErrorCode.INVALID_TOKEN);
        } else {
            status = registerDevice(new RequestOptions(null, null, token.trim()));
            if (status.isSuccess()) {
                sdkContext.takeRequests(); // requests of an earlier registration are void
                applySynced();
            }
        }
        fire(backendListeners, l -> l.backendRegistrationFinishedEvent(status));
    }

    private SdkStatus registerDevice(RequestOptions options) {
        NotificationParameters parameters = sdkContext.getNotificationParameters();
        return call(() -> backend.registerDevice(parameters.getPollingInterval(), parameters.getPackageName(),
                parameters.getPushType(), parameters.getPushToken(), null, options));
    }

    @Override
    public synchronized void unregisterWithBackend() {
        SdkStatus status = registeredStatus();
        if (status.isSuccess()) {
            status = call(() -> backend.deregisterDevice());
            forgetRegistration();
        }
        SdkStatus result = status;
        fire(backendListeners, l -> l.backendUnregisteredEvent(result));
    }

    @Override
    public synchronized boolean isRegisteredToBackend() {
        return started && sdkContext.getSessionId() != null;
    }

    /**
     * A device the backend does not know (any more) fails with reason code 49001.
     */
    @Override
    public synchronized void synchronizeWithBackend() {
        fire(backendListeners, BackendEventListener::backendSynchronizeStartEvent);
        SdkStatus status = registeredStatus();
        if (status.isSuccess()) {
            status = call(() -> backend.synchronize(true));
            if (status.isSuccess()) {
                applySynced();
            } else if (status.getReason().getErrorCode() == ErrorCode.NOT_REGISTERED.getCode()) {
                forgetRegistration();
            }
        }
        SdkStatus result = status;
        fire(backendListeners, l -> l.backendSynchronizeDoneEvent(result));
    }

    private SdkStatus registeredStatus() {
        return !started ? failed(ErrorCode.NOT_STARTED)
                : sdkContext.getSessionId() == null ? failed(ErrorCode.NOT_REGISTERED) : SdkStatus.success();
    }

    /**
     * Takes over what the backend delivered: every definition is AVAILABLE again (its request is
     * answered); new deployed files are added and files the backend dropped are REMOVED, each
     * with a backendNeonFileChangedEvent.
     */
    private void applySynced() {
        List<NeonFile> newDefinitions = new ArrayList<>();
        for (FileRecord record : sdkContext.getCatalogue()) {
            NeonFile file = known(definitions, toNeonFile(record, NeonFileState.AVAILABLE));
            file.setFileState(NeonFileState.AVAILABLE);
            newDefinitions.add(file);
        }
        definitions.clear();
        definitions.addAll(newDefinitions);

        List<NeonFile> nowDeployed = new ArrayList<>();
        List<NeonFile> changed = new ArrayList<>();
        for (FileRecord record : sdkContext.getFiles()) {
            NeonFile file = known(deployed, toNeonFile(record, NeonFileState.DEPLOYED));
            if (!deployed.contains(file)) {
                changed.add(file);
            }
            nowDeployed.add(file);
        }
        for (NeonFile file : deployed) {
            if (!nowDeployed.contains(file)) {
                file.setFileState(NeonFileState.REMOVED);
                file.setActivated(false);
                changed.add(file);
            }
        }
        deployed.clear();
        deployed.addAll(nowDeployed);
        for (NeonFile file : changed) {
            fire(fileListeners, l -> l.backendNeonFileChangedEvent(file));
        }
    }

    private static NeonFile known(List<NeonFile> files, NeonFile file) {
        int index = files.indexOf(file);
        return index < 0 ? file : files.get(index);
    }

    private NeonFile toNeonFile(FileRecord record, NeonFileState state) {
        return new NeonFile(record.fileId(), record.definitionName(), record.projectId(), state,
                record.displayName(), record.description(), record.metaData(), activeInterfaces);
    }

    private void forgetRegistration() {
        sdkContext.setSessionId(null);
        sdkContext.takeRequests();
        definitions.clear();
        deployed.clear();
    }

    // ---- neon files ----

    @Override
    public synchronized List<NeonFile> getAllNeonFiles() throws SdkException {
        requireStarted();
        List<NeonFile> all = new ArrayList<>(definitions);
        all.addAll(deployed);
        return all;
    }

    @Override
    public synchronized List<NeonFile> getAllNeonFilesWithState(NeonFileState state) throws SdkException {
        List<NeonFile> matching = getAllNeonFiles();
        matching.removeIf(file -> file.getFileState() != state);
        return matching;
    }

    @Override
    public void requestAddNeonFile(NeonFile neonFile) {
        requestAddNeonFile(neonFile, new ArrayList<>());
    }

    /**
     * Queues the request for the next synchronisation, in which the backend deploys a new file.
     */
    @Override
    public synchronized void requestAddNeonFile(NeonFile neonFile, List<NeonFileParameter> parameters) {
        SdkStatus status = registeredStatus();
        NeonFile definition = definitions.contains(neonFile) ? known(definitions, neonFile) : null;
        if (!status.isSuccess()) {
            // not started or not registered
        } else if (definition == null) {
            status = failed(ErrorCode.UNKNOWN_FILE_DEFINITION);
        } else if (definition.getFileState() != NeonFileState.AVAILABLE && definition.getFileState() != NeonFileState.REJECTED) {
            status = failed(ErrorCode.FILE_NOT_AVAILABLE);
        } else {
            Map<String, String> values = new LinkedHashMap<>();
            for (NeonFileParameter parameter : parameters == null ? List.<NeonFileParameter>of() : parameters) {
                values.put(parameter.getId(), parameter.getValue());
            }
            sdkContext.queueRequest(new FileRequest(definition.getFileDefinitionName(), definition.getLcProjectId(), values, null));
            definition.setFileState(NeonFileState.REQUESTED);
        }
        SdkStatus result = status;
        fire(fileListeners, l -> l.backendRequestAddNeonFileDoneEvent(result));
    }

    /**
     * Queues the removal for the next synchronisation.
     */
    @Override
    public synchronized void requestRemoveNeonFile(NeonFile neonFile) {
        SdkStatus status = registeredStatus();
        if (status.isSuccess() && !deployed.contains(neonFile)) {
            status = failed(ErrorCode.UNKNOWN_FILE);
        } else if (status.isSuccess()) {
            sdkContext.queueRequest(new FileRequest(null, neonFile.getLcProjectId(), Map.of(), neonFile.getFileId()));
        }
        SdkStatus result = status;
        fire(fileListeners, l -> l.backendRequestRemoveNeonFileDoneEvent(result));
    }

    @Override
    public synchronized void setNeonFileActive(NeonFile neonFile, boolean active) throws SdkException {
        deployedFile(neonFile).setActivated(active);
    }

    /**
     * One default per project (LC_PROJECT_DEFAULT) or per app (MOBILE_APP_DEFAULT).
     */
    @Override
    public synchronized void setNeonFileDefaultActive(NeonFile neonFile, NeonFileDefaultMode mode, boolean active)
            throws SdkException {
        NeonFile file = deployedFile(neonFile);
        if (mode == null) {
            throw error(ErrorCode.INVALID_ARGUMENT);
        }
        for (NeonFile other : deployed) {
            if (active && (mode == NeonFileDefaultMode.MOBILE_APP_DEFAULT || other.getLcProjectId() == file.getLcProjectId())) {
                other.setDefault(mode, false);
            }
        }
        file.setDefault(mode, active);
    }

    @Override
    public synchronized boolean isNeonFileDefaultActive(NeonFile neonFile, NeonFileDefaultMode mode) throws SdkException {
        NeonFile file = deployedFile(neonFile);
        return mode == NeonFileDefaultMode.LC_PROJECT_DEFAULT ? file.isLcProjectDefault() : file.isMobileAppDefault();
    }

    private NeonFile deployedFile(NeonFile neonFile) throws SdkException {
        requireStarted();
        if (!deployed.contains(neonFile)) {
            throw error(ErrorCode.UNKNOWN_FILE);
        }
        return known(deployed, neonFile);
    }

    // ---- RF interfaces ----

    /**
     * HCE needs the HCE feature or an NFC adapter; BLE needs a Bluetooth adapter and the BLE feature.
     */
    @Override
    public boolean isRfInterfaceHardwareSupported(RfInterface rfInterface) throws SdkException {
        PackageManager packageManager = context.getPackageManager();
        if (requireInterface(rfInterface) == RfInterface.NFC_HCE) {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION) || nfc() != null;
        }
        return bluetooth() != null && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isRfInterfaceHardwareEnabled(RfInterface rfInterface) throws SdkException {
        try {
            if (requireInterface(rfInterface) == RfInterface.NFC_HCE) {
                NfcAdapter adapter = nfc();
                return adapter != null && adapter.isEnabled();
            }
            BluetoothAdapter adapter = bluetooth();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException ex) {
            return false;
        }
    }

    @Override
    public synchronized boolean isRfInterfaceActive(RfInterface rfInterface) throws SdkException {
        return activeInterfaces.contains(requireInterface(rfInterface));
    }

    /**
     * Activating needs a supported, enabled radio. An active NFC_HCE keeps NfcHceExchange bound.
     */
    @Override
    public synchronized void setRfInterfaceActive(RfInterface rfInterface, boolean active) throws SdkException {
        requireStarted();
        requireInterface(rfInterface);
        long id = appId;
        AddressingMode mode = addressingMode();
        if (active) {
            if (!isRfInterfaceHardwareSupported(rfInterface) || !isRfInterfaceHardwareEnabled(rfInterface)) {
                throw error(ErrorCode.INTERFACE_NOT_AVAILABLE);
            }
            if (activeInterfaces.add(rfInterface) && rfInterface == RfInterface.NFC_HCE) {
                bindHceExchange();
            }
            fire(sdkListeners, l -> l.rfInterfaceActivatedEvent(id, mode, rfInterface));
        } else {
            if (activeInterfaces.remove(rfInterface) && rfInterface == RfInterface.NFC_HCE) {
                unbindHceExchange();
            }
            fire(sdkListeners, l -> l.rfInterfaceDeactivatedEvent(id, mode, rfInterface));
        }
    }

    private NfcAdapter nfc() {
        try {
            return NfcAdapter.getDefaultAdapter(context);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private BluetoothAdapter bluetooth() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Radio switches become rfInterfaceChangeEvents.
     */
    private void watchAdapters() {
        if (adapterReceiver != null) {
            return;
        }
        adapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                boolean nfcEvent = NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction());
                int state = intent.getIntExtra(nfcEvent ? NfcAdapter.EXTRA_ADAPTER_STATE : BluetoothAdapter.EXTRA_STATE, -1);
                // NfcAdapter and BluetoothAdapter share the values of STATE_ON and STATE_OFF.
                RfInterfaceState rfState = state == NfcAdapter.STATE_ON ? RfInterfaceState.HARDWARE_ENABLED
                        : state == NfcAdapter.STATE_OFF ? RfInterfaceState.HARDWARE_DISABLED : null;
                List<RfInterface> interfaces = nfcEvent ? List.of(RfInterface.NFC_HCE)
                        : List.of(RfInterface.BLE_PERIPHERAL, RfInterface.BLE_CENTRAL);
                for (RfInterface rfInterface : rfState == null ? List.<RfInterface>of() : interfaces) {
                    fire(sdkListeners, l -> l.rfInterfaceChangeEvent(rfInterface, rfState));
                }
            }
        };
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(adapterReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(adapterReceiver, filter);
        }
    }

    // ---- readers (HCE) ----

    private void bindHceExchange() {
        try {
            hceSession = new ConnectionContext(ConnectionType.HCE);
        } catch (LcServiceException ex) {
            Log.e(TAG, "No HCE connection context", ex);
            return;
        }
        hceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    return; // nothing to talk to (a bind no service answered, e.g. under Robolectric)
                }
                IHceExchange exchange = IHceExchange.Stub.asInterface(binder);
                try {
                    exchange.registerStatusCallback(hceCallback);
                    hceExchange = exchange;
                } catch (RemoteException ex) {
                    Log.e(TAG, "HCE status callback not registered", ex);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                hceExchange = null;
            }
        };
        if (!context.bindService(new Intent(context, NfcHceExchange.class), hceConnection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "NfcHceExchange could not be bound");
        }
    }

    private void unbindHceExchange() {
        IHceExchange exchange = hceExchange;
        hceExchange = null;
        try {
            if (exchange != null) {
                exchange.unregisterStatusCallback(hceCallback);
            }
            if (hceConnection != null) {
                context.unbindService(hceConnection);
            }
        } catch (RemoteException | IllegalArgumentException ignore) {
        }
        hceConnection = null;
        if (hceSession != null) {
            hceSession.reset();
        }
    }

    private synchronized void readerSessionStarted(long counter, byte keyIndex) {
        ConnectionContext session = hceSession;
        if (session == null || !activeInterfaces.contains(RfInterface.NFC_HCE)) {
            return;
        }
        session.reset();
        session.setSessionId(UUID.randomUUID());
        session.setSequenceNumber(counter);
        session.setReaderProtocol(ReaderProtocol.HCE_SEGMENTS);
        session.touchActivity();
        session.updateLcState(LcState.eLC_State_file_selected);
        UUID reader = session.getSessionId();
        int readerType = keyIndex & 0xFF; // the reader's key index stands for its type
        long id = appId;
        AddressingMode mode = addressingMode();
        fire(readerListeners, l -> l.readerConnectEvent(id, mode, readerType, reader, RfInterface.NFC_HCE));
    }

    private synchronized void readerSegment(byte[] data) {
        ConnectionContext session = hceSession;
        byte[] message = new byte[0];
        if (session != null && session.getLcState() != LcState.eLC_State_ready) {
            session.touchActivity();
            try {
                session.enqueueDefaultMessage(data == null ? new byte[0] : data);
                message = session.pollDefaultMessage();
                Log.d(TAG, "Reader message " + session.getMessageHandler().next() + " of " + session.getSessionId());
            } catch (ConnectionException ex) {
                Log.w(TAG, "Reader message dropped", ex);
            }
        }
        NeonFile file = message.length > 0 && message[0] == READ_ACTIVE_FILE ? readableFile() : null;
        if (file != null) {
            fire(readerListeners, l -> l.readerReadNeonFileEvent(file, RfInterface.NFC_HCE));
            respond(file.getFileId());
        } else if (message.length > 0 && message[0] == PASSWORD_REQUEST) {
            byte[] request = message.length > 1 ? Arrays.copyOfRange(message, 1, message.length) : null;
            session.updateLcState(LcState.eLC_State_wait_password);
            session.setAnswerPending(true);
            fire(readerListeners, l -> l.readerPasswordRequestEvent(request, RfInterface.NFC_HCE));
        } else {
            respond(new byte[0]);
        }
    }

    private synchronized void readerSessionEnded() {
        ConnectionContext session = hceSession;
        if (session == null || session.getLcState() == LcState.eLC_State_ready) {
            return;
        }
        UUID reader = session.getSessionId();
        session.markFinished();
        session.reset();
        fire(readerListeners, l -> l.readerDisconnectEvent(reader, RfInterface.NFC_HCE));
    }

    /**
     * The file a reader reads: an activated one, else the project default, else the app default.
     */
    private NeonFile readableFile() {
        for (int pass = 0; pass < 3; pass++) {
            for (NeonFile file : deployed) {
                if (pass == 0 ? file.isActivated() : pass == 1 ? file.isLcProjectDefault() : file.isMobileAppDefault()) {
                    return file;
                }
            }
        }
        return null;
    }

    private void respond(byte[] data) {
        IHceExchange exchange = hceExchange;
        try {
            if (exchange != null) {
                exchange.sendResponse(data);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "HCE response not sent", ex);
        }
    }

    /**
     * Answers the reader's pending password request.
     */
    @Override
    public synchronized void sendPasswordToReader(byte[] password, RfInterface rfInterface) throws SdkException {
        requireStarted();
        ConnectionContext session = hceSession;
        if (requireInterface(rfInterface) != RfInterface.NFC_HCE || session == null || hceExchange == null
                || session.getLcState() != LcState.eLC_State_wait_password) {
            throw error(ErrorCode.NO_READER_REQUEST);
        }
        respond(password == null ? new byte[0] : password);
        session.setAnswerPending(false);
        session.updateLcState(LcState.eLC_State_file_selected);
    }

    // ---- not used by this project's callers ----

    @Override
    public void connectToReader(ReaderFoundReport reader, int timeout) {
        throw new UnsupportedOperationException("connectToReader");
    }

    @Override
    public void sendLcMessageToBackendMobileApp(byte[] message) {
        throw new UnsupportedOperationException("sendLcMessageToBackendMobileApp");
    }

    @Override
    public void sendLcMessageToBackendProject(byte[] message, NeonFile neonFile) {
        throw new UnsupportedOperationException("sendLcMessageToBackendProject");
    }

    @Override
    public SecurityCategory getCurrentSecurityCategory() {
        throw new UnsupportedOperationException("getCurrentSecurityCategory");
    }

    @Override
    public int getNumberOfLcMessagesToBackend() {
        throw new UnsupportedOperationException("getNumberOfLcMessagesToBackend");
    }

    @Override
    public void sendLcMessageToReader(byte[] message, LcMessageMode mode, RfInterface rfInterface) {
        throw new UnsupportedOperationException("sendLcMessageToReader");
    }

    @Override
    public void handlePushMessage(Object messageData) {
        throw new UnsupportedOperationException("handlePushMessage");
    }

    // ---- helpers ----

    private AddressingMode addressingMode() {
        return projectAddressing ? AddressingMode.LC_PROJECT : AddressingMode.MOBILE_APP;
    }

    private void requireStarted() throws SdkException {
        if (!started) {
            throw error(ErrorCode.NOT_STARTED);
        }
    }

    private static RfInterface requireInterface(RfInterface rfInterface) throws SdkException {
        if (rfInterface == null) {
            throw error(ErrorCode.INVALID_ARGUMENT);
        }
        return rfInterface;
    }

    private interface BackendCall {
        void run() throws BackendException;
    }

    private static SdkStatus call(BackendCall call) {
        try {
            call.run();
            return SdkStatus.success();
        } catch (BackendException ex) {
            return failed(ex);
        }
    }

    private static SdkStatus failed(ErrorCode code) {
        return new SdkStatus(StatusError.SDK_ERROR, new StatusReason(code.getCode(), code.getDescription()));
    }

    private static SdkStatus failed(BackendException ex) {
        return new SdkStatus(StatusError.BACKEND_ERROR,
                new StatusReason(ex.getError().getCode().getCode(), ex.getError().getMessage()));
    }

    private static SdkException error(ErrorCode code) {
        return new SdkException(failed(code));
    }
}
