package com.tuya.netdiagnosis.LDNetDiagnoService

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

import com.tuya.netdiagnosis.R
import com.tuya.netdiagnosis.model.DomainPort

/**
 * Diagnoses each [DomainPort] in turn on a thread of its own: DNS lookup, then the checks that the
 * entry enables (ping, TCP connect to its port, traceroute). The four trailing strings are extra
 * header fields, written only when not empty.
 */
class LDNetDiagnosisService(
    private val context: Context,
    private val appCode: String,
    private val appName: String,
    private val appVersion: String,
    private val urls: List<DomainPort>,
    private val userId: String,
    private val deviceId: String,
    private val carrier: String,
    private val extraInfo: String,
    private val listener: LDNetDiagnosisListener
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val log = StringBuilder()
    private var progress = 1

    @Volatile
    private var running = false

    @Volatile
    private var process: Process? = null

    /**
     * No native code can be built here, so the trace runs through the system ping whichever is
     * chosen, and the choice is not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setIfUseJNICTrace(use: Boolean) {
    }

    /** Starts the run and returns at once. */
    fun execute() {
        running = true
        Thread({ diagnose() }, "LDNetDiagnosis").start()
    }

    /** Ends the run at once; no listener call follows. To be called on the main thread. */
    fun stopNetDiagnosis() {
        running = false
        process?.destroy()
    }

    private fun diagnose() {
        log.append("App code: $appCode\nApp name: $appName\nApp version: $appVersion\n")
            .append("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.MODEL}\n")
        listOf("User ID" to userId, "Device ID" to deviceId, "Carrier" to carrier, "Extra" to extraInfo)
            .filter { it.second.isNotEmpty() }
            .forEach { log.append("${it.first}: ${it.second}\n") }
        for (url in urls) {
            if (!running) return
            val header = "\n${context.getString(R.string.network_diagnosis_log_domain)} ${url.getContent()}\n"
            val checks = listOf(url.enablePing, url.enableSocket, url.enableTraceRoute).count { it }
            val address = try {
                InetAddress.getAllByName(url.domain).let { all ->
                    step(header + "DNS ${url.domain}: ${all.joinToString { it.hostAddress }}\n")
                    all.firstOrNull { it is Inet4Address } ?: all.first()
                }
            } catch (e: IOException) {
                step(header + "DNS ${url.domain} failed: ${e.message}; checks skipped\n", 1 + checks)
                continue
            }
            val ip = address.hostAddress
            if (url.enablePing && running) step("Ping $ip:\n" + exec("ping", "-c", "4", "-i", "0.2", "-W", "2", ip))
            if (url.enableSocket && running) step("TCP connect $ip:${url.port}: ${connect(address, url.port)}\n")
            if (url.enableTraceRoute && running) step("Traceroute $ip:\n" + trace(ip))
        }
        val whole = log.toString()
        mainHandler.post {
            if (running) {
                running = false
                listener.onNetDiagnosisFinish(whole)
            }
        }
    }

    /** Logs a step's lines and tells the listener, unless the run has been stopped by then. */
    private fun step(text: String, steps: Int = 1) {
        log.append(text)
        progress += steps
        val reached = progress.toString()
        mainHandler.post { if (running) listener.onNetDiagnosisUpdate(text, reached) }
    }

    private fun connect(address: InetAddress, port: Int): String {
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(address, port), CONNECT_TIMEOUT_MS) }
            "connected in ${(System.nanoTime() - start) / 1_000_000} ms"
        } catch (e: IOException) {
            "failed: ${e.message}"
        }
    }

    /** One ping a hop with a growing TTL, until the destination answers or the hop limit. */
    private fun trace(ip: String): String {
        val hops = StringBuilder()
        for (ttl in 1..MAX_HOPS) {
            if (!running) break
            val out = exec("ping", "-n", "-c", "1", "-W", "1", "-t", ttl.toString(), ip)
            val from = FROM.find(out)?.groupValues?.get(1)
            val time = TIME.find(out)?.groupValues?.get(1)?.let { "  $it ms" } ?: ""
            hops.append("$ttl  ${from ?: "*"}$time\n")
            if (out.contains("bytes from")) break
        }
        return hops.toString()
    }

    /** The command's output, or the reason it could not run; a stop kills it. */
    private fun exec(vararg command: String): String = try {
        val started = ProcessBuilder(*command).redirectErrorStream(true).start()
        process = started
        if (!running) started.destroy()
        started.inputStream.bufferedReader().use { it.readText() }.also { started.waitFor() }
    } catch (e: IOException) {
        "${command[0]} failed: ${e.message}\n"
    } finally {
        process = null
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 5000
        const val MAX_HOPS = 30
        val FROM = Regex("from ([0-9a-fA-F.:]*[0-9a-fA-F])", RegexOption.IGNORE_CASE)
        val TIME = Regex("time=([0-9.]+)")
    }
}
