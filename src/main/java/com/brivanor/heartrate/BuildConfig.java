package com.brivanor.heartrate;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
