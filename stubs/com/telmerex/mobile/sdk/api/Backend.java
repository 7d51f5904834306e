// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api;

import com.telmerex.mobile.sdk.config.PushType;
import com.telmerex.mobile.sdk.core.SdkContext;
import com.telmerex.mobile.sdk.model.RegistrationFilter;
import com.telmerex.mobile.sdk.model.StakeholderProfile;
import com.telmerex.mobile.sdk.protocol.LocationFilter;
import com.telmerex.mobile.sdk.protocol.RequestOptions;
import com.telmerex.mobile.sdk.settings.LocationExtendedData;
import com.telmerex.mobile.sdk.settings.NotificationParameters;

import java.security.cert.Certificate;
import java.util.List;

/**
 * The SDK's connection to the Telmerex backend (implemented by SdkBackend). Results of calls
 * that return nothing reach the SdkContext given with setContext.
 */
public interface Backend {
    void setContext(SdkContext context);

    String getAccountId();

    void setClientKey(String clientKey) throws BackendException;

    void setClientId(String clientId) throws BackendException;

    void init(String endpoint) throws BackendException;

    void setAccountId(String accountId) throws BackendException;

    void selectLocation(String locationId) throws BackendException;

    void setCertificateCheck(boolean checkCertificates, Certificate[] certChain) throws BackendException;

    /**
     * With RequestOptions that carry no token this initiates a registration (the backend sends a
     * token to the user); with a token it completes one.
     */
    void registerDevice(long pollingInterval, String packageName, PushType pushType, String gcmId,
                        RegistrationFilter locationFilter, RequestOptions requestOptions) throws BackendException;

    void deregisterDevice() throws BackendException;

    void synchronize(boolean updateCapabilities) throws BackendException;

    void setLocationFilter(LocationFilter locationFilter) throws BackendException;

    void setExtendedLocationFilter(LocationFilter locationFilter,
                                   List<LocationExtendedData> locationExtendedDataFilter) throws BackendException;

    void setStakeholderProfile(StakeholderProfile stakeholderProfile) throws BackendException;

    void updateNotificationParameters(NotificationParameters notificationParameters) throws BackendException;
}
