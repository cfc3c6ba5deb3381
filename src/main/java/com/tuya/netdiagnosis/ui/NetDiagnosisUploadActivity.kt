/*
 * Shows an upload screen for a diagnosis result that arrives as the "EXTRA_RESULT" intent extra.
 * The upload button either copies the result straight to the clipboard or opens a bottom sheet
 * with email, WeChat, copy and cancel entries. The choice depends on NetDiagnosisConfig flags that
 * are read at click time. Each sheet entry runs its action on the stored result and then closes
 * the sheet through dismissDelayed. The result must be set in onCreate before initView wires the
 * listeners that read it.
 */
package com.tuya.netdiagnosis.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tuya.netdiagnosis.NetDiagnosisConfig
import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.util.copyToClipboard
import com.tuya.netdiagnosis.util.sendEmail
import com.tuya.netdiagnosis.util.shareToWechat
import com.tuya.smart.drawable.builder.StateListDrawableBuilder
import com.tuya.smart.theme.TyTheme
import com.tuya.smart.uispecs.component.util.DrawableUtils

/**
 * 网络诊断记录信息上传页面
 */
class NetDiagnosisUploadActivity : NetDiagnosisBaseActivity() {

    /**
     * 结果信息
     */
    private lateinit var result: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if the activity was started without the extra that start
        // puts in.
        result = intent.getStringExtra("EXTRA_RESULT")!!

        initView()
    }

    companion object {
        /**
         * 跳转到本界面
         *
         * @param context 上下文环境
         * @param result 结果信息
         */
        @JvmStatic
        fun start(context: Context, result: String) {
            val intent = Intent(context, NetDiagnosisUploadActivity::class.java)
            intent.putExtra("EXTRA_RESULT", result)
            context.startActivity(intent)
        }
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // The view is inflated against container only for its layout parameters; addView below
        // attaches it with match-parent sizing.
        val view = LayoutInflater.from(this).inflate(R.layout.net_diagnosis_layout_net_diagnosis_upload, container, false)
        view.setBackgroundColor(TyTheme.getColor(this, R.color.ty_theme_color_b6))
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(view, layoutParams)

        // The flags are checked on every click, so a change to NetDiagnosisConfig after the screen
        // opens still takes effect.
        view.findViewById<TextView>(R.id.netDiagnosisUpload).setOnClickListener {
            // 当不支持微信 和 email 的时候
            if (!NetDiagnosisConfig.supportSendEmail && !NetDiagnosisConfig.supportSendWechat) {
                // With both flags false, the sheet would show only copy and cancel, so the result
                // is copied directly without opening it.
                copyToClipboard(this@NetDiagnosisUploadActivity, result)
            } else {
                showShareDialog()
            }
        }
    }

    /**
     * 显示菜单
     */
    private fun showShareDialog() {
        val dialog = BottomSheetDialog(this)
        // The view is inflated with no parent; setContentView gives it the sheet's container.
        val view = LayoutInflater.from(this).inflate(R.layout.net_diagnosis_dialog_upload, null)

        // 设置图标
        val normalIcon = DrawableUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.net_diagnosis_bg_share_normal)!!, TyTheme.greyColor(TyTheme.b4))
        // The pressed icon is tinted with the pressed variant of the same grey used for the normal
        // icon.
        val pressedIcon = DrawableUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.net_diagnosis_bg_share_pressed)!!, TyTheme.pressedColor(TyTheme.greyColor(TyTheme.b4)))
        // The pressed and selected states share one tinted icon. Each button gets its own copy of
        // this drawable, as a drawable holds one state and one view to redraw.
        val listDrawable = StateListDrawableBuilder().normal(normalIcon).pressed(pressedIcon).selected(pressedIcon).build()

        // 发送邮件
        view.findViewById<ImageView>(R.id.btnMailImg).apply { background = listDrawable.constantState!!.newDrawable().mutate() }
        view.findViewById<LinearLayout>(R.id.btnMail).let {
            // GONE hides the entry and also removes the space it takes in the sheet.
            it.visibility = if (NetDiagnosisConfig.supportSendEmail) View.VISIBLE else View.GONE
            it.setOnClickListener {
                sendEmail(this@NetDiagnosisUploadActivity, result, NetDiagnosisConfig.email)
                // The action call is made first, and the sheet closes only after the delay.
                dismissDelayed(view, dialog)
            }
        }

        // 分享到微信
        view.findViewById<ImageView>(R.id.btnWechatImg).apply { background = listDrawable.constantState!!.newDrawable().mutate() }
        view.findViewById<LinearLayout>(R.id.btnWechat).let {
            it.visibility = if (NetDiagnosisConfig.supportSendWechat) View.VISIBLE else View.GONE
            it.setOnClickListener {
                shareToWechat(this@NetDiagnosisUploadActivity, result)
                dismissDelayed(view, dialog)
            }
        }

        // 拷贝到剪切版
        view.findViewById<ImageView>(R.id.btnCopyImg).apply { background = listDrawable.constantState!!.newDrawable().mutate() }
        // No flag is checked here, so the copy entry is always visible whenever the sheet opens.
        view.findViewById<LinearLayout>(R.id.btnCopy).apply {
            setOnClickListener {
                copyToClipboard(this@NetDiagnosisUploadActivity, result)
                dismissDelayed(view, dialog)
            }
        }

        // 取消菜单
        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            // Cancel performs no action and only closes the sheet with the same delay as the other
            // entries.
            dismissDelayed(view, dialog)
        }

        // The content must be set before show so the sheet opens with the configured entries.
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * 稍微延迟然后取消掉
     *
     * @param view 延迟所在的页面
     * @param dialog 取消的对象
     * @param delay 延迟的时间，默认 200
     */
    private fun dismissDelayed(view: View, dialog: BottomSheetDialog, delay: Long = 200) {
        // The dismiss is posted to the sheet's view and runs on the main thread after delay
        // milliseconds, which is 200 unless a caller passes another value.
        view.postDelayed({ dialog.dismiss() }, delay)
    }

}
