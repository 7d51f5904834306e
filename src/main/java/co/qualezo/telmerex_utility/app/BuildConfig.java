package co.qualezo.telmerex_utility.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.mobile.app.utility";
  public static final String BUILD_TYPE = "release";
  public static final String APP_VERSION = "1.0.0";
  public static final int VERSION_CODE = 20033054;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = false;
}
