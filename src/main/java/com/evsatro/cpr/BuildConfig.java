package com.evsatro.cpr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
