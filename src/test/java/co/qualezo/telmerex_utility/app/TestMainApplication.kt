package co.qualezo.telmerex_utility.app

import com.facebook.soloader.SoLoader

/**
 * Robolectric's application in the tests: the app's own MainApplication, with React Native's
 * SoLoader in test mode first, since its native libraries cannot load on the JVM.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
