/*
 * Binder interface through which the extended-screen service pushes state events to an observer,
 * again as a receiving Stub and a sending Proxy. The Proxy sends every call one-way with no reply
 * parcel, so the sender does not wait and no exception from the far side returns to it.
 * Stub.onTransact checks the token and, for enter and change, reads one state byte, then calls the
 * abstract method and writes nothing back. ObserverDelegate in ExtendScreenManagerImpl is the Stub
 * subclass handed to the service.
 */
package mitara.view.extendscreen;

public interface IExtendScreenObserver extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements mitara.view.extendscreen.IExtendScreenObserver
    {
        /**
         * Must match the string the Proxy writes, or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "mitara.view.extendscreen.IExtendScreenObserver";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an mitara.view.extendscreen.IExtendScreenObserver interface,
         * generating a proxy if needed.
         */
        public static mitara.view.extendscreen.IExtendScreenObserver asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A Stub in this process is returned directly, so local calls bypass parcels entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof mitara.view.extendscreen.IExtendScreenObserver))) {
                return ((mitara.view.extendscreen.IExtendScreenObserver)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2 in method order. Sender and receiver
         * must use the same numbering.
         */
        static final int TRANSACTION_onExtendScreenStateEnter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onExtendScreenStateExit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onExtendScreenStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onExtendScreenStateEnter:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte streamType;
                    // The byte read into streamType is the state the sender wrote.
                    streamType = data.readByte();
                    onExtendScreenStateEnter(streamType);
                    // No reply is written, matching the one-way calls that pass no reply parcel.
                    return true;
                }
                case TRANSACTION_onExtendScreenStateExit:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Exit carries no arguments beyond the token.
                    onExtendScreenStateExit();
                    return true;
                }
                case TRANSACTION_onExtendScreenStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte streamType;
                    streamType = data.readByte();
                    onExtendScreenStateChanged(streamType);
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements mitara.view.extendscreen.IExtendScreenObserver
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onExtendScreenStateEnter(byte state) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                // Only one parcel is needed, because a one-way call gets no reply.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(state);
                    // FLAG_ONEWAY returns once the transaction is queued. The observer's method
                    // runs later, in the receiving process.
                    mRemote.transact(Stub.TRANSACTION_onExtendScreenStateEnter, data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Recycled even if transact throws.
                    data.recycle();
                }
            }
            @Override
            public void onExtendScreenStateExit() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onExtendScreenStateExit, data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
            @Override
            public void onExtendScreenStateChanged(byte state) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(state);
                    mRemote.transact(Stub.TRANSACTION_onExtendScreenStateChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }
    /**
     * When reached through a Proxy, this runs on a binder thread of the receiving process.
     */
    public void onExtendScreenStateEnter(byte state) throws android.os.RemoteException;
    public void onExtendScreenStateExit() throws android.os.RemoteException;
    public void onExtendScreenStateChanged(byte state) throws android.os.RemoteException;
}
