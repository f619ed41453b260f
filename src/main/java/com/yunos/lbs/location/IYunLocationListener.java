/*
 * Binder contract for delivering a YunLocation to a listener that may live in another process. A
 * sender gets a listener from Stub.asInterface, which returns the local Stub when the binder is in
 * this process and otherwise wraps it in a Proxy. Proxy.onLocationChanged writes the location into
 * a Parcel and transacts. The receiving Stub.onTransact reads it back and calls its own
 * onLocationChanged. Both sides must agree on the descriptor, the transaction code and the layout:
 * a null marker, then the YunLocation fields.
 */
package com.yunos.lbs.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IYunLocationListener extends IInterface {

    public static abstract class Stub extends Binder implements IYunLocationListener {

        /**
         * Interface token that Proxy writes and onTransact checks, and that is answered to
         * INTERFACE_TRANSACTION, so both sides must hold the same value.
         */
        private static final String DESCRIPTOR = "com.yunos.lbs.location.IYunLocationListener";

        static final int TRANSACTION_onLocationChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, which lets
            // queryLocalInterface in asInterface find it and skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IYunLocationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IYunLocationListener) {
                return (IYunLocationListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLocationChanged:
                {
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    YunLocation yunLocation = null;
                    // The leading int is the null marker written by Proxy: 0 means null was sent,
                    // any other value means the YunLocation fields follow.
                    if (data.readInt() != 0) {
                        yunLocation = YunLocation.CREATOR.createFromParcel(data);
                    }
                    this.onLocationChanged(yunLocation);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IYunLocationListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onLocationChanged(YunLocation location) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that waits for the Stub's reply;
                    // readException then rethrows any exception the remote side wrote into the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_onLocationChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned here, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    public void onLocationChanged(YunLocation location) throws RemoteException;

}
