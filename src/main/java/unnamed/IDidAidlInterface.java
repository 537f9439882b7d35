/*
 * Declares a second Binder contract for reading device identifiers, made of isSupported and four
 * getters that take no arguments. Stub.asInterface returns the in-process implementation or wraps
 * the binder in Proxy2. Each proxy call sends one numbered transaction carrying only the interface
 * token. Stub.onTransact answers it by calling the implementation and writing an exception marker
 * followed by the result, so codes 1 to 5 and this Parcel layout are shared by both sides.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDidAidlInterface extends IInterface
{
    boolean isSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    String getAaid() throws RemoteException;

    String getUdid() throws RemoteException;

    public static abstract class Stub extends Binder implements IDidAidlInterface
    {
        /**
         * A null binder gives null. A local object registered under this descriptor is returned as
         * is, and any other binder is wrapped for cross-process calls.
         */
        public static IDidAidlInterface asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localIInterface = binder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if ((localIInterface != null) && ((localIInterface instanceof IDidAidlInterface)))
                return (IDidAidlInterface)localIInterface;
            return new Proxy2(binder);
        }

        /**
         * Codes map as follows: 1 is isSupported, 2 getOaid, 3 getVaid, 4 getAaid and 5 getUdid.
         * Each handled case checks the caller's token before doing anything. It writes the
         * no-exception marker before the value because the proxy reads them in that order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);

                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    return true;
                case 1:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    boolean issuported = isSupported();
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0, and the proxy maps any non-zero int to
                    // true.
                    reply.writeInt(issuported?1:0);
                    return true;
                case 2:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    String oaid = getOaid();
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 3:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    String vaid = getVaid();
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                case 4:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    String aaid = getAaid();
                    reply.writeNoException();
                    reply.writeString(aaid);
                    return true;
                case 5:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    String udid = getUdid();
                    reply.writeNoException();
                    reply.writeString(udid);
                    return true;
            }
        }

        /**
         * Holds only the remote binder and sends every call as a blocking transaction with flags
         * 0. The reply is read straight after transact returns.
         */
        private static class Proxy2 implements IDidAidlInterface
        {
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
             * Reads the reply's exception marker first, so an exception raised in the service is
             * rethrown here. Any non-zero int then yields true, so 1 gives true and 0 gives false.
             */
            @Override
            public boolean isSupported() throws RemoteException {
                boolean supported = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0)
                        supported = true;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return supported;
            }

            /**
             * Sends code 2. Returning from inside the try still runs the finally block, so both
             * Parcels are recycled only after the string has been read out of the reply.
             */
            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    String oaid = reply.readString();
                    return oaid;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 3 with only the token in the data Parcel.
             */
            @Override
            public String getVaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    String vaid = reply.readString();
                    return vaid;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 4 with only the token in the data Parcel.
             */
            @Override
            public String getAaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    String aaid = reply.readString();
                    return aaid;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 5, the last code the service dispatches.
             */
            @Override
            public String getUdid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    String udid = reply.readString();
                    return udid;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
