package com.tuya.netdiagnosis

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import com.tuya.netdiagnosis.model.DomainPort

/**
 * Set by the host app before NetDiagnosisActivity.start; the screens read it each time they need it.
 */
object NetDiagnosisConfig {

    private var urls: List<DomainPort> = emptyList()
    private var showAlias = false
    private var showLogDetail = true
    private var toolbarThemeBackground: Drawable? = null
    private var navigationIconRes = -1
    private var titleCenter = true
    private var toolbarHeight = -1
    private var systemBarColor = Color.WHITE

    @JvmStatic
    var supportSendWechat = false

    @JvmStatic
    var supportSendEmail = false

    /** Recipient of the e-mailed log; null leaves it to the user. */
    @JvmStatic
    var email: String? = null

    /** The domain:port pairs to diagnose, in order. */
    @JvmStatic
    fun getUrls() = urls

    @JvmStatic
    fun setUrls(urls: List<DomainPort>) {
        this.urls = urls
    }

    /** Whether the log names each entry by its alias rather than its domain. */
    @JvmStatic
    fun getShowAlias() = showAlias

    @JvmStatic
    fun setShowAlias(showAlias: Boolean) {
        this.showAlias = showAlias
    }

    /** Whether a finished run opens the result screen (true) or the upload screen (false). */
    @JvmStatic
    fun getShowLogDetail() = showLogDetail

    @JvmStatic
    fun setShowLogDetail(showLogDetail: Boolean) {
        this.showLogDetail = showLogDetail
    }

    /** Null keeps the theme colour. */
    @JvmStatic
    fun getToolbarThemeBackground() = toolbarThemeBackground

    @JvmStatic
    fun setToolbarThemeBackground(background: Drawable?) {
        toolbarThemeBackground = background
    }

    /** A negative id keeps the built-in back icon. */
    @JvmStatic
    fun getNavigationIconRes() = navigationIconRes

    @JvmStatic
    fun setNavigationIconRes(@DrawableRes navigationIconRes: Int) {
        this.navigationIconRes = navigationIconRes
    }

    @JvmStatic
    fun getTitleCenter() = titleCenter

    @JvmStatic
    fun setTitleCenter(titleCenter: Boolean) {
        this.titleCenter = titleCenter
    }

    /** A dimension resource id; a negative one wraps the toolbar's content. */
    @JvmStatic
    fun getToolbarHeight() = toolbarHeight

    @JvmStatic
    fun setToolbarHeight(@DimenRes toolbarHeight: Int) {
        this.toolbarHeight = toolbarHeight
    }

    @JvmStatic
    fun getSystemBarColor() = systemBarColor

    @JvmStatic
    fun setSystemBarColor(@ColorInt systemBarColor: Int) {
        this.systemBarColor = systemBarColor
    }
}
