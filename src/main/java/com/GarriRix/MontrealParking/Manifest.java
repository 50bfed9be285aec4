/*
 * Holds the app's maps-receive permission name as a compile-time string constant.
 */
package com.GarriRix.MontrealParking;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.GarriRix.MontrealParking.permission.MAPS_RECEIVE";
    }
}
