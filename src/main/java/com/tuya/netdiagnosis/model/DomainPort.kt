package com.tuya.netdiagnosis.model

import androidx.annotation.Keep

import com.tuya.netdiagnosis.NetDiagnosisConfig

/**
 * Domain port
 */
@Keep
data class DomainPort @JvmOverloads constructor(
    val domain: String,
    val alias: String,
    val port: Int,
    val enablePing: Boolean = true,
    val enableSocket: Boolean = true,
    val enableTraceRoute: Boolean = true
) {

    /**
     * Alias or domain, depending on the config, joined with the port
     */
    fun getContent(): String {
        // The config is read on every call. For example, alias "api" and port 443 give "api:443".
        return if (NetDiagnosisConfig.getShowAlias()) "${alias}:${port}"
        else "${domain}:${port}"
    }
}
