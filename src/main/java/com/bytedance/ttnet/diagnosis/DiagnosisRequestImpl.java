/*
 * Wraps a Cronet diagnosis implementation that the constructor creates by reflection from the
 * type, URLs, sample size and timeout. The public methods lock on this object and forward to that
 * delegate. The started and cancelled flags let start and cancel each act once, and extra commands
 * pass only after start. Results reach the callback stored by start through the inner listener.
 */
package com.bytedance.ttnet.diagnosis;

import java.lang.reflect.Constructor;
import java.util.List;

import unnamed.CronetDiagnosis;

class DiagnosisRequestImpl implements IDiagnosisRequest {
    private static final String TAG = "O000000o";
    private CronetDiagnosis delegate;
    private CronetDiagnosis.Listener listener = new DiagnosisListener();
    private IDiagnosisCallback callback;
    private boolean started = false;
    private boolean cancelled = false;
    private int type;
    private List<String> urls;
    private int sampleSize;
    private int timeout;
    private String userExtraInfo;

    /**
     * Any reflection failure propagates out of the constructor as an exception.
     */
    public DiagnosisRequestImpl(int type, List<String> urls, int sampleSize, int timeout) throws Exception {
        this.type = type;
        this.urls = urls;
        this.sampleSize = sampleSize;
        this.timeout = timeout;
        initDelegate();
    }

    private void initDelegate() throws Exception {
        if (delegate != null) return;
        String implClass = "org.chromium.diagnosis.CronetDiagnosisRequestImpl";
        // loadClass maps every loading failure to null, reported here as ClassNotFoundException.
        final Class<?> aClass = loadClass(implClass);
        if (aClass == null) {
            throw new ClassNotFoundException("org.chromium.diagnosis.CronetDiagnosisRequestImpl class not found");
        }
        // Needs a declared constructor taking listener, int, List, int, int in that order, else
        // NoSuchMethodException.
        Constructor<?> constructor = aClass.getDeclaredConstructor(CronetDiagnosis.Listener.class, int.class, List.class, int.class, int.class);
        Object instance = constructor.newInstance(listener, type, urls, sampleSize, timeout);
        if (instance instanceof CronetDiagnosis) {
            delegate = (CronetDiagnosis) instance;
        }
    }

    private Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void start(IDiagnosisCallback callback) {
        synchronized (this) {
            // A repeated start is ignored, so the first callback is kept.
            if (started) return;
            this.callback = callback;
            this.delegate.start();
            started = true;
            // Replays extra info set before start, since doExtraCommand dropped it then.
            if (userExtraInfo != null && !userExtraInfo.isEmpty()) {
                doExtraCommand("extra_info", userExtraInfo);
            }
        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            // Because started stays true, a cancelled request cannot be started again.
            if (!started || cancelled) return;
            this.delegate.cancel();
            cancelled = true;
        }
    }

    @Override
    public void doExtraCommand(String command, String param) {
        synchronized (this) {
            if (started == false) return;
            this.delegate.doExtraCommand(command, param);
        }
    }

    @Override
    public void setUserExtraInfo(String userExtraInfo) {
        synchronized (this) {
            // Stored for replay by start; the immediate forward reaches the delegate only if start
            // already ran.
            this.userExtraInfo = userExtraInfo;
            doExtraCommand("extra_info", userExtraInfo);
        }
    }

    class DiagnosisListener implements CronetDiagnosis.Listener {
        @Override
        public void onComplete(String result) {
            // Results arriving before start stores a callback are dropped.
            if (callback != null) {
                callback.onDiagnosisComplete(result);
            }
        }
    }
}
