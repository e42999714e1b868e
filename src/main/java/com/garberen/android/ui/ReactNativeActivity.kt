package com.garberen.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactNativeHost
import com.garberen.android.AppReactNativeHost

/**
 * Hosts the React Native screens (payments, terms and conditions, password reset). The JS app
 * opens on the route it is given in its launch options.
 */
class ReactNativeActivity : ReactActivity() {

    override fun getMainComponentName(): String = MAIN_COMPONENT

    override fun createReactActivityDelegate(): ReactActivityDelegate =
            object : ReactActivityDelegate(this, mainComponentName) {
                override fun getReactNativeHost(): ReactNativeHost = AppReactNativeHost.get(application)

                override fun getLaunchOptions(): Bundle =
                        Bundle().apply { putString(KEY_ROUTE, intent.getStringExtra(EXTRA_ROUTE)) }
            }

    companion object {
        /** The name the JS app registers itself under (AppRegistry). */
        const val MAIN_COMPONENT = "ResidentApp"
        /** The launch option that tells the JS app which screen to show. */
        const val KEY_ROUTE = "route"
        private const val EXTRA_ROUTE = "com.garberen.android.extras.REACT_NATIVE_ROUTE"

        /** route: payment, terms_condition or reset_password. */
        @JvmStatic
        fun createIntent(context: Context, route: String): Intent =
                Intent(context, ReactNativeActivity::class.java).putExtra(EXTRA_ROUTE, route)

        @JvmStatic
        fun newIntent(context: Context, route: String): Intent = createIntent(context, route)
    }
}
