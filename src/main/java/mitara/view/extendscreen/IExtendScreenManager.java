/*
 * Binder interface for the extended-screen service, split into a receiving Stub and a sending
 * Proxy. asInterface returns the local Stub when the binder lives in this process and otherwise
 * wraps it in a Proxy. Each Proxy method writes the token and arguments, makes a blocking transact
 * with a fixed code, rethrows any reported exception and reads the result. Stub.onTransact decodes
 * the same layout and calls the abstract method, so both sides must agree on codes and on the
 * order and type of every value.
 */
package mitara.view.extendscreen;

import android.os.RemoteException;

public interface IExtendScreenManager extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements mitara.view.extendscreen.IExtendScreenManager
    {
        /**
         * Written first in every request and checked by enforceInterface on receipt, so a request
         * carrying another interface's token is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "mitara.view.extendscreen.IExtendScreenManager";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an mitara.view.extendscreen.IExtendScreenManager interface,
         * generating a proxy if needed.
         */
        public static mitara.view.extendscreen.IExtendScreenManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface is non-null only when obj is a Stub in this process, which skips
            // parceling for local calls.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof mitara.view.extendscreen.IExtendScreenManager))) {
                return ((mitara.view.extendscreen.IExtendScreenManager)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION. Renumbering on one side only
         * would make calls run the wrong method.
         */
        static final int TRANSACTION_registerStateObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterStateObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setExtendScreenState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getExtendScreenState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerStateObserver:
                {
                    data.enforceInterface(DESCRIPTOR);
                    mitara.view.extendscreen.IExtendScreenObserver observer;
                    // A null binder in the parcel gives a null observer here.
                    observer = mitara.view.extendscreen.IExtendScreenObserver.Stub.asInterface(data.readStrongBinder());
                    registerStateObserver(observer);
                    // Writes the no-error marker that the Proxy's readException expects before any
                    // result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterStateObserver:
                {
                    data.enforceInterface(DESCRIPTOR);
                    mitara.view.extendscreen.IExtendScreenObserver observer;
                    observer = mitara.view.extendscreen.IExtendScreenObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterStateObserver(observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setExtendScreenState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result;
                    result = setExtendScreenState(data.readByte());
                    reply.writeNoException();
                    // A boolean travels as int 1 or 0, and the Proxy maps any nonzero int back to
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getExtendScreenState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    byte state;
                    state = getExtendScreenState();
                    reply.writeNoException();
                    reply.writeByte(state);
                    return true;
                }
            }
            // Unhandled codes go to Binder's default handling, which covers the system codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender used for binders from other processes. asBinder gives back the remote binder it
         * wraps.
         */
        private static class Proxy implements mitara.view.extendscreen.IExtendScreenManager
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
            public void registerStateObserver(mitara.view.extendscreen.IExtendScreenObserver observer) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so even a failed
                // transact returns them.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder.
                    data.writeStrongBinder((((observer!=null))?(observer.asBinder()):(null)));
                    // Flags 0 makes the call synchronous: this thread blocks until the service has
                    // run the method and replied.
                    mRemote.transact(Stub.TRANSACTION_registerStateObserver, data, reply, 0);
                    // Rethrows here any exception the Stub wrote into the reply.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterStateObserver(mitara.view.extendscreen.IExtendScreenObserver observer) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((observer!=null))?(observer.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterStateObserver, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setExtendScreenState(byte state) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(state);
                    mRemote.transact(Stub.TRANSACTION_setExtendScreenState, data, reply, 0);
                    reply.readException();
                    // Read only after readException, matching the Stub's write order of status
                    // then int.
                    result = (0!=reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public byte getExtendScreenState() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                byte state;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExtendScreenState, data, reply, 0);
                    reply.readException();
                    // The byte follows the status, in the order the Stub wrote them.
                    state = reply.readByte();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return state;
            }
        }
    }
    /**
     * The Stub subclass implements these. Each may throw RemoteException when reached through a
     * Proxy.
     */
    public void registerStateObserver(mitara.view.extendscreen.IExtendScreenObserver observer) throws android.os.RemoteException;
    public void unregisterStateObserver(mitara.view.extendscreen.IExtendScreenObserver observer) throws android.os.RemoteException;
    public boolean setExtendScreenState(byte state) throws android.os.RemoteException;
    public byte getExtendScreenState() throws android.os.RemoteException;
}
