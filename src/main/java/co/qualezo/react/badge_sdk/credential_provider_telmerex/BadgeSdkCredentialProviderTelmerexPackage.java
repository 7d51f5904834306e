package co.qualezo.react.badge_sdk.credential_provider_telmerex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers BadgeSdkCredentialProviderTelmerexModule with React Native. The package exposes no native views, so its view
 * manager list is empty.
 */
public class BadgeSdkCredentialProviderTelmerexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new BadgeSdkCredentialProviderTelmerexModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
