package com.garberen.thefranklinjohnstongroup;

/**
 * The build's constants (what the Android build would generate), with the fields the code reads.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garberen.thefranklinjohnstongroup";
}
