/*
 * Client for the binder service registered as "extend_screen". init looks the service up, watches
 * it for death and registers an internal observer whose main-looper callbacks keep
 * mExtendScreenState current. getExtendScreenState queries the service only while that cache is
 * -1. Each observer is wrapped in an ObserverDelegate that reposts service callbacks to the
 * observer's own looper. Observers registered before init, or after the service died, are kept
 * only locally.
 */
package mitara.view.extendscreen;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.os.SomeArgs;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ExtendScreenHolder;

public final class ExtendScreenManagerImpl implements ExtendScreenManager {
    /**
     * Guarded by its own monitor. Every delegate stays here so that unregister can find it again
     * by observer identity.
     */
    private final ArrayList<ObserverDelegate> mDelegates = new ArrayList<>();
    private IExtendScreenManager mInstanse;
    private Context mContext;
    /**
     * -1 means unknown. The field is written from the main looper, binder threads and setter
     * callers, hence volatile.
     */
    private volatile byte mExtendScreenState = -1;
    /**
     * init registers this with a main-looper Handler, so these writes happen on the main thread.
     * Exit resets the cache to NONE, not to unknown.
     */
    private ExtendScreenManager.ExtendScreenObserver mInnerObserver = new ExtendScreenObserver() {
        @Override
        public void onExtendScreenStateChanged(byte state) {
            mExtendScreenState = state;
        }

        @Override
        public void onExtendScreenStateEnter(byte state) {
            mExtendScreenState = state;
        }

        @Override
        public void onExtendScreenStateExit() {
            mExtendScreenState = BIT_STATE_NONE;
        }
    };
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Resetting to -1 first makes later reads fall back to querying. The inner observer's
            // remote unregister then fails against the dead binder and is only printed. Caller
            // observers remain in mDelegates.
            mExtendScreenState = -1;
            unregisterStateObserver(mInnerObserver);
            mInstanse.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mInstanse = null;
            ExtendScreenHolder.releaseManager();
        }
    };

    /**
     * Binder object handed to the service. Each incoming call is packed into a Message for the
     * wrapped observer's looper, so user callbacks run on that looper rather than on the binder
     * thread.
     */
    private static class ObserverDelegate extends IExtendScreenObserver.Stub
            implements Handler.Callback {
        private static final int MSG_ENTER = 1;
        private static final int MSG_EXIT = 2;
        private static final int MSG_CHANGE = 3;

        final ExtendScreenManager.ExtendScreenObserver mObserver;
        final Handler mHandler;

        public ObserverDelegate(ExtendScreenManager.ExtendScreenObserver observer, Looper looper) {
            mObserver = observer;
            mHandler = new Handler(looper, this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENTER: {
                    SomeArgs args = (SomeArgs)msg.obj;
                    // argi1 is an int, and the cast restores the byte sent, for example 2 for
                    // BIT_STATE_SINK. The args go back to their pool only after the callback
                    // returns.
                    mObserver.onExtendScreenStateEnter((byte)args.argi1);
                    args.recycle();
                } return true;
                case MSG_EXIT: {
                    mObserver.onExtendScreenStateExit();
                } return true;
                case MSG_CHANGE: {
                    SomeArgs args = (SomeArgs)msg.obj;
                    mObserver.onExtendScreenStateChanged((byte)args.argi1);
                    args.recycle();
                } return true;
            }
            return false;
        }

        @Override
        public void onExtendScreenStateEnter(byte state) throws RemoteException {
            SomeArgs args = SomeArgs.obtain();
            args.argi1 = state;
            mHandler.obtainMessage(MSG_ENTER, args).sendToTarget();
        }

        @Override public void onExtendScreenStateExit() throws RemoteException {
            mHandler.obtainMessage(MSG_EXIT).sendToTarget();
        }

        @Override
        public void onExtendScreenStateChanged(byte state) throws RemoteException {
            SomeArgs args = SomeArgs.obtain();
            args.argi1 = state;
            mHandler.obtainMessage(MSG_CHANGE, args).sendToTarget();
        }
    }

    @Override
    public byte getExtendScreenState() {
        if (mExtendScreenState >= 0) {
            return mExtendScreenState;
        }
        // With no service, or a failed query, the result is NONE and the cache stays -1, so the
        // next call queries again.
        byte state = BIT_STATE_NONE;
        try {
            IExtendScreenManager instance = mInstanse;
            if (instance != null) {
                state = mExtendScreenState = instance.getExtendScreenState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return state;
    }

    public ExtendScreenManagerImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean init() {
        // When nothing is registered under the name, init returns false and the manager holds no
        // service.
        IBinder binder = ServiceManager.getService(SERVICE_NAME);
        if (binder == null) {
            return false;
        }
        mInstanse = IExtendScreenManager.Stub.asInterface(binder);
        try {
            // A failed link is only printed, and init still returns true.
            binder.linkToDeath(mDeathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This must follow the assignment to mInstanse, otherwise the inner observer would be
        // stored locally but never sent to the service.
        registerStateObserver(mInnerObserver, new Handler(mContext.getMainLooper()));
        return true;
    }

    @Override
    public void registerStateObserver(ExtendScreenManager.ExtendScreenObserver observer, Handler handler) {
        synchronized (mDelegates) {
            // A new delegate is made per call, so registering one observer twice delivers each
            // event twice. handler must be non-null.
            ObserverDelegate delegate = new ObserverDelegate(observer, handler.getLooper());
            try {
                IExtendScreenManager instance = mInstanse;
                if (instance != null) {
                    instance.registerStateObserver(delegate);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mDelegates.add(delegate);
        }
    }

    @Override
    public boolean sendCommand(String cmd, String arg) {
        return false;
    }

    @Override
    public boolean setExtendScreenState(byte state) {
        boolean result = false;
        try {
            IExtendScreenManager instance = mInstanse;
            if (instance != null) {
                result = instance.setExtendScreenState(state);
            }
            // The cache changes only when the service reports success. With no service the result
            // is false and the cache is left unchanged.
            if (result) {
                mExtendScreenState = state;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void unregisterStateObserver(ExtendScreenManager.ExtendScreenObserver observer) {
        synchronized (mDelegates) {
            Iterator<ObserverDelegate> iter = mDelegates.iterator();
            while(iter.hasNext()) {
                ObserverDelegate delegate = iter.next();
                // Compares by identity. Every delegate wrapping this observer is removed, and
                // iter.remove keeps the loop valid while deleting.
                if (delegate.mObserver == observer) {
                    try {
                        IExtendScreenManager instance = mInstanse;
                        if (instance != null) {
                            instance.unregisterStateObserver(delegate);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    iter.remove();
                }
            }
        }
    }
}
