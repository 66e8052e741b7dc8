package com.raldedor.febos_hp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.raldedor.febos_hp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1609;
  public static final String VERSION_NAME = "1.1.4.1609";
}
