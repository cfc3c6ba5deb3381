package com.tuya.netdiagnosis.util

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt

/**
 * Colours the status bar on KitKat, where the window has no status bar colour: a view of the
 * status bar's height is laid at the top of the window, under the translucent bar.
 */
class StatusBarColorer(activity: Activity) {

    private val tintView = View(activity).apply {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP)
        visibility = View.GONE
        (activity.window.decorView as ViewGroup).addView(this)
    }

    fun setStatusBarTintEnabled(enabled: Boolean) {
        tintView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setStatusBarTintColor(@ColorInt color: Int) {
        tintView.setBackgroundColor(color)
    }
}
