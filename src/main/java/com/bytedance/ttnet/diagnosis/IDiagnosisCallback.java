/*
 * A single callback that receives a finished diagnosis report as a string.
 */
package com.bytedance.ttnet.diagnosis;

/** Receives a diagnosis run's report. */
public interface IDiagnosisCallback {
    void onDiagnosisComplete(String result);
}
