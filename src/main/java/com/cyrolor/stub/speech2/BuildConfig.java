package com.cyrolor.stub.speech2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
