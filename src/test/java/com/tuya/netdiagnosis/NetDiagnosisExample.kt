package com.tuya.netdiagnosis

import android.view.View
import android.widget.TextView
import com.tuya.netdiagnosis.model.DomainPort
import com.tuya.netdiagnosis.ui.NetDiagnosisGoingActivity
import com.tuya.netdiagnosis.ui.NetDiagnosisResultActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: plays the host app. It configures the library with the domain:port pairs
 * of -Durls, starts it, taps start, lets the diagnosis end and prints the log the result screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class NetDiagnosisExample {

    @Test
    fun run() {
        NetDiagnosisConfig.setUrls(System.getProperty("urls", "localhost:22").split(",").map {
            val domain = it.substringBeforeLast(":").trim()
            DomainPort(domain, domain, it.substringAfterLast(":").trim().toInt())
        })
        NetDiagnosisConfig.setShowLogDetail(true)
        val entry = startEntry()
        entry.findViewById<View>(R.id.netDiagnosis).performClick()
        val going = Robolectric.buildActivity(NetDiagnosisGoingActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        idleUntil { going.isFinishing }
        val result = Robolectric.buildActivity(NetDiagnosisResultActivity::class.java, shadowOf(going).nextStartedActivity).setup().get()
        println(result.findViewById<TextView>(R.id.netDiagnosisLog).text)
    }
}
