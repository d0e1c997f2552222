package com.bravavo.vaultxpm.utils;

/**
 * Default values of preferences read in more than one place.
 */
public class PreferenceContract {

    /** The drawn path is shown while confirming the pattern unless the user turned it off. */
    public static final boolean DEFAULT_PATTERN_VISIBLE = true;
}
