package com.teldarix.learn_to_draw;

/**
 * Automatic build config class for Android project
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "learn.to.draw.glow.princess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "glow_princess";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.0.33";
  public static final String SDKX_PLUGIN_VERSION = "1.14.8";
}
