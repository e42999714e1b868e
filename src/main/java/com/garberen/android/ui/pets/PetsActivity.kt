package com.garberen.android.ui.pets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.garberen.android.util.BaseActivity
import com.garberen.thefranklinjohnstongroup.R

/**
 * Hosts the pet screens (list, register, signature, edit) on the pets navigation graph, with one
 * progress indicator that the screens show while they wait on the API.
 */
class PetsActivity : BaseActivity() {

    override val screenName: String = "Pets"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pets)

        val toolbar: Toolbar = findViewById(R.id.basicToolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun showLoading() = setProgressVisible(true)

    fun hideLoading() = setProgressVisible(false)

    fun showProgress() = setProgressVisible(true)

    fun hideProgress() = setProgressVisible(false)

    private fun setProgressVisible(visible: Boolean) {
        findViewById<ProgressBar>(R.id.petsProgress).visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PetsActivity::class.java)
    }
}
