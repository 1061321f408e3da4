package com.calreto.jellybricksaga;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
