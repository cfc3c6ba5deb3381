/*
 * Builds each screen as a vertical LinearLayout whose first child is a themed Toolbar, and sets
 * that layout as the whole content view so subclasses add their views to container below it.
 * onCreate installs the toolbar, sets the content view, and then colors the status bar; this order
 * matters because the status bar code reads the content frame's first child, which exists only
 * after setContentView. The toolbar's background, navigation icon, title placement and height come
 * from NetDiagnosisConfig, with theme colors as fallbacks. How the status bar is colored depends
 * on the API level.
 */
package com.tuya.netdiagnosis.ui

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.tuya.netdiagnosis.NetDiagnosisConfig
import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.util.StatusBarUtils
import com.tuya.netdiagnosis.util.tint
import com.tuya.smart.theme.TyTheme

open class NetDiagnosisBaseActivity : AppCompatActivity() {

    /**
     * Created lazily on first use, so it already exists when installToolbar runs before
     * setContentView.
     */
    protected val container: LinearLayout by lazy {
        LinearLayout(this)
    }

    protected val toolbar: Toolbar by lazy {
        // The ContextThemeWrapper applies NetDiagnosisTheme to the toolbar alone, whatever theme
        // the activity uses.
        Toolbar(ContextThemeWrapper(this, R.style.NetDiagnosisTheme))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView so the container already holds the toolbar, and
        // initSystemBarColor must come after both.
        installToolbar()
        setContentView(container)
        initSystemBarColor()
    }


    private fun installToolbar() {
        setSupportActionBar(toolbar)
        toolbar.id = R.id.net_diagnosis_toolbar_id
        // A configured drawable takes priority; otherwise the toolbar uses theme color b2.
        if (NetDiagnosisConfig.getToolbarThemeBackground() != null) {
            toolbar.background = NetDiagnosisConfig.getToolbarThemeBackground()
        } else {
            toolbar.setBackgroundColor(TyTheme.getColor(this, R.color.ty_theme_color_b2))
        }
        toolbar.popupTheme = R.style.NetDiagnosisTheme_Popup
        toolbar.setTitleTextAppearance(this, R.style.NetDiagnosisTheme_Title)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.elevation = resources.getDimensionPixelSize(R.dimen.dp_1).toFloat()
        // A negative resource id means no custom icon is configured, so the built-in back arrow is
        // tinted with theme color b2_n5 through the tint extension.
        if (NetDiagnosisConfig.getNavigationIconRes() < 0)
            toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.net_diagnosis_ic_back)
                ?.tint(TyTheme.getColor(this, R.color.ty_theme_color_b2_n5))
        else
            toolbar.navigationIcon = ContextCompat.getDrawable(this, NetDiagnosisConfig.getNavigationIconRes())
        // Tapping the navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val title = TextView(this).apply {
            setBackgroundColor(TyTheme.getColor(context, android.R.color.transparent))
            setTextColor(TyTheme.getColor(context, R.color.ty_theme_color_b2_n1))
            // The dp_18 dimension is read in pixels and passed with COMPLEX_UNIT_PX, so the size
            // is not density-scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dp_18).toFloat())
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setText(R.string.network_diagnosis)
        }
        val layoutParam = Toolbar.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // CENTER places the title in the middle of the toolbar; CENTER_VERTICAL keeps it at the
        // start, after the navigation icon.
        layoutParam.gravity = if (NetDiagnosisConfig.getTitleCenter()) Gravity.CENTER else Gravity.CENTER_VERTICAL
        toolbar.addView(title, layoutParam)
        // A negative configured height means wrap content; otherwise the value is a dimension
        // resource id resolved to pixels.
        val toolbarHeight =
            if (NetDiagnosisConfig.getToolbarHeight() < 0) LayoutParams.WRAP_CONTENT
            else resources.getDimensionPixelSize(NetDiagnosisConfig.getToolbarHeight())
        val titleParams = ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT,
            toolbarHeight
        )
        val containerParams = ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        container.layoutParams = containerParams
        container.orientation = LinearLayout.VERTICAL
        container.addView(toolbar, titleParams)
    }

    private fun initSystemBarColor() {
        when {
            // API 23 and newer get a white status bar with dark icons, which setLightStatusBar
            // needs at that level.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                setSystemBarColorAboveL(this, Color.WHITE, true)
                StatusBarUtils.setLightStatusBar(window, true)
            }
            // On API 19 to 22 the status bar is made translucent, and SystemBarTintManager paints
            // the configured color behind it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                setTranslucentStatus(this, true)
                val tintManager = SystemBarTintManager(this)
                tintManager.setStatusBarTintEnabled(true)
                tintManager.setStatusBarTintColor(NetDiagnosisConfig.getSystemBarColor())
                val mContentView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
                // getChildAt(0) is the container set in onCreate; fitting system windows pads it
                // so the toolbar is not drawn under the translucent bar.
                mContentView.fitsSystemWindows = true
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setSystemBarColorAboveL(activity: Activity, color: Int, fitSystemWindow: Boolean) {
        val window: Window = activity.window
        // The translucent flag is cleared so that statusBarColor takes effect, and the window must
        // draw system bar backgrounds to paint that color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val mContentView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        if (mContentView != null) {
            mContentView.apply {
                // The layout-fullscreen flags let content extend under the status bar;
                // fitsSystemWindows = true adds the top inset back as padding.
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                fitsSystemWindows = fitSystemWindow
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatus(activity: Activity, on: Boolean) {
        val win = activity.window
        val winParams: WindowManager.LayoutParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on)
            // When on is true the flag bit is set with or; otherwise it is cleared with and on the
            // inverted mask.
            winParams.flags = winParams.flags or bits
        else
            winParams.flags = winParams.flags and bits.inv()
        // The changed flags take effect only when the attributes are assigned back to the window.
        win.attributes = winParams
    }

}
