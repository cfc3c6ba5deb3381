/*
 * Shows a diagnosis log, received as the "EXTRA_RESULT" intent extra, in a full-screen text view
 * and offers menu actions to share, email or copy it. start builds the intent. onCreate reads the
 * extra, inflates the layout into the base class's container and then fills the text view. The
 * options menu shows or hides the WeChat and email items according to NetDiagnosisConfig flags,
 * and each selected action passes the same stored result string to a util helper.
 */
package com.tuya.netdiagnosis.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import com.tuya.netdiagnosis.NetDiagnosisConfig
import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.util.copyToClipboard
import com.tuya.netdiagnosis.util.sendEmail
import com.tuya.netdiagnosis.util.shareToWechat
import com.tuya.smart.theme.TyTheme

class NetDiagnosisResultActivity : NetDiagnosisBaseActivity() {

    companion object {
        /**
         * 开启界面
         *
         * @param context 上下文
         * @param result 记录信息
         */
        @JvmStatic
        fun start(context: Context, result: String) {
            val intent = Intent(context, NetDiagnosisResultActivity::class.java)
            // The key must match the one onCreate reads, or onCreate fails on the missing extra.
            intent.putExtra("EXTRA_RESULT", result)

            context.startActivity(intent)
        }
    }


    private lateinit var netDiagnosisLog: TextView

    /**
     * 记录信息
     */
    private lateinit var result: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if the activity is started without this extra, for example
        // by an intent not built through start.
        result = intent.getStringExtra("EXTRA_RESULT")!!
        // Must run before the next line, because netDiagnosisLog is lateinit and is only assigned
        // inside initLogView.
        initLogView()

        netDiagnosisLog.text = result
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.net_diagnosis_menu_log, menu)

        val actionSendWechat = menu.findItem(R.id.actionSendWechat)
        // When the flag is false the item stays in the menu but is hidden.
        actionSendWechat.isVisible = NetDiagnosisConfig.supportSendWechat

        val actionSendEmail = menu.findItem(R.id.actionSendEmail)
        actionSendEmail.isVisible = NetDiagnosisConfig.supportSendEmail

        // Returning true lets the menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSendWechat -> {
                shareToWechat(this, result)
                // Returning true marks the selection as handled, so it is not passed on.
                true
            }
            R.id.actionSendEmail -> {
                sendEmail(this, result, NetDiagnosisConfig.email)
                true
            }
            R.id.actionCopyLog -> {
                copyToClipboard(this, result)
                true
            }
            else -> {
                // Any other item, such as a home or up action, is left to the base class.
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun initLogView() {
        // The view is inflated against container only for its layout parameters and is not
        // attached, because addView below attaches it with explicit match-parent sizing.
        val view = LayoutInflater.from(this).inflate(R.layout.net_diagnosis_layout_net_diagnosis_result, container, false)
        view.setBackgroundColor(TyTheme.getColor(this, R.color.ty_theme_color_b6))
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(view, layoutParams)

        netDiagnosisLog = view.findViewById(R.id.netDiagnosisLog)
    }

}
