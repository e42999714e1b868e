package com.garberen.android.account

/**
 * A signed-in account's preferences, as Application.setAccount takes them.
 */
class AppPreferences
