/*
 * Picks the first network diagnosis screen from the connection state. When connected, it shows a
 * start view whose button opens the running-diagnosis screen and closes this one. Otherwise it
 * shows a disconnected view. Whichever view is chosen gets the theme background and fills the
 * inherited container.
 */
package com.tuya.netdiagnosis.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.net.NetUtil
import com.tuya.smart.theme.TyTheme

@Keep
class NetDiagnosisActivity : NetDiagnosisBaseActivity() {

    companion object {
        /**
         * 启动
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, NetDiagnosisActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(R.string.network_diagnosis)

        loadContent()
    }

    private fun loadContent() {
        // Connectivity is checked only once, in onCreate, so a later change of connection does not
        // swap the view.
        val view = if (NetUtil.isNetworkConnected(applicationContext)) {
            // connected,start diagnosis view
            LayoutInflater.from(this)
                .inflate(R.layout.net_diagnosis_layout_net_diagnosis, container, false).also {
                    it.findViewById<TextView>(R.id.netDiagnosis).setOnClickListener {
                        NetDiagnosisGoingActivity.launch(this)
                        // Finishing here keeps this screen out of the back stack, so pressing Back
                        // during the running diagnosis does not return to the start button.
                        finish()
                    }
                }
        } else {
            // no connected view
            LayoutInflater.from(this)
                .inflate(R.layout.net_diagnosis_layout_net_disconnect, container, false)
        }
        view.setBackgroundColor(TyTheme.getColor(this, R.color.ty_theme_color_b6))
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
