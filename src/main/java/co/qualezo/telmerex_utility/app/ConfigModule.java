/*
 * Gives the React Native JavaScript side read-only build settings through a native module that has
 * no methods, only constants.
 */
package co.qualezo.telmerex_utility.app;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives JavaScript the app's build configuration: the fields of BuildConfig as constants.
 */
public class ConfigModule extends ReactContextBaseJavaModule {

    public ConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks up the module by this string, so changing it breaks access from the
        // JavaScript side.
        return "ConfigModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Builds a new map on each call. The keys mirror the BuildConfig field names, so DEBUG is
        // read as ConfigModule.DEBUG in JavaScript.
        Map<String, Object> constants = new HashMap<>();
        constants.put("DEBUG", BuildConfig.DEBUG);
        constants.put("APPLICATION_ID", BuildConfig.APPLICATION_ID);
        constants.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
        constants.put("APP_VERSION", BuildConfig.APP_VERSION);
        constants.put("VERSION_CODE", BuildConfig.VERSION_CODE);
        constants.put("VERSION_NAME", BuildConfig.VERSION_NAME);
        constants.put("IS_NEW_ARCHITECTURE_ENABLED", BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
        constants.put("IS_HERMES_ENABLED", BuildConfig.IS_HERMES_ENABLED);
        return constants;
    }
}
