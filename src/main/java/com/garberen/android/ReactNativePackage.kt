package com.garberen.android

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.garberen.android.misnap.MiSnapModule

/**
 * The app's own native modules for the React Native screens: ReactBridge (endpoint, headers,
 * colour) and MiSnap (check capture).
 */
class ReactNativePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(ReactNativeModule(reactContext), MiSnapModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
