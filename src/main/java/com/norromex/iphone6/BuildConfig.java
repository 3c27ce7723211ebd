package com.norromex.iphone6;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
