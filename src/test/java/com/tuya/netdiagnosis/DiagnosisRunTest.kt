/*
 * Robolectric tests that run real diagnoses against loopback sockets, the system ping and a name
 * that cannot resolve. Two tests go through the diagnosis screen with runDiagnosis and check which
 * screen gets the log, and two drive LDNetDiagnosisService directly and record its listener calls.
 * Callbacks are posted to the main looper, so they arrive only when a test idles it, as idleUntil
 * does in a loop.
 */
package com.tuya.netdiagnosis

import android.os.Looper
import com.tuya.netdiagnosis.LDNetDiagnoService.LDNetDiagnosisListener
import com.tuya.netdiagnosis.LDNetDiagnoService.LDNetDiagnosisService
import com.tuya.netdiagnosis.model.DomainPort
import com.tuya.netdiagnosis.ui.NetDiagnosisGoingActivity
import com.tuya.netdiagnosis.ui.NetDiagnosisResultActivity
import com.tuya.netdiagnosis.ui.NetDiagnosisUploadActivity
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, as the app's main thread would. */
fun idleUntil(done: () -> Boolean) {
    // Polls every 20 ms for up to a minute; past the deadline, check throws IllegalStateException
    // with "timed out".
    val deadline = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Runs the diagnosis screen over [urls] to its end; the screen it hands the log to, and the log. */
fun runDiagnosis(vararg urls: DomainPort): Pair<String?, String> {
    NetDiagnosisConfig.setUrls(urls.toList())
    val going = Robolectric.buildActivity(NetDiagnosisGoingActivity::class.java).setup().get()
    idleUntil { going.isFinishing }
    // The screen started next is the result or upload screen, chosen by
    // NetDiagnosisConfig.getShowLogDetail.
    val next = shadowOf(going).nextStartedActivity
    // The !! fails the test when the started screen gets no EXTRA_RESULT.
    return next.component?.className to next.getStringExtra("EXTRA_RESULT")!!
}

@RunWith(RobolectricTestRunner::class)
class DiagnosisRunTest {

    @Test
    fun openPortRunsEveryCheckAndShowsResult() {
        // Port 0 lets the system pick a free port, and the socket stays open for the whole test so
        // the connect succeeds.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            NetDiagnosisConfig.setShowLogDetail(true)
            val (screen, log) = runDiagnosis(DomainPort("localhost", "local", server.localPort))
            assertEquals(NetDiagnosisResultActivity::class.java.name, screen)
            val domain = RuntimeEnvironment.getApplication().getString(R.string.network_diagnosis_log_domain)
            // Expects the domain, not the alias "local", so this relies on alias display being
            // off.
            assertTrue(log, log.contains("$domain localhost:${server.localPort}\nDNS localhost: 127.0.0.1"))
            assertTrue(log, log.contains("64 bytes from 127.0.0.1"))
            assertTrue(log, log.contains("TCP connect 127.0.0.1:${server.localPort}: connected in"))
            // On loopback the first hop already answers, so the trace stops after a single line.
            assertTrue(log, Regex("Traceroute 127.0.0.1:\n1  127.0.0.1  [0-9.]+ ms\n").containsMatchIn(log))
        }
    }

    @Test
    fun closedPortFailsConnectAndShowsUploadScreen() {
        // The socket is closed as soon as its port is read, so the later connect to that port is
        // refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        NetDiagnosisConfig.setShowLogDetail(false)
        val (screen, log) = runDiagnosis(DomainPort("127.0.0.1", "", port, false, true, false))
        assertEquals(NetDiagnosisUploadActivity::class.java.name, screen)
        assertTrue(log, log.contains("TCP connect 127.0.0.1:$port: failed"))
        assertTrue(log, !log.contains("Ping") && !log.contains("Traceroute"))
    }

    private class Recorder : LDNetDiagnosisListener {
        val calls = mutableListOf<String>()
        override fun onNetDiagnosisFinish(log: String?) { calls += "finish" }
        override fun onNetDiagnosisUpdate(text: String?, progress: String?) { calls += "$progress $text" }
    }

    private fun service(recorder: Recorder, vararg urls: DomainPort) = LDNetDiagnosisService(
        RuntimeEnvironment.getApplication(), "code", "name", "1.0", urls.toList(), "", "", "", "", recorder)

    @Test
    fun unresolvedNameSkipsChecksAndStillReachesTheEnd() {
        val recorder = Recorder()
        service(recorder, DomainPort("nowhere.invalid", "", 80)).execute()
        idleUntil { "finish" in recorder.calls }
        assertEquals(2, recorder.calls.size)
        // Progress starts at 1 and the failed lookup adds 1 plus the skipped checks, so 5 means
        // all three checks were enabled; the text starts with the header's leading newline.
        assertTrue(recorder.calls[0], recorder.calls[0].startsWith("5 \n"))
        assertTrue(recorder.calls[0], recorder.calls[0].contains("DNS nowhere.invalid failed") && recorder.calls[0].contains("skipped"))
    }

    @Test
    fun stopEndsTheRunWithoutFurtherCallbacks() {
        val recorder = Recorder()
        val service = service(recorder, DomainPort("localhost", "", 9), DomainPort("localhost", "", 9))
        service.execute()
        Thread.sleep(300)
        // The main looper is idled only after the stop, so every update or finish posted before
        // then runs with running false and is dropped.
        service.stopNetDiagnosis()
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), recorder.calls)
    }
}
