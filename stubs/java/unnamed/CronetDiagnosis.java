package unnamed;

/**
 * Stand-in for the native Cronet (ttnet) library's diagnosis request interface, which has no public
 * artifact; its implementation (org.chromium.diagnosis.CronetDiagnosisRequestImpl) is not here.
 */
public interface CronetDiagnosis {
    void start();

    void cancel();

    void doExtraCommand(String command, String param);

    interface Listener {
        void onComplete(String result);
    }
}
