/*
 * Drives the service's methods through a Proxy and a marshalling binder against a fresh
 * StandInLocationService, checking return values and what listeners, the mock listener and a
 * broadcast receiver get. bind() runs before each test and rebuilds context, service and proxy, so
 * no subscriptions or last location carry over between tests. Because the service delivers nothing
 * until mock mode is on, most tests call setMockMode(true, null) first. Two tests call transact
 * and asInterface directly to check the interface-token check and the in-process shortcut.
 */
package com.yunos.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Each call goes Proxy, Stub.onTransact, stand-in, as it does from an app's process. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Context context;
    private StandInLocationService standIn;
    private YunLocationService service;

    /** A binder as another process sees it: no local interface, every call marshalled. */
    private static IBinder acrossProcesses(IBinder local) {
        // The wrapper attaches no interface, so asInterface on it falls back to a Proxy;
        // onTransact passes the raw Parcels to the wrapped binder, whose Stub unmarshals them.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Keeps each location it is given, in order, so tests can count deliveries and inspect each
     * one.
     */
    private static class Recorder extends IYunLocationListener.Stub {
        final List<YunLocation> got = new ArrayList<>();

        @Override
        public void onLocationChanged(YunLocation location) {
            got.add(location);
        }
    }

    /**
     * Only latitude is set; tests use it as a tag to tell deliveries apart.
     */
    private static YunLocation at(double latitude) {
        YunLocation location = new YunLocation();
        location.setLatitude(latitude);
        return location;
    }

    @Before
    public void bind() {
        context = RuntimeEnvironment.getApplication();
        standIn = new StandInLocationService(context);
        service = YunLocationService.Stub.asInterface(acrossProcesses(standIn));
    }

    @Test
    public void lastAndCurrentLocation() throws RemoteException {
        assertNull(service.getLastLocation());
        assertNull(service.getCurrentLocation());

        // Without mock mode, setMockLocation would return false and leave the last location null;
        // a null mock listener is accepted.
        service.setMockMode(true, null);
        assertTrue(service.setMockLocation(at(30.5)));

        // Both getters read the same stored field, so one mock location answers both.
        assertEquals(30.5, service.getLastLocation().getLatitude(), 0);
        assertEquals(30.5, service.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void listenerUpdates() throws RemoteException {
        Recorder requested = new Recorder();
        Recorder registered = new Recorder();
        service.setMockMode(true, null);
        // requestLocationUpdates ignores the request and does what registerListener does, so both
        // recorders end up in the same list.
        assertTrue(service.requestLocationUpdates(new YunLocationRequest(), requested));
        assertTrue(service.registerListener(registered));

        service.setMockLocation(at(1));
        // The argument is unmarshalled anew on each call; the one-delivery-per-recorder asserts
        // below show that removal still finds the listener.
        service.unregisterListener(requested);
        service.unregisterListener(registered);
        service.setMockLocation(at(2));

        assertEquals(1, requested.got.size());
        assertEquals(1, requested.got.get(0).getLatitude(), 0);
        assertEquals(1, registered.got.size());
        // The service sets the mock flag on each location before delivering it, so the location
        // the listener got carries it.
        assertTrue(registered.got.get(0).isMockLocation());
    }

    @Test
    public void pendingUpdates() throws RemoteException {
        List<YunLocation> got = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra holds the string that the service built with serialize, so unserialize
                // turns it back into a location.
                got.add(YunLocation.unserialize(intent.getStringExtra(StandInLocationService.EXTRA_LOCATION)));
            }
        }, new IntentFilter("test.LOCATION"), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("test.LOCATION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        service.setMockMode(true, null);
        // A null request is accepted; only a null PendingIntent is refused.
        assertTrue(service.requestPendingUpdates(null, pendingIntent));

        service.setMockLocation(at(3));
        // Broadcasts wait on the main looper; idling here delivers the one for latitude 3 before
        // the subscription is removed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The PendingIntent crosses the binder on both calls, and List.remove finds it through
        // PendingIntent equality, not object identity.
        assertTrue(service.removePendingUpdates(pendingIntent));
        service.setMockLocation(at(4));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals(3, got.get(0).getLatitude(), 0);
    }

    @Test
    public void mockMode() throws RemoteException {
        List<YunLocation> got = new ArrayList<>();
        YunMockLocationListener mockListener = new YunMockLocationListener.Stub() {
            @Override
            public void onLocationChanged(YunLocation location) {
                got.add(location);
            }
        };
        // Mock mode starts off, so the call is refused and no mock listener is set yet.
        assertFalse(service.setMockLocation(at(5)));

        // The service stores the mock listener only while mode is enabled; turning mode off drops
        // it.
        assertTrue(service.setMockMode(true, mockListener));
        assertTrue(service.setMockLocation(at(6)));

        assertEquals(1, got.size());
        assertEquals(6, got.get(0).getLatitude(), 0);
        assertTrue(got.get(0).isMockLocation());
    }

    @Test
    public void asInterfaceInTheServiceProcessGivesTheServiceItself() {
        // On the service's own binder, asInterface finds the local interface and returns the
        // object itself with no marshalling; through acrossProcesses it gets a separate Proxy.
        assertSame(standIn, YunLocationService.Stub.asInterface(standIn));
        assertNotSame(standIn, service);
    }

    @Test
    public void transactionWithAnotherInterfaceTokenIsRefused() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Writes the listener interface's descriptor instead of the service's, so the Stub's token
        // check fails for this transaction.
        data.writeInterfaceToken("com.yunos.lbs.location.IYunLocationListener");
        // Calling transact directly skips the Proxy, which would have written the right token.
        service.asBinder().transact(YunLocationService.Stub.TRANSACTION_getLastLocation, data, reply, 0);
        // As across processes, the service's exception comes back in the reply.
        assertThrows(SecurityException.class, reply::readException);
        // Parcels from obtain are pooled, so they go back with recycle once read.
        reply.recycle();
        data.recycle();
    }

    @Test
    public void listenerProxyDeliversAcrossProcesses() throws RemoteException {
        Recorder recorder = new Recorder();
        // Checks the same shortcut for the listener interface: the proxy differs from the
        // recorder, yet the marshalled call still lands in it.
        IYunLocationListener proxy = IYunLocationListener.Stub.asInterface(acrossProcesses(recorder));
        assertNotSame(recorder, proxy);

        proxy.onLocationChanged(at(7));

        assertEquals(7, recorder.got.get(0).getLatitude(), 0);
    }
}
