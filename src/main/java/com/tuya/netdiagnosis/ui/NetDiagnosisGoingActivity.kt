/*
 * Runs the network diagnosis, shows its progress, then hands the final log on to another screen.
 * onCreate builds the views first, sizing the progress bar from the configured domains. Only then
 * does it create and start the diagnosis service with this activity as its listener, since the
 * listener callbacks write to those views. Update callbacks move the bar and the log text, the
 * finish callback opens the result or upload screen, and onDestroy stops the service.
 */
package com.tuya.netdiagnosis.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.tuya.netdiagnosis.LDNetDiagnoService.LDNetDiagnosisListener
import com.tuya.netdiagnosis.LDNetDiagnoService.LDNetDiagnosisService
import com.tuya.netdiagnosis.NetDiagnosisConfig
import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.util.getVersionName
import com.tuya.smart.theme.TyTheme

class NetDiagnosisGoingActivity : NetDiagnosisBaseActivity(), LDNetDiagnosisListener {

    private lateinit var goingText: TextView
    private lateinit var logText: TextView
    private lateinit var progressBar: ProgressBar

    private var diagnosisService: LDNetDiagnosisService? = null
    /**
     * Holds the last update text that contained the domain marker string, so that later step texts
     * are shown under it.
     */
    private var domainLog: String = ""

    companion object {
        /**
         * Launch
         */
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, NetDiagnosisGoingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        diagnosisService = LDNetDiagnosisService(
            applicationContext,
            packageName,
            packageName,
            getVersionName(this@NetDiagnosisGoingActivity),
            NetDiagnosisConfig.getUrls(),
            "",
            "",
            "",
            "",
            this@NetDiagnosisGoingActivity
        ).apply {
            setIfUseJNICTrace(true)
        }.also {
            it.execute()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also covers the finish path, because onNetDiagnosisFinish calls finish() and so
        // leads here.
        diagnosisService?.stopNetDiagnosis()
        diagnosisService = null
    }

    override fun onNetDiagnosisFinish(log: String?) {
        progressBar.progress = progressBar.max
        logText.text = log
        if (NetDiagnosisConfig.getShowLogDetail()) {
            NetDiagnosisResultActivity.start(this, log ?: "")
        } else {
            NetDiagnosisUploadActivity.start(this, log ?: "")
        }
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun onNetDiagnosisUpdate(text: String?, progress: String?) {
        // A progress value that is null or not a whole number ends the update at once; a step of
        // zero or less changes nothing.
        val step = progress?.toIntOrNull() ?: return
        if (step > 0) {
            progressBar.progress = step
            text?.let {
                if (it.contains(getString(R.string.network_diagnosis_log_domain))) {
                    domainLog = it
                    logText.text = it
                } else {
                    // Text without the domain marker replaces the previous step text but keeps the
                    // current domain header in front of it.
                    logText.text = domainLog + it
                }
            }

        }
    }

    private fun setupViews() {
        val view =
            LayoutInflater.from(this).inflate(R.layout.net_diagnosis_layout_net_diagnosis_going, container, false).also { view ->
                view.setBackgroundColor(TyTheme.getColor(this, R.color.ty_theme_color_b6))
                container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        var stepCount = 0
        NetDiagnosisConfig.getUrls().forEach {
            // Each domain counts one step plus one for each enabled check. For example, one domain
            // with all three checks and one with only ping give 4 + 2 = 6.
            stepCount += 1 + (if (it.enablePing) 1 else 0) + (if (it.enableSocket) 1 else 0) + (if (it.enableTraceRoute) 1 else 0)
        }
        goingText = view.findViewById(R.id.netDiagnosisGoing)
        goingText.text = getString(R.string.network_diagnosis_going).replace("\u2026", "...")
        logText = view.findViewById(R.id.netDiagnosisLog)
        progressBar = view.findViewById(R.id.netDiagnosisProgress)
        // One extra step is added and marked as done at once, so with 6 counted steps the bar runs
        // to 7 and starts at 1 rather than empty.
        progressBar.max = stepCount + 1
        progressBar.progress = 1
    }
}
