package com.rennolin.apollo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
