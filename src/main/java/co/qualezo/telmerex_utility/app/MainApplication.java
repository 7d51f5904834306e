/*
 * Builds the app's React Native host and starts the SDKs when the process starts. The host decides
 * which native packages, entry module and engine options JavaScript gets. onCreate runs before any
 * activity: it sets up native library loading, then the badge SDK, then a final initializer that
 * gets the host's React instance manager.
 */
package co.qualezo.telmerex_utility.app;

import android.app.Application;

import co.qualezo.react.badge_sdk.core.BadgeSdkCoreModule;
import co.qualezo.react.badge_sdk.core.BadgeSdkCorePackage;
import co.qualezo.react.badge_sdk.credential_provider_telmerex.BadgeSdkCredentialProviderTelmerexPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: its React Native host lists the app's and the badge SDK's packages, and
 * onCreate sets up the badge SDK from the app's config strings.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support, such as loading the bundle from a dev server, is on only in debug
            // builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package adds its native modules to the same React instance; both badge SDK
            // packages must be listed here for their modules to reach JavaScript.
            return Arrays.asList(
                    new BluetoothNfcPackage(),
                    new ConfigPackage(),
                    new SmsRetrieverPackage(),
                    new BadgeSdkCorePackage(),
                    new BadgeSdkCredentialProviderTelmerexPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // Names the JavaScript entry module that the host loads.
            return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
            return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }

        @Override
        protected Boolean isHermesEnabled() {
            return BuildConfig.IS_HERMES_ENABLED;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader has to be set up before native code is loaded, so it comes before the badge SDK
        // setup and the last initializer.
        SoLoader.init(this, /* native exopackage */ false);
        // Sets up the badge SDK core in the Application, so it exists before any React module asks
        // for it.
        BadgeSdkCoreModule.setup(this);
        ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    }
}
