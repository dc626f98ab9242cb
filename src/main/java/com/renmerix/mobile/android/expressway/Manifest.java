/*
 * Holds the permission that location broadcast senders must have.
 */
package com.renmerix.mobile.android.expressway;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
