// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.settings;

import com.telmerex.mobile.sdk.config.DevicePlatform;
import com.telmerex.mobile.sdk.config.PushType;

/**
 * Device and push data sent to the backend with a registration. Push notifications count as
 * enabled once a push token is set.
 */
public class NotificationParameters {
    private final DevicePlatform platform;
    private final String packageName;
    private final String deviceModel;
    private final String osVersion;
    private final String appVersion;
    private final String sdkVersion;
    private PushType pushType;
    private String pushToken;

    public NotificationParameters(DevicePlatform platform, String packageName, String deviceModel,
                                  String osVersion, String appVersion, String sdkVersion) {
        this.platform = platform;
        this.packageName = packageName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    public synchronized void setPush(PushType pushType, String pushToken) {
        this.pushType = pushType;
        this.pushToken = pushToken;
    }

    public synchronized boolean isEnabled() {
        return pushToken != null;
    }

    public synchronized PushType getPushType() {
        return pushType;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    /**
     * The SDK polls the backend only when the app asks it to synchronise.
     */
    public long getPollingInterval() {
        return 0L;
    }

    public DevicePlatform getPlatform() {
        return platform;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
