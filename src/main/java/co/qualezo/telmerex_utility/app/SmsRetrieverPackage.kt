/*
 * Registers SmsRetrieverModule with React Native. Each call to createNativeModules builds one
 * module bound to the given context, and the package supplies no view managers, returning an empty
 * list.
 */
package co.qualezo.telmerex_utility.app

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SmsRetrieverPackage: ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext):
            MutableList<NativeModule> {
        return mutableListOf(SmsRetrieverModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext):
            MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }
}
