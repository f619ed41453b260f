/*
 * Walks through the calls an app makes on the location service and prints each result. It wraps a
 * StandInLocationService in a binder that marshals every call and gets a proxy from
 * Stub.asInterface. It then turns mock mode on, subscribes a listener and a PendingIntent, pushes
 * mock positions and unsubscribes both. The order matters: setMockLocation returns false and
 * reaches nobody until setMockMode(true, ...) has run, and a position reaches only the subscribers
 * registered before it. Listener callbacks happen inside setMockLocation, but PendingIntent
 * broadcasts wait on the main looper until it is idled.
 */
package com.yunos.lbs.location.example;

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

import com.yunos.lbs.location.IYunLocationListener;
import com.yunos.lbs.location.StandInLocationService;
import com.yunos.lbs.location.YunLocation;
import com.yunos.lbs.location.YunLocationRequest;
import com.yunos.lbs.location.YunLocationService;
import com.yunos.lbs.location.YunMockLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A client of the location service, as an app would be one. Run it with
 * mvn -B -q test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    /**
     * Action shared by the receiver's filter and the PendingIntent's intent; if the two differed,
     * the broadcasts the service sends would never reach the receiver.
     */
    private static final String ACTION_LOCATION = "com.yunos.lbs.location.example.LOCATION";

    @Test
    public void run() throws RemoteException {
        Context context = RuntimeEnvironment.getApplication();

        // The host's part: the service lives in another process, so its binder reaches the app
        // as one whose calls are marshalled.
        StandInLocationService standIn = new StandInLocationService(context);
        // This Binder never attaches an interface, so asInterface below cannot find a local object
        // and returns a proxy; each call is then written to a Parcel and handed here for the
        // service's Stub to read back.
        IBinder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return standIn.transact(code, data, reply, flags);
            }
        };

        // The app's part.
        YunLocationService service = YunLocationService.Stub.asInterface(binder);
        System.out.println("bound: " + service.getClass().getName());
        // Prints null here, since the service sets its last location only in a successful
        // setMockLocation.
        System.out.println("last location before any: " + service.getLastLocation());

        YunMockLocationListener mockListener = new YunMockLocationListener.Stub() {
            @Override
            public void onLocationChanged(YunLocation location) {
                System.out.println("mock listener got " + location);
            }
        };
        // Mock mode has to be on before setMockLocation, which otherwise returns false and
        // delivers nothing; the service keeps the mock listener only while the mode is enabled.
        System.out.println("setMockMode(true): " + service.setMockMode(true, mockListener));

        IYunLocationListener listener = new IYunLocationListener.Stub() {
            @Override
            public void onLocationChanged(YunLocation location) {
                System.out.println("listener got " + location);
            }
        };
        YunLocationRequest request = new YunLocationRequest();
        request.setInterval(1000);
        // The service ignores the request and just registers the listener, so interval and
        // priority do not change what the listener receives.
        request.setPriority(YunLocationRequest.PRIORITY_HIGH_ACCURACY);
        System.out.println("requestLocationUpdates: " + service.requestLocationUpdates(request, listener));

        // The receiver turns the extra back into a YunLocation with unserialize, the counterpart
        // of the serialize call the service makes before sending.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                YunLocation location = YunLocation.unserialize(
                        intent.getStringExtra(StandInLocationService.EXTRA_LOCATION));
                System.out.println("receiver got " + location);
            }
        }, new IntentFilter(ACTION_LOCATION), Context.RECEIVER_NOT_EXPORTED);
        // FLAG_MUTABLE lets the intent the service passes to send add EXTRA_LOCATION to the
        // broadcast; the same PendingIntent object is passed later to removePendingUpdates.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_LOCATION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        System.out.println("requestPendingUpdates: " + service.requestPendingUpdates(request, pendingIntent));

        // Each position reaches the listener, the mock listener and, once the looper is idled, the
        // receiver, so each is printed three times besides the setMockLocation result.
        setMockLocation(service, 30.2741, 120.1551);
        setMockLocation(service, 30.2750, 120.1560);
        // Both calls give the second position: the service keeps only the latest mock location and
        // answers getCurrentLocation with that same value.
        System.out.println("getLastLocation: " + service.getLastLocation());
        System.out.println("getCurrentLocation: " + service.getCurrentLocation());

        // The service picks the listener to drop by comparing asBinder(), so passing the same
        // listener object is enough even after marshalling.
        service.unregisterListener(listener);
        System.out.println("unregisterListener done");
        System.out.println("removePendingUpdates: " + service.removePendingUpdates(pendingIntent));
        // With the listener and the PendingIntent removed, only the mock listener prints this
        // third position; mock mode is still on, so the call still returns true.
        setMockLocation(service, 30.2760, 120.1570);
    }

    /**
     * Builds a GPS fix, hands it to the service (which marks it as mock and keeps it as the last
     * location), then runs the main looper so queued broadcasts arrive before the next step.
     */
    private static void setMockLocation(YunLocationService service, double latitude, double longitude)
            throws RemoteException {
        YunLocation location = new YunLocation();
        location.setProvider(YunLocation.PROVIDER_GPS);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setRadius(10);
        location.setTime(System.currentTimeMillis());
        System.out.println("setMockLocation(" + latitude + ", " + longitude + "): "
                + service.setMockLocation(location));
        // Delivers the broadcasts that the service's PendingIntents sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
