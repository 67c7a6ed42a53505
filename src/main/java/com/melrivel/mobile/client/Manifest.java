/*
 * Permission names kept as string constants; one is prefixed with this app's package name.
 */
package com.melrivel.mobile.client;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.melrivel.mobile.client.permission.JPUSH_MESSAGE";
    }
}
