package com.evvania;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
