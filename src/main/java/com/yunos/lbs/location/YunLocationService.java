/*
 * Defines a location service contract carried over Android Binder, so that callers in other
 * processes can read positions, subscribe to updates through a listener or a PendingIntent, and
 * switch a mock mode on or off. Callers get an instance from Stub.asInterface. In the service's
 * own process that returns the Stub subclass itself; in any other process it returns a Proxy that
 * flattens each argument into a Parcel and calls transact. The Stub's onTransact reads the same
 * fields in the same order, runs the matching abstract method, and writes an exception slot
 * followed by any result. Proxy and Stub share the descriptor, the transaction codes and the field
 * layout, so a change to any of them must be made on both sides.
 */
package com.yunos.lbs.location;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call through Proxy can fail when the Binder
 * transaction itself fails, for example when the service process has died.
 */
public interface YunLocationService extends IInterface {

    /**
     * Server side of the contract: the service subclasses Stub and implements the nine abstract
     * methods, and Stub supplies the Binder dispatch that unpacks calls arriving from Proxy
     * instances.
     */
    public abstract static class Stub extends Binder implements YunLocationService {

        /**
         * Written as the first field of every request and checked by enforceInterface on receipt,
         * so a parcel built for another interface is rejected before any argument is read; it is
         * also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.yunos.lbs.location.IYunLocationService";

        /**
         * Codes are matched by value, not by declaration order: registerListener is 4 and
         * unregisterListener is 7, between the others. Code 1 equals
         * IBinder.FIRST_CALL_TRANSACTION, the lowest user code. Proxy and onTransact both use
         * these constants, so any peer compiled with different numbers would dispatch to the wrong
         * method.
         */
        static final int TRANSACTION_getLastLocation = 1;
        static final int TRANSACTION_getCurrentLocation = 2;
        static final int TRANSACTION_requestLocationUpdates = 3;
        static final int TRANSACTION_requestPendingUpdates = 5;
        static final int TRANSACTION_removePendingUpdates = 6;
        static final int TRANSACTION_setMockMode = 8;
        static final int TRANSACTION_setMockLocation = 9;
        static final int TRANSACTION_registerListener = 4;
        static final int TRANSACTION_unregisterListener = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself; that is what lets asInterface skip the Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: each method encodes its arguments into a pooled request parcel, makes a
         * blocking two-way transact (flags 0), then decodes the reply.
         */
        private static final class Proxy implements YunLocationService {

            /**
             * Binder of the service, usually living in another process; asBinder hands it back so
             * the Proxy can itself be passed on as a binder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final YunLocation getLastLocation() throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they are returned
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                YunLocation _result = null;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    remote.transact(YunLocationService.Stub.TRANSACTION_getLastLocation, _data, _reply, 0);
                    // readException rethrows an exception that the service recorded in the reply,
                    // and the presence flag is read only when none was recorded. A flag of 0 means
                    // the service returned null, so _result stays null.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = YunLocation.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final YunLocation getCurrentLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                YunLocation _result = null;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    // Same request and reply layout as getLastLocation; only the transaction code
                    // differs.
                    remote.transact(YunLocationService.Stub.TRANSACTION_getCurrentLocation, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = YunLocation.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean requestLocationUpdates(YunLocationRequest request, IYunLocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    // A nullable parcelable is written as a presence int followed by its fields: 1
                    // plus the request, or a lone 0 for null. onTransact reads that int first to
                    // decide whether to unparcel.
                    if (null != request) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The listener travels as a binder reference rather than as data, so the
                    // service can call back into this process. A null listener is sent as a null
                    // binder.
                    _data.writeStrongBinder(null != listener ? listener.asBinder() : null);
                    remote.transact(YunLocationService.Stub.TRANSACTION_requestLocationUpdates, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 that onTransact writes.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean registerListener(IYunLocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    _data.writeStrongBinder(null != listener ? listener.asBinder() : null);
                    remote.transact(YunLocationService.Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean requestPendingUpdates(YunLocationRequest request, PendingIntent pendingIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    if (null != request) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Both flagged parcelables share one stream in a fixed order, request first
                    // and then pendingIntent. onTransact reads them in that order, so swapping the
                    // writes would misparse the arguments.
                    if (null != pendingIntent) {
                        _data.writeInt(1);
                        pendingIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(YunLocationService.Stub.TRANSACTION_requestPendingUpdates, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean removePendingUpdates(PendingIntent pendingIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    if (null != pendingIntent) {
                        _data.writeInt(1);
                        pendingIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(YunLocationService.Stub.TRANSACTION_removePendingUpdates, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void unregisterListener(IYunLocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    _data.writeStrongBinder(null != listener ? listener.asBinder() : null);
                    remote.transact(YunLocationService.Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    // No result is read here because the reply carries only the exception slot;
                    // readException is still needed so that a failure on the service side surfaces
                    // to this caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean setMockMode(boolean enabled, YunMockLocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    // enabled goes out as 1 or 0 ahead of the listener binder, which is the order
                    // the receiving case reads them in.
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeStrongBinder(null != listener ? listener.asBinder() : null);
                    remote.transact(YunLocationService.Stub.TRANSACTION_setMockMode, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean setMockLocation(YunLocation location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(YunLocationService.Stub.DESCRIPTOR);
                    if (null != location) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(YunLocationService.Stub.TRANSACTION_setMockLocation, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * A null binder gives null. queryLocalInterface finds an object only when the binder is a
         * Stub attached in this process; that object is returned directly, so calls become plain
         * method calls with no parceling. The instanceof check stops a foreign object attached
         * under the same descriptor from being cast. Any other binder is wrapped in a new Proxy.
         * For example, the service bound from another app yields a Proxy, while the same service
         * bound inside its own process yields the Stub.
         */
        public static YunLocationService asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iin && iin instanceof YunLocationService) {
                return (YunLocationService) iin;
            }
            return new YunLocationService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = false;
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the platform's descriptor query; no interface token is read for this
                    // code.
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                }
                case TRANSACTION_getLastLocation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    YunLocation location = getLastLocation();
                    // writeNoException must come before the presence flag, because Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    if (null != location) {
                        reply.writeInt(1);
                        // The flag marks this write as a method result, which lets the object's
                        // writeToParcel tell it apart from an argument write.
                        location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                }
                case TRANSACTION_getCurrentLocation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    YunLocation location = getCurrentLocation();
                    reply.writeNoException();
                    if (null != location) {
                        reply.writeInt(1);
                        location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                }
                case TRANSACTION_requestLocationUpdates:
                {
                    data.enforceInterface(DESCRIPTOR);
                    YunLocationRequest request;
                    if (0 != data.readInt()) {
                        request = YunLocationRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // The request's fields have already been consumed, so the next item in the
                    // stream is the listener binder, matching the Proxy's write order.
                    boolean success = requestLocationUpdates(request,
                            IYunLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_requestPendingUpdates:
                {
                    data.enforceInterface(DESCRIPTOR);
                    YunLocationRequest request;
                    if (0 != data.readInt()) {
                        request = YunLocationRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    PendingIntent pendingIntent;
                    // The second presence flag can be read only after the request's fields,
                    // because both share one stream.
                    if (0 != data.readInt()) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        pendingIntent = null;
                    }
                    boolean success = requestPendingUpdates(request, pendingIntent);
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_registerListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean success = registerListener(
                            IYunLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_removePendingUpdates:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PendingIntent pendingIntent;
                    if (0 != data.readInt()) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        pendingIntent = null;
                    }
                    boolean success = removePendingUpdates(pendingIntent);
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_unregisterListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener(
                            IYunLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    result = true;
                    break;
                }
                case TRANSACTION_setMockMode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = (0 != data.readInt());
                    // enabled is read first and then the binder, the Proxy's write order.
                    IBinder binder = data.readStrongBinder();
                    YunMockLocationListener listener;
                    // The binder is turned into a listener inline using the listener's descriptor
                    // string, which must equal YunMockLocationListener.Stub.DESCRIPTOR; that
                    // constant is private, while the listener's Proxy class is package-private so
                    // that it can be built here.
                    if (null == binder) {
                        listener = null;
                    } else {
                        // Prefer the local listener object when the binder lives in this process
                        IInterface iin = binder.queryLocalInterface("com.yunos.lbs.location.IYunMockLocationListener");
                        if (null != iin && iin instanceof YunMockLocationListener) {
                            listener = (YunMockLocationListener) iin;
                        } else {
                            listener = new YunMockLocationListener.Stub.Proxy(binder);
                        }
                    }
                    boolean success = setMockMode(enabled, listener);
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                case TRANSACTION_setMockLocation:
                {
                    data.enforceInterface(DESCRIPTOR);
                    YunLocation location;
                    if (0 != data.readInt()) {
                        location = YunLocation.CREATOR.createFromParcel(data);
                    } else {
                        location = null;
                    }
                    boolean success = setMockLocation(location);
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    result = true;
                    break;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the remaining platform
                    // codes and returns false for anything else, telling the caller that the
                    // transaction was not recognised.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }

    /**
     * May return null when the service has no location; the reply's presence flag carries that
     * null across.
     */
    public YunLocation getLastLocation() throws RemoteException;

    public YunLocation getCurrentLocation() throws RemoteException;

    public boolean requestLocationUpdates(YunLocationRequest request, IYunLocationListener listener) throws RemoteException;

    public boolean requestPendingUpdates(YunLocationRequest request, PendingIntent pendingIntent) throws RemoteException;

    public boolean registerListener(IYunLocationListener listener) throws RemoteException;

    public boolean removePendingUpdates(PendingIntent pendingIntent) throws RemoteException;

    /**
     * Returns nothing, so the only outcome a caller can observe is a thrown RemoteException or
     * service-side exception.
     */
    public void unregisterListener(IYunLocationListener listener) throws RemoteException;

    public boolean setMockMode(boolean enabled, YunMockLocationListener listener) throws RemoteException;

    public boolean setMockLocation(YunLocation location) throws RemoteException;

}
