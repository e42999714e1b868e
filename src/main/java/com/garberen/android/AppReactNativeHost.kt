package com.garberen.android

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage

/**
 * The React Native instance behind ReactNativeActivity: React Native's own modules and views plus
 * the app's (ReactNativePackage), running the bundled JS (index.android.bundle). One per process.
 */
class AppReactNativeHost private constructor(application: android.app.Application) : ReactNativeHost(application) {

    override fun getUseDeveloperSupport(): Boolean = false

    override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), ReactNativePackage())

    override fun getJSMainModuleName(): String = "index"

    companion object {
        private var instance: AppReactNativeHost? = null

        @JvmStatic
        fun get(application: android.app.Application): AppReactNativeHost =
                instance ?: AppReactNativeHost(application).also { instance = it }
    }
}
