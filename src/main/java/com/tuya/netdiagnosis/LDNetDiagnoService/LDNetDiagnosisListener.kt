package com.tuya.netdiagnosis.LDNetDiagnoService

/**
 * Told of a diagnosis run's progress, always on the main thread.
 */
interface LDNetDiagnosisListener {

    /** The whole log, once, when the run ends. */
    fun onNetDiagnosisFinish(log: String?)

    /** The lines of the step just done, and the progress reached, counted from 1. */
    fun onNetDiagnosisUpdate(text: String?, progress: String?)
}
