// Stand-in for the vendor OS binder callback android.voice.ISmtVoiceCommandCallback, which SDK 35
// lacks. Only the members the tree uses: the Stub the app's callback extends.
package android.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISmtVoiceCommandCallback extends IInterface {

    class Stub extends Binder implements ISmtVoiceCommandCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
