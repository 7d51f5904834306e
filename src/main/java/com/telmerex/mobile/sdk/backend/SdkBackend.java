/*
 * Adapts the Backend interface onto a BackendEngine that carries the requests. init builds the
 * engine with six handlers and stores the endpoint. Each credential or certificate change then
 * calls reinitialize, which configures the engine only once the account id, client id and client
 * key are all non-null. Session-bound calls read a session id from the SdkContext and forward to
 * the engine, rethrowing SdkException and ConfigurationException as BackendException with the same
 * error. setContext has to run before init, because the handlers receive the context held at that
 * moment.
 */
package com.telmerex.mobile.sdk.backend;

import com.telmerex.mobile.sdk.api.Backend;
import com.telmerex.mobile.sdk.api.BackendException;
import com.telmerex.mobile.sdk.config.DevicePlatform;
import com.telmerex.mobile.sdk.config.PushType;
import com.telmerex.mobile.sdk.core.ErrorCode;
import com.telmerex.mobile.sdk.core.ErrorFactory;
import com.telmerex.mobile.sdk.core.SdkContext;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.engine.BackendEngine;
import com.telmerex.mobile.sdk.handler.CardHandler;
import com.telmerex.mobile.sdk.handler.DataHandler;
import com.telmerex.mobile.sdk.handler.KeyHandler;
import com.telmerex.mobile.sdk.handler.NotificationHandler;
import com.telmerex.mobile.sdk.handler.SessionHandler;
import com.telmerex.mobile.sdk.handler.TransportHandler;
import com.telmerex.mobile.sdk.model.RegistrationFilter;
import com.telmerex.mobile.sdk.model.SdkError;
import com.telmerex.mobile.sdk.model.StakeholderProfile;
import com.telmerex.mobile.sdk.protocol.ExtendedDataFilter;
import com.telmerex.mobile.sdk.protocol.LocationFilter;
import com.telmerex.mobile.sdk.protocol.MessagingType;
import com.telmerex.mobile.sdk.protocol.PlatformType;
import com.telmerex.mobile.sdk.protocol.RequestOptions;
import com.telmerex.mobile.sdk.settings.LocationExtendedData;
import com.telmerex.mobile.sdk.settings.NotificationParameters;
import com.telmerex.mobile.sdk.setup.ConfigurationException;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public class SdkBackend implements Backend {

    /**
     * The Context.
     */
    private SdkContext context;

    /**
     * The backend endpoint.
     */
    private String endpoint;

    /**
     * The Engine.
     */
    private BackendEngine engine;

    /**
     * The SessionHandler.
     */
    private SessionHandler sessionHandler;

    /**
     * The TransportHandler.
     */
    private TransportHandler transportHandler;

    /**
     * The DataHandler.
     */
    private DataHandler dataHandler;

    /**
     * The KeyHandler.
     */
    private KeyHandler keyHandler;

    /**
     * The CardHandler.
     */
    private CardHandler cardHandler;

    /**
     * The NotificationHandler.
     */
    private NotificationHandler notificationHandler;

    /**
     * The current SDK configured account id.
     */
    private String accountId = null;

    /**
     * The current client id.
     */
    private String clientId = null;

    /**
     * The current client key.
     */
    private String clientKey = null;

    /**
     * True if initialized.
     */
    private boolean initialized = false;

    /**
     * True if SSL-Certificate check is enabled.
     */
    private boolean checkCertificates = true;

    /**
     * Certificates used for the certificate check.
     */
    private Certificate[] certificates = new Certificate[0];

    /**
     * Handlers built by an earlier init keep the context they were given, while the session id
     * lookups in this class always read the field as it is now.
     */
    @Override
    public void setContext(SdkContext context) {
        this.context = context;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    /**
     * Like setClientId and setAccountId, this reconfigures the engine once all three credentials
     * are set, so a later change to any one of them is applied at once.
     */
    @Override
    public void setClientKey(String clientKey) throws BackendException {
        this.clientKey = clientKey;
        reinitialize();
    }

    @Override
    public void setClientId(String clientId) throws BackendException {
        this.clientId = clientId;
        reinitialize();
    }

    @Override
    public void init(String endpoint) throws BackendException {
        // Every call builds a fresh engine and handler set. Any failure to build them is reported
        // as GENERAL_ERROR.
        try {
            this.engine = new BackendEngine();
            this.sessionHandler = new SessionHandler(this.context);
            this.transportHandler = new TransportHandler(this.context);
            this.dataHandler = new DataHandler(this.context);
            this.keyHandler = new KeyHandler(this.context);
            this.cardHandler = new CardHandler(this.context);
            this.notificationHandler = new NotificationHandler(this.context);
            this.engine.addHandler(this.sessionHandler);
            this.engine.addHandler(this.transportHandler);
            this.engine.addHandler(this.dataHandler);
            this.engine.addHandler(this.keyHandler);
            this.engine.addHandler(this.cardHandler);
            this.engine.addHandler(this.notificationHandler);
            // The endpoint reaches the engine only through reinitialize, which runs below with the
            // credentials already set and again at each credential or certificate change.
            this.endpoint=endpoint;
        } catch (Exception ex) {
            SdkError error = ErrorFactory.create(ErrorCode.GENERAL_ERROR, "Error while init backend", ex);
            throw new BackendException(error);
        }
        // Called outside the try so that a configuration error keeps its own error instead of
        // being caught by the catch above and reported as GENERAL_ERROR.
        reinitialize();
    }

    @Override
    public void setAccountId(String accountId) throws BackendException {
        this.accountId = accountId;
        reinitialize();
    }

    /**
     * Only this call takes the location session id; every other session call uses getSessionId.
     */
    @Override
    public void selectLocation(String locationId) throws BackendException {
        try {
            String sessionId = this.context.getLocationSessionId();
            this.engine.selectLocation(sessionId, locationId);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    /**
     * Example: setAccountId("a") and then setClientId("c") leave initialized false and the engine
     * unconfigured. A following setClientKey("k") passes all three, with the current certificate
     * settings and endpoint, to configure. Setting any credential back to null only clears the
     * flag and does not reconfigure the engine.
     */
    private void reinitialize() throws BackendException {
        if (this.accountId == null || this.clientId == null || this.clientKey == null) {
            initialized = false;
        } else {
            try {
                this.engine.configure(this.accountId, this.clientId, this.clientKey, this.checkCertificates, this.certificates, this.endpoint);
            } catch (ConfigurationException ex) {
                // Here only the error is carried over, without the exception as cause, and the
                // initialized flag keeps whatever value it had before.
                throw new BackendException(ex.getError());
            }

            initialized = true;
        }
    }

    @Override
    public void setCertificateCheck(boolean checkCertificates, Certificate[] certChain) throws BackendException {
        this.checkCertificates = checkCertificates;
        // clone copies the array, so later changes to the caller's array do not alter the stored
        // list, though the Certificate objects are shared. A null chain throws
        // NullPointerException before any state is reinitialized, but after checkCertificates has
        // already changed.
        this.certificates = certChain.clone();

        // reinitialize with the new certificate configuration
        reinitialize();
    }

    @Override
    public void registerDevice(long pollingInterval, String packageName, PushType pushType,
                  String gcmId, RegistrationFilter locationFilter, RequestOptions requestOptions) throws BackendException {
        try {

            // The push token, platform, device model and OS, app and SDK versions come from the
            // context's stored parameters. Only the polling interval, package name, push type,
            // push id, filter and options come from the arguments.
            NotificationParameters notificationParameters = this.context.getNotificationParameters();
            MessagingType messagingType = toMessaging(pushType);
            PlatformType platform = toPlatform(notificationParameters.getPlatform());

            // No session id is passed here, unlike every other engine call in this class.
            this.engine.registerDevice(pollingInterval, packageName, messagingType, gcmId, locationFilter, requestOptions, notificationParameters.getPushToken(), platform, notificationParameters.getDeviceModel(), notificationParameters.getOsVersion(), notificationParameters.getAppVersion(), notificationParameters.getSdkVersion());
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void deregisterDevice() throws BackendException {
        try {
            String sessionId = this.context.getSessionId();
            this.engine.deregisterDevice(sessionId);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void synchronize(boolean updateCapabilities) throws BackendException {
        try {
            // Both SdkException and ConfigurationException can come out of this path, and both
            // become a BackendException that carries the cause.
            String sessionId = this.context.getSessionId();
            this.engine.synchronize(sessionId, updateCapabilities);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        } catch (ConfigurationException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void setLocationFilter(LocationFilter locationFilter) throws BackendException {
        try {
            final String sessionId = this.context.getSessionId();

            // A null extended filter marks a plain location filter. setExtendedLocationFilter
            // always passes a list, which is empty when no extended data is given.
            this.engine.setLocationFilter(sessionId, locationFilter, null);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void setExtendedLocationFilter(LocationFilter locationFilter,
                  List<LocationExtendedData> locationExtendedDataFilter) throws BackendException {
        try {
            // get the current session id for location service
            final String sessionId = this.context.getSessionId();

            // Each key and value pair is copied in order into the protocol type. A null list
            // throws NullPointerException here, which the SdkException catch does not handle.
            List<ExtendedDataFilter> locationExtendedDataFilterList = new ArrayList<>(locationExtendedDataFilter.size());
            for (LocationExtendedData filter : locationExtendedDataFilter) {
                locationExtendedDataFilterList.add(new ExtendedDataFilter(filter.getKey(), filter.getValue()));
            }

            this.engine.setLocationFilter(sessionId, locationFilter, locationExtendedDataFilterList);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void setStakeholderProfile(StakeholderProfile stakeholderProfile) throws BackendException {
        try {
            final String sessionId = this.context.getSessionId();

            this.engine.setStakeholderProfile(sessionId, stakeholderProfile);
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    @Override
    public void updateNotificationParameters(NotificationParameters notificationParameter) throws BackendException {
        try {
            String sessionId = this.context.getSessionId();
            // A disabled parameter set sends nothing to the engine, though the session id is still
            // read first. Unlike registerDevice, the push type, token and platform all come from
            // this argument.
            if (notificationParameter.isEnabled()) {
                MessagingType messagingType = toMessaging(notificationParameter.getPushType());
                PlatformType platform = toPlatform(notificationParameter.getPlatform());

                this.engine.updateNotificationParameters(sessionId, notificationParameter.getPollingInterval(), notificationParameter.getPackageName(), messagingType, notificationParameter.getPushToken(), notificationParameter.getDeviceModel(), notificationParameter.getOsVersion(), notificationParameter.getAppVersion(), platform, notificationParameter.getSdkVersion());
            }
        } catch (SdkException ex) {
            throw new BackendException(ex.getError(), ex);
        }
    }

    /**
     * Null and any constant not listed map to NONE. For example, FCM maps to MessagingType.FCM,
     * and a null push type maps to MessagingType.NONE.
     */
    private MessagingType toMessaging(PushType pushType) {
        if (pushType == null) {
            return MessagingType.NONE;
        }
        switch (pushType) {
            case FCM:
                return MessagingType.FCM;
            case GCM:
                return MessagingType.GCM;
            default:
                return MessagingType.NONE;
        }
    }

    /**
     * This follows the same pattern as toMessaging. ANDROID and IOS map to their protocol
     * counterparts, while null or any other platform maps to PlatformType.NONE.
     */
    private PlatformType toPlatform(DevicePlatform platform) {
        if (platform == null) {
            return PlatformType.NONE;
        }
        switch (platform) {
            case ANDROID:
                return PlatformType.ANDROID;
            case IOS:
                return PlatformType.IOS;
            default:
                return PlatformType.NONE;
        }
    }
}
