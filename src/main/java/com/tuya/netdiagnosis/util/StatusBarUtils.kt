package com.tuya.netdiagnosis.util

import android.os.Build
import android.view.View
import android.view.Window

object StatusBarUtils {

    /** Dark status bar icons for a light bar, from M on; earlier systems have only light icons. */
    @JvmStatic
    fun setLightStatusBar(window: Window, light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility =
            if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
