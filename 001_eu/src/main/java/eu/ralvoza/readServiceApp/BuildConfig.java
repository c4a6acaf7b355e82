package eu.ralvoza.readServiceApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "eu.ralvoza.readServiceApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "crossPlatform";
  public static final int VERSION_CODE = 858790418;
  public static final String VERSION_NAME = "2.0603.09000.0002";
}
