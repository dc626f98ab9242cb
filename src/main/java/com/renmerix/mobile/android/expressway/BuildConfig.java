package com.renmerix.mobile.android.expressway;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
