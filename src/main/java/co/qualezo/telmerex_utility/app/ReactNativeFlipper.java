package co.qualezo.telmerex_utility.app;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  /**
   * Callers may invoke this freely; the method body has no effect.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // No Flipper setup in this build.
  }
}
