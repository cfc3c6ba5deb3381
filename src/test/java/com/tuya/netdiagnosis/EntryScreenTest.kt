/*
 * Robolectric tests of the entry screen, opened the way a host app opens it, plus one check of how
 * DomainPort.getContent labels an entry. startEntry replays the intent that
 * NetDiagnosisActivity.start fires from a bare host activity, so the entry screen gets exactly
 * what a real launch passes.
 */
package com.tuya.netdiagnosis

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tuya.netdiagnosis.model.DomainPort
import com.tuya.netdiagnosis.ui.NetDiagnosisActivity
import com.tuya.netdiagnosis.ui.NetDiagnosisGoingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the entry screen as a host app does, through NetDiagnosisActivity.start. */
fun startEntry(): NetDiagnosisActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    NetDiagnosisActivity.start(host)
    return Robolectric.buildActivity(NetDiagnosisActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class EntryScreenTest {

    @Test
    fun startButtonOpensDiagnosisAndClosesEntry() {
        val entry = startEntry()
        entry.findViewById<View>(R.id.netDiagnosis).performClick()
        assertEquals(NetDiagnosisGoingActivity::class.java.name, shadowOf(entry).nextStartedActivity.component?.className)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun withoutNetworkShowsNoNetworkView() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network NetUtil.isNetworkConnected returns false, so the screen shows a
        // message instead of its start button.
        shadowOf(manager).setActiveNetworkInfo(null)
        val entry = startEntry()
        assertNull(entry.findViewById(R.id.netDiagnosis))
        val toolbar = entry.findViewById<Toolbar>(R.id.net_diagnosis_toolbar_id)
        // Child 0 of the toolbar's parent is the toolbar itself, so the view shown below it is
        // child 1.
        val shown = (toolbar.parent as ViewGroup).getChildAt(1) as TextView
        assertEquals(entry.getString(R.string.network_diagnosis_no_network), shown.text.toString())
    }

    @Test
    fun toolbarFollowsConfig() {
        val background = ColorDrawable(0xFF336699.toInt())
        NetDiagnosisConfig.setToolbarThemeBackground(background)
        // The height is a dimension resource id, which the base activity turns into pixels.
        NetDiagnosisConfig.setToolbarHeight(R.dimen.dp_18)
        // NetDiagnosisConfig is a singleton, so the finally block puts both values back to their
        // defaults for later tests.
        try {
            val toolbar = startEntry().findViewById<Toolbar>(R.id.net_diagnosis_toolbar_id)
            assertSame(background, toolbar.background)
            assertEquals(toolbar.resources.getDimensionPixelSize(R.dimen.dp_18), toolbar.layoutParams.height)
        } finally {
            NetDiagnosisConfig.setToolbarThemeBackground(null)
            NetDiagnosisConfig.setToolbarHeight(-1)
        }
    }

    @Test
    fun contentShowsAliasOrDomainWithPort() {
        val entry = DomainPort("api.example.com", "api", 443)
        // Alias display is a global setting, so the same entry yields "api:443" or
        // "api.example.com:443" depending on it.
        NetDiagnosisConfig.setShowAlias(true)
        assertEquals("api:443", entry.getContent())
        // Ends with the flag off, its default, so later tests see domains.
        NetDiagnosisConfig.setShowAlias(false)
        assertEquals("api.example.com:443", entry.getContent())
    }
}
