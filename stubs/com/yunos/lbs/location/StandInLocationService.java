// Stand-in for the device's location service, which apps bind to and which this project cannot
// have. It has no positioning hardware: the only positions it has are those given to
// setMockLocation while mock mode is on.
package com.yunos.lbs.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandInLocationService extends YunLocationService.Stub {

    /** Extra of each sent PendingIntent: the location as the string of YunLocation.serialize. */
    public static final String EXTRA_LOCATION = "com.yunos.lbs.location.extra.LOCATION";

    private final Context context;
    private final List<IYunLocationListener> listeners = new ArrayList<>();
    private final List<PendingIntent> pendingIntents = new ArrayList<>();
    private boolean mockMode;
    private YunMockLocationListener mockListener;
    private YunLocation lastLocation;

    public StandInLocationService(Context context) {
        this.context = context;
    }

    @Override
    public synchronized YunLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public synchronized YunLocation getCurrentLocation() {
        return lastLocation;
    }

    @Override
    public boolean requestLocationUpdates(YunLocationRequest request, IYunLocationListener listener) {
        return registerListener(listener);
    }

    @Override
    public synchronized boolean registerListener(IYunLocationListener listener) {
        if (null == listener) {
            return false;
        }
        listeners.add(listener);
        return true;
    }

    @Override
    public synchronized void unregisterListener(IYunLocationListener listener) {
        // A listener that came across a binder arrives as a new object on each call, so it is
        // found by its binder.
        IBinder binder = null != listener ? listener.asBinder() : null;
        listeners.removeIf(kept -> kept.asBinder() == binder);
    }

    @Override
    public synchronized boolean requestPendingUpdates(YunLocationRequest request, PendingIntent pendingIntent) {
        if (null == pendingIntent) {
            return false;
        }
        pendingIntents.add(pendingIntent);
        return true;
    }

    @Override
    public synchronized boolean removePendingUpdates(PendingIntent pendingIntent) {
        return pendingIntents.remove(pendingIntent);
    }

    @Override
    public synchronized boolean setMockMode(boolean enabled, YunMockLocationListener listener) {
        mockMode = enabled;
        mockListener = enabled ? listener : null;
        return true;
    }

    @Override
    public synchronized boolean setMockLocation(YunLocation location) throws RemoteException {
        if (!mockMode || null == location) {
            return false;
        }
        location.setIsMockLocation(true);
        lastLocation = location;
        for (IYunLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
        if (null != mockListener) {
            mockListener.onLocationChanged(location);
        }
        String serialized = YunLocation.serialize(location);
        for (Iterator<PendingIntent> it = pendingIntents.iterator(); it.hasNext(); ) {
            try {
                it.next().send(context, 0, new Intent().putExtra(EXTRA_LOCATION, serialized));
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent can never be sent again.
                it.remove();
            }
        }
        return true;
    }
}
