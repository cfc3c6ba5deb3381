// Stand-in for the maker's theme library (com.tuya.smart.theme), which no registry serves: theme
// colours come from stubs/res, and the grey and pressed shades are derived here.
package com.tuya.smart.theme

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

object TyTheme {

    /** The theme's B4 colour, the fill of buttons on a sheet. */
    @ColorInt
    val b4: Int = 0xFFDDDDDD.toInt()

    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** The grey of the same lightness as [color]. */
    @ColorInt
    fun greyColor(@ColorInt color: Int): Int {
        val grey = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
        return Color.argb(Color.alpha(color), grey, grey, grey)
    }

    /** [color] darkened for a pressed control. */
    @ColorInt
    fun pressedColor(@ColorInt color: Int): Int = ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
}
