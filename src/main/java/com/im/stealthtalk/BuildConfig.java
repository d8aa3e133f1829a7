package com.im.stealthtalk;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.app.stealthtalk";
    public static final String BUILD_TYPE = "prod";
    public static final String CLIENT_TYPE = " ";
    public static final boolean DEBUG = false;
    public static final String DISABLE_SCREENSHOTS = "true";
    public static final String FLAVOR = "StealthTalk";
    public static final String SERVER_TYPE = " ";
    public static final int VERSION_CODE = 116028;
    public static final String VERSION_NAME = "1.16.28";
}
