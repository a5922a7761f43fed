package com.selmetix.selmetixMsg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
