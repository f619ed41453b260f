/*
 * Callback contract for a listener that receives a YunLocation, such as the one passed to
 * setMockMode, possibly across processes. A listener subclasses Stub. A holder of its binder calls
 * it through Proxy, which writes the token, a presence flag and the location, then makes a
 * blocking transact. Stub.onTransact reads these back in that order and calls onLocationChanged.
 */
package com.yunos.lbs.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface YunMockLocationListener extends IInterface {

    public abstract static class Stub extends Binder implements YunMockLocationListener {

        private static final String DESCRIPTOR = "com.yunos.lbs.location.IYunMockLocationListener";

        /**
         * Equals 1, the first code available to user transactions; Proxy and onTransact must agree
         * on this value.
         */
        static final int TRANSACTION_onLocationChanged = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Package-private rather than private, so YunLocationService.Stub in the same package can
         * wrap a remote listener binder in it.
         */
        static final class Proxy implements YunMockLocationListener {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onLocationChanged(YunLocation location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(YunMockLocationListener.Stub.DESCRIPTOR);
                    if (null != location) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the caller blocks until the listener's
                    // onLocationChanged returns, and readException then rethrows any exception it
                    // recorded.
                    remote.transact(YunMockLocationListener.Stub.TRANSACTION_onLocationChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Lets queryLocalInterface return this object, so a same-process caller can use it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                }
                case TRANSACTION_onLocationChanged:
                {
                    // Rejects a parcel whose token is not this DESCRIPTOR before the flag and
                    // location are read.
                    data.enforceInterface(DESCRIPTOR);
                    YunLocation location;
                    if (0 != data.readInt()) {
                        location = YunLocation.CREATOR.createFromParcel(data);
                    } else {
                        location = null;
                    }
                    onLocationChanged(location);
                    reply.writeNoException();
                    result = true;
                    break;
                }
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

    }

    public void onLocationChanged(YunLocation location) throws RemoteException;

}
