/*
 * Robolectric tests of how the result and upload screens pass the log on: menu items, clipboard,
 * email chooser, WeChat intent and the upload sheet. Each test sets the share flags and recipient
 * in NetDiagnosisConfig, then builds a screen directly with an EXTRA_RESULT intent. Started
 * activities are recorded rather than launched, so tests read them through
 * shadowOf(...).nextStartedActivity.
 */
package com.tuya.netdiagnosis

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tuya.netdiagnosis.ui.NetDiagnosisResultActivity
import com.tuya.netdiagnosis.ui.NetDiagnosisUploadActivity
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    private val log = "diagnosis log"

    /**
     * The config is set before the screen is built, so setup() creates it with these values.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, wechat: Boolean, email: Boolean): T {
        NetDiagnosisConfig.supportSendWechat = wechat
        NetDiagnosisConfig.supportSendEmail = email
        NetDiagnosisConfig.email = "support@example.com"
        return Robolectric.buildActivity(type, Intent().putExtra("EXTRA_RESULT", log)).setup().get()
    }

    private fun clipboardText(context: Context) =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text

    /**
     * Calls the screen's menu handler with the real toolbar item, as if the user picked it.
     */
    private fun NetDiagnosisResultActivity.select(id: Int) =
        onOptionsItemSelected(findViewById<Toolbar>(R.id.net_diagnosis_toolbar_id).menu.findItem(id))

    @Test
    fun resultShowsLogAndOnlyEnabledShares() {
        val result = open(NetDiagnosisResultActivity::class.java, wechat = true, email = false)
        assertEquals(log, result.findViewById<TextView>(R.id.netDiagnosisLog).text.toString())
        val menu = result.findViewById<Toolbar>(R.id.net_diagnosis_toolbar_id).menu
        assertTrue(menu.findItem(R.id.actionSendWechat).isVisible)
        // With email sharing off its item stays in the menu but hidden; copy has no flag and is
        // expected visible.
        assertFalse(menu.findItem(R.id.actionSendEmail).isVisible)
        assertTrue(menu.findItem(R.id.actionCopyLog).isVisible)
    }

    @Test
    fun copyPutsLogOnClipboard() {
        val result = open(NetDiagnosisResultActivity::class.java, wechat = true, email = true)
        result.select(R.id.actionCopyLog)
        assertEquals(log, clipboardText(result))
        assertEquals(result.getString(R.string.copy_2_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emailChooserCarriesRecipientSubjectAndText() {
        val result = open(NetDiagnosisResultActivity::class.java, wechat = true, email = true)
        result.select(R.id.actionSendEmail)
        val chooser = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the mailto intent in EXTRA_INTENT; getParcelableExtra without a class
        // argument is deprecated, hence the suppression.
        @Suppress("DEPRECATION") val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", mail.dataString)
        // The recipient comes from NetDiagnosisConfig.email, set in open.
        assertArrayEquals(arrayOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(result.getString(R.string.network_diagnosis_log), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun wechatShareSendsLogAsText() {
        val result = open(NetDiagnosisResultActivity::class.java, wechat = true, email = true)
        result.select(R.id.actionSendWechat)
        // Without activity checks Robolectric records the explicit WeChat intent even though no
        // such app is installed.
        val share = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(log, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun missingClientsGiveToasts() {
        val result = open(NetDiagnosisResultActivity::class.java, wechat = true, email = true)
        // From here startActivity throws ActivityNotFoundException when no installed activity
        // matches, which makes the share helpers show their toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        result.select(R.id.actionSendWechat)
        assertEquals(result.getString(R.string.no_wechat_client), ShadowToast.getTextOfLatestToast())
        result.select(R.id.actionSendEmail)
        assertEquals(result.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uploadCopiesAtOnceWhenNoShareIsEnabled() {
        // With both shares off there is nothing to choose, so the upload button copies at once and
        // no dialog appears.
        val upload = open(NetDiagnosisUploadActivity::class.java, wechat = false, email = false)
        upload.findViewById<View>(R.id.netDiagnosisUpload).performClick()
        assertEquals(log, clipboardText(upload))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun uploadOpensSheetThatCancelCloses() {
        val upload = open(NetDiagnosisUploadActivity::class.java, wechat = false, email = true)
        upload.findViewById<View>(R.id.netDiagnosisUpload).performClick()
        // Idles the main looper so anything the click posted, such as showing the sheet, has run.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.btnMail).visibility)
        // Only the enabled share gets a visible button in the sheet.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.btnWechat).visibility)
        sheet.findViewById<View>(R.id.btnCancel).performClick()
        // Advances the main looper's clock by 200 ms so delayed work posted by the cancel, such as
        // the dismissal, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(sheet.isShowing)
    }
}
