package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to another vendor id service. The codes run from 1 to 5 in the order
 * isSupported, getOaid, getVaid, getAaid, getUdid, and they must match the remote side.
 */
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
         * Returns the local implementation in-process. Otherwise it returns a proxy. A null binder
         * gives null.
         */
        public static IDidAidlInterface asInterface(IBinder paramIBinder)
        {
            if (paramIBinder == null)
                return null;
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if ((localIInterface != null) && ((localIInterface instanceof IDidAidlInterface)))
                return (IDidAidlInterface)localIInterface;
            return new Proxy2(paramIBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);

                // Replies with the descriptor string for the interface query.
                case 1598968902:
                    reply.writeString("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    return true;
                case 1:
                    data.enforceInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    boolean issuported = isSupported();
                    reply.writeNoException();
                    // Sent as an int, 1 or 0, and decoded by the proxy as non-zero meaning true.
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
         * Client-side proxy. Unlike the other interface there is no default-implementation
         * fallback, and the result of transact is ignored, so an unhandled call falls through to
         * reading the reply.
         */
        private static class Proxy2 implements IDidAidlInterface
        {
            private IBinder remote;

            Proxy2(IBinder paramIBinder)
            {
                this.remote = paramIBinder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                boolean bool = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(1, localParcel1, localParcel2, 0);
                    // This rethrows any exception written by the remote before the result is read.
                    localParcel2.readException();
                    int i = localParcel2.readInt();
                    if (i != 0)
                        bool = true;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return bool;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(2, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    // The return inside the try still runs the finally block, so both parcels are
                    // recycled before the string is returned.
                    String str = localParcel2.readString();
                    return str;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getVaid() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getAaid() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getUdid() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(5, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    String str = localParcel2.readString();
                    return str;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }
}
