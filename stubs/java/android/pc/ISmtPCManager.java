// Stand-in for the vendor OS binder interface android.pc.ISmtPCManager (service "smt_pcm"), which
// SDK 35 lacks. The service does not exist on this host, so asInterface gives no proxy for a remote
// binder; callers then answer as written for an absent service. Only the members the tree calls.
package android.pc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.voice.ISmtVoiceCommandCallback;

public interface ISmtPCManager extends IInterface {
    void registerCallback(String packageName, ISmtVoiceCommandCallback callback) throws RemoteException;

    boolean isRecognizing() throws RemoteException;

    boolean startRecongnize(String packageName, ISmtVoiceCommandCallback callback, int mode) throws RemoteException;

    void stopRecongnize(boolean cancel) throws RemoteException;

    abstract class Stub extends Binder implements ISmtPCManager {
        private static final String DESCRIPTOR = "android.pc.ISmtPCManager";

        public static ISmtPCManager asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISmtPCManager ? (ISmtPCManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
