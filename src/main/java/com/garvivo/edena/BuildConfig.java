package com.garvivo.edena;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
