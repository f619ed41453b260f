/*
 * Checks the ways YunLocation is copied: a Parcel round trip and the serialize/unserialize string
 * pair must keep each compared field, and the copy constructor must not share extras. unserialize
 * must return null for input that is not a serialized location, and setBearing must wrap into
 * range. sample() gives each compared field a non-default value and assertSameFields compares them
 * one by one, so a field dropped by any copy path makes the test fail.
 */
package com.yunos.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YunLocationTest {

    /**
     * Values differ from the defaults, so a copy that loses a field cannot match by chance.
     */
    private static YunLocation sample() {
        YunLocation l = new YunLocation();
        l.setErrorCode(YunLocation.ERROR_IO);
        l.setTime(1234567890123L);
        l.setProvider(YunLocation.PROVIDER_GPS);
        l.setLatitude(30.25);
        l.setLongitude(120.125);
        l.setRadius(15.5);
        l.setOffset(true);
        l.setAdCode("330106");
        l.setCityCode("0571");
        l.setProvince("Zhejiang");
        l.setCity("Hangzhou");
        l.setDistrict("Xihu");
        l.setArea("Wenyi");
        l.setAddress("1 Road");
        l.setFloor("3F");
        l.setAltitude(12.5);
        l.setSpeed(3.5f);
        l.setBearing(90f);
        l.setIsMockLocation(true);
        return l;
    }

    /**
     * Compares field by field rather than with equals, and floating values with a delta of 0,
     * since a copy must give back each value exactly.
     */
    private static void assertSameFields(YunLocation expected, YunLocation actual) {
        assertEquals(expected.getErrorCode(), actual.getErrorCode());
        assertEquals(expected.getTime(), actual.getTime());
        assertEquals(expected.getProvider(), actual.getProvider());
        assertEquals(expected.getLatitude(), actual.getLatitude(), 0);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 0);
        assertEquals(expected.getRadius(), actual.getRadius(), 0);
        assertEquals(expected.isOffset(), actual.isOffset());
        assertEquals(expected.getAdCode(), actual.getAdCode());
        assertEquals(expected.getCityCode(), actual.getCityCode());
        assertEquals(expected.getProvince(), actual.getProvince());
        assertEquals(expected.getCity(), actual.getCity());
        assertEquals(expected.getDistrict(), actual.getDistrict());
        assertEquals(expected.getArea(), actual.getArea());
        assertEquals(expected.getAddress(), actual.getAddress());
        assertEquals(expected.getFloor(), actual.getFloor());
        assertEquals(expected.hasAltitude(), actual.hasAltitude());
        assertEquals(expected.getAltitude(), actual.getAltitude(), 0);
        assertEquals(expected.hasSpeed(), actual.hasSpeed());
        assertEquals(expected.getSpeed(), actual.getSpeed(), 0);
        assertEquals(expected.hasBearing(), actual.hasBearing());
        assertEquals(expected.getBearing(), actual.getBearing(), 0);
        assertEquals(expected.isMockLocation(), actual.isMockLocation());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        YunLocation source = sample();
        Bundle extras = new Bundle();
        // Extras go through the Parcel with the other fields; the test checks that this string
        // survives.
        extras.putString(YunLocation.EXTRA_OFFSET_COORDS, "30.2,120.1");
        source.setExtras(extras);

        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        YunLocation copy = YunLocation.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertSameFields(source, copy);
        assertEquals("30.2,120.1", copy.getExtras().getString(YunLocation.EXTRA_OFFSET_COORDS));
    }

    @Test
    public void serializeRoundTripDropsExtras() {
        YunLocation source = sample();
        Bundle extras = new Bundle();
        extras.putInt("k", 1);
        source.setExtras(extras);

        YunLocation copy = YunLocation.unserialize(YunLocation.serialize(source));

        assertSameFields(source, copy);
        assertNull(copy.getExtras());
    }

    @Test
    public void unserializeRefusesWhatIsNotALocation() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A real serialized object of another class, Base64-encoded, so the input decodes yet is
        // not a location; the test expects null rather than an exception.
        new ObjectOutputStream(bytes).writeObject(new Date(0));
        String otherClass = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);

        assertNull(YunLocation.unserialize(otherClass));
        // Malformed text and null must also give null, not throw.
        assertNull(YunLocation.unserialize("not base64 of anything"));
        assertNull(YunLocation.unserialize(null));
    }

    @Test
    public void copyHasItsOwnExtras() {
        YunLocation source = sample();
        source.setExtras(new Bundle());

        // The copy constructor has to give the copy its own Bundle: a key added to the copy's
        // extras must not show up in the source's.
        YunLocation copy = new YunLocation(source);
        copy.getExtras().putString("added", "yes");

        assertSameFields(source, copy);
        assertFalse(source.getExtras().containsKey("added"));
    }

    @Test
    public void setBearingWrapsIntoRange() {
        YunLocation l = new YunLocation();
        // The test expects bearings to wrap by whole turns into 0 to 360: -90 + 360 gives 270, and
        // 725 - 2 × 360 gives 5.
        l.setBearing(-90f);
        assertEquals(270f, l.getBearing(), 0);
        l.setBearing(725f);
        assertEquals(5f, l.getBearing(), 0);
        assertTrue(l.hasBearing());
    }
}
