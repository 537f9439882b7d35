/*
 * Defines a Binder IPC contract for querying device identifiers from a remote service, split into
 * a service-side Stub and a client-side proxy. A client passes a service IBinder to
 * Stub.asInterface, which returns the in-process implementation when one is registered under the
 * descriptor, or else wraps the binder in Proxy2. Each proxy method writes the interface token and
 * any string argument into a Parcel, sends a numbered transaction, and reads back an exception
 * marker and then the result. Stub.onTransact does the mirror image on the service side, so both
 * sides must agree on codes 1 to 7 and on the order of values in each Parcel.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException when the remote process dies or the transaction fails.
 * The string results can be null, because the service side writes whatever its implementation
 * returns and readString gives null back for a null string.
 */
public interface IDeviceIdManager extends IInterface
{
    boolean isSupported() throws RemoteException;

    String getAaid(String paramString) throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getOaid(String paramString) throws RemoteException;

    String getUdid(String paramString) throws RemoteException;

    String getVaid(String paramString) throws RemoteException;

    String getSerial(String paramString) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceIdManager
    {
        /**
         * A null binder gives null, so callers must check the result. queryLocalInterface returns
         * a non-null object only when the binder lives in this process and was attached under this
         * descriptor; in that case calls go straight to it with no marshalling. Any other binder
         * is wrapped in Proxy2, which forwards each call across processes.
         */
        public static IDeviceIdManager asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            if ((iInterface != null) && ((iInterface instanceof IDeviceIdManager)))
                return (IDeviceIdManager)iInterface;
            return new Proxy2(binder);
        }

        /**
         * Returns the fallback that proxy methods consult when transact returns false. It is the
         * static Proxy2.sDefaultImpl, which holds null until something assigns it.
         */
        public static IDeviceIdManager getDefaultImpl()
        {
            return Proxy2.sDefaultImpl;
        }

        /**
         * Dispatches an incoming transaction by its code. Each handled case first checks the
         * caller's token with enforceInterface, which throws SecurityException on a mismatched
         * descriptor. It then calls the implementation, writes the no-exception marker followed by
         * the result, and returns true. The write order must match the proxy's reads, which are
         * readException first and then the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    // Codes not listed here are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                // A descriptor query is answered with the descriptor string alone, without a token
                // check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.coolpad.deviceidsupport.IDeviceIdManager");
                    return true;
                // Codes map as follows: 1 is getUdid, 2 getOaid, 3 getVaid, 4 getAaid, 5
                // getSerial, 6 isSupported and 7 getDeviceId. These numbers are the wire contract
                // with the proxy below, so a new method needs an unused code on both sides.
                case 1:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String udid = getUdid(data.readString());
                    reply.writeNoException();
                    reply.writeString(udid);
                    return true;
                case 7:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String deviceId = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 6:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    boolean issuported = isSupported();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and the proxy
                    // treats any non-zero value as true.
                    reply.writeInt(issuported?1:0);
                    return true;
                case 2:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String oaid = getOaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 3:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String vaid = getVaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                case 4:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String aaid = getAaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(aaid);
                    return true;
                case 5:
                    data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                    String serial = getSerial(data.readString());
                    reply.writeNoException();
                    reply.writeString(serial);
                    return true;
            }
        }

        private static class Proxy2 implements IDeviceIdManager
        {
            /**
             * This field is shared by every proxy instance. When set, it answers a call whose
             * transact returns false, and it is read only through Stub.getDefaultImpl.
             */
            public static IDeviceIdManager sDefaultImpl;
            private IBinder remote;

            Proxy2(IBinder remote)
            {
                this.remote = remote;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            /**
             * Obtains two pooled Parcels, writes the token and then the argument, and sends code
             * 4. When transact returns false and a default implementation exists, that
             * implementation answers. In every other case, including a false return with no
             * default, the reply is parsed: readException rethrows any exception the service
             * reported before the string is read. The finally block recycles both Parcels even
             * when an exception propagates.
             */
            public String getAaid(String paramString)
                    throws RemoteException
            {
                String aaid = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(paramString);
                    if ((!this.remote.transact(4, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        aaid = IDeviceIdManager.Stub.getDefaultImpl().getAaid(paramString);
                    }
                    else
                    {
                        reply.readException();
                        aaid = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return aaid;
            }

            /**
             * Follows the same pattern as getAaid but sends code 7 with no argument, so the data
             * Parcel holds only the token.
             */
            public String getDeviceId() throws RemoteException {
                String deviceId = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    if ((!this.remote.transact(7, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        deviceId = IDeviceIdManager.Stub.getDefaultImpl().getDeviceId();
                    }
                    else
                    {
                        reply.readException();
                        deviceId = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return deviceId;
            }

            /**
             * Sends code 2. The argument is written right after the token because onTransact reads
             * it immediately after enforceInterface.
             */
            public String getOaid(String paramString) throws RemoteException {
                String oaid = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(paramString);
                    if ((!this.remote.transact(2, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        oaid = IDeviceIdManager.Stub.getDefaultImpl().getOaid(paramString);
                    }
                    else
                    {
                        reply.readException();
                        oaid = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }

            /**
             * Sends code 1 with the same token-then-argument layout.
             */
            public String getUdid(String paramString)
            throws RemoteException {
                String udid = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(paramString);
                    if ((!this.remote.transact(1, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        udid = IDeviceIdManager.Stub.getDefaultImpl().getUdid(paramString);
                    }
                    else
                    {
                        reply.readException();
                        udid = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return udid;
            }

            /**
             * Sends code 6. The result starts at false and becomes true only when the reply int is
             * non-zero, so a reply of 1 gives true and a reply of 0 gives false.
             */
            public boolean isSupported()
                    throws RemoteException
            {
                boolean supported = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    if ((!this.remote.transact(6, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        supported = IDeviceIdManager.Stub.getDefaultImpl().isSupported();
                    }
                    else
                    {
                        reply.readException();
                        supported = false;
                        int i = reply.readInt();
                        if (i != 0)
                            supported = true;
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return supported;
            }



            /**
             * Sends code 3 with the same layout as the other single-argument getters.
             */
            public String getVaid(String paramString)
                    throws RemoteException
            {
                String vaid = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(paramString);
                    if ((!this.remote.transact(3, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        vaid = IDeviceIdManager.Stub.getDefaultImpl().getVaid(paramString);
                    }
                    else
                    {
                        reply.readException();
                        vaid = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return vaid;
            }
            /**
             * Sends code 5, and the service dispatches it to getSerial.
             */
            public String getSerial(String paramString)
                    throws RemoteException
            {
                String serial = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(paramString);
                    if ((!this.remote.transact(5, data, reply, 0)) && (IDeviceIdManager.Stub.getDefaultImpl() != null))
                    {
                        serial = IDeviceIdManager.Stub.getDefaultImpl().getSerial(paramString);
                    }
                    else
                    {
                        reply.readException();
                        serial = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return serial;
            }
        }
    }
}
