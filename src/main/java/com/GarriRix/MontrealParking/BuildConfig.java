package com.GarriRix.MontrealParking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
