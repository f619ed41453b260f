/*
 * Checks that a YunLocationRequest keeps all its settings through a Parcel round trip, and that
 * each setter leaves its field unchanged when given an out-of-range value.
 */
package com.yunos.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YunLocationRequestTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        YunLocationRequest request = new YunLocationRequest();
        // The two-argument form sets interval and fastest interval separately; the one-argument
        // form in the other test leaves both at 2000.
        request.setInterval(5000, 1000);
        request.setPriority(YunLocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setSmallestDisplacement(12.5f);
        request.setTimeout(30000);
        request.needAddress(true);

        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        YunLocationRequest copy = YunLocationRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(5000, copy.getInterval());
        assertEquals(1000, copy.getFastestInterval());
        assertEquals(YunLocationRequest.PRIORITY_HIGH_ACCURACY, copy.getPriority());
        assertEquals(12.5f, copy.getSmallestDisplacement(), 0);
        assertEquals(30000, copy.getTimeout());
        assertTrue(copy.isNeedAddress());
    }

    @Test
    public void settersIgnoreInvalidValues() {
        YunLocationRequest request = new YunLocationRequest();
        request.setInterval(2000);
        request.setTimeout(100);
        request.setSmallestDisplacement(5f);
        request.setPriority(YunLocationRequest.PRIORITY_BALANCED);

        // The test expects each of these to be refused: a negative interval, fastest interval,
        // timeout or displacement, and priority 101. setInterval(3000, -1) also leaves the
        // interval at 2000, so the whole call is refused, not just its second argument.
        request.setInterval(-1);
        request.setInterval(3000, -1);
        request.setTimeout(-1);
        request.setSmallestDisplacement(-1f);
        request.setPriority(101);

        assertEquals(2000, request.getInterval());
        assertEquals(2000, request.getFastestInterval());
        assertEquals(100, request.getTimeout());
        assertEquals(5f, request.getSmallestDisplacement(), 0);
        assertEquals(YunLocationRequest.PRIORITY_BALANCED, request.getPriority());
    }
}
