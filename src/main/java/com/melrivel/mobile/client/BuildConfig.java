package com.melrivel.mobile.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
