package com.mirabex.mirabex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mirabex.mirabex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gmapPsProd";
  public static final int VERSION_CODE = 26000;
  public static final String VERSION_NAME = "2.60";
  public static final Boolean USE_CALC = false;
  public static final Boolean USE_PLAY_SERVICES = true;
  public static final String FLAVOR_apiSource = "prod";
  public static final String FLAVOR_mapType = "gmap";
  public static final String FLAVOR_playServices = "ps";
}
