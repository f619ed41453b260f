/*
 * Value object holding one location fix: error code, timestamp, provider, coordinates with an
 * accuracy radius, address fields, optional altitude, speed and bearing, a mock flag and an extras
 * Bundle. It crosses process boundaries as a Parcelable, where writeToParcel and CREATOR must
 * handle fields in the same order. It can also be stored as text through serialize and
 * unserialize, which use Java serialization plus Base64. Altitude, speed and bearing each carry a
 * companion flag that their setters set to true, so a reader can tell a real 0 from an unset
 * value.
 */
package com.yunos.lbs.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YunLocation implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_OFFSET_COORDS = "offsetCoords";
    public static final String EXTRA_NOT_OFFSET_COORDS = "notOffsetCoords";

    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_NETWORK = "network";

    public static final String PROVIDER_OFFLINE = "offline";

    /**
     * ERROR_NONE equals the value errorCode holds on a new instance until setErrorCode runs.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_IO = 21;
    public static final int ERROR_SOCKET = 22;
    public static final int ERROR_SOCKE_TIME_OUT = 23;
    public static final int ERROR_INVALID_PARAMETER = 24;
    public static final int ERROR_NULL_PARAMETER = 25;
    public static final int ERROR_URL = 26;
    public static final int ERROR_UNKNOW_HOST = 27;
    /** service返回错误 */
    public static final int ERROR_UNKNOW_SERVICE = 28;
    /** Http协议异常 */
    public static final int ERROR_PROTOCOL = 29;
    public static final int ERROR_CONNECTION = 30;
    public static final int ERROR_UNKNOWN = 31;
    public static final int ERROR_FAILURE_AUTH = 32;

    private int errorCode;

    private long time;

    private String provider;

    private double latitude;
    private double longitude;
    /** accuracy */
    private double radius;

    private boolean offset;

    private String adCode;

    private String cityCode;

    private String province;
    private String city;
    private String district;
    private String area;
    private String address;
    private String floor;

    /**
     * Transient, so it is left out of serialize output and unserialize always yields null extras;
     * only the Parcel path carries it.
     */
    private transient Bundle extras;

    /**
     * hasAltitude reports this flag; a fresh object reads altitude 0.0 with the flag false.
     */
    private boolean altitudeSet;
    private double altitude;

    private boolean speedSet;
    private float speed;

    private boolean bearingSet;
    /** direction */
    private float bearing;

    private boolean mock;

    public YunLocation() {
    }

    /**
     * Copies every field. Strings are shared because they are immutable, while extras gets a new
     * Bundle so later puts on one object's Bundle do not reach the other. The values inside the
     * Bundle are still shared. A null source throws NullPointerException.
     */
    public YunLocation(YunLocation source) {
        this.errorCode = source.errorCode;
        this.time = source.time;
        this.provider = source.provider;
        this.latitude = source.latitude;
        this.longitude = source.longitude;
        this.radius = source.radius;
        this.offset = source.offset;

        this.adCode = source.adCode;
        this.cityCode = source.cityCode;
        this.province = source.province;
        this.city = source.city;
        this.district = source.district;
        this.area = source.area;
        this.address = source.address;
        this.floor = source.floor;

        this.extras = source.extras == null ? null : new Bundle(source.extras); // allow null

        this.altitudeSet = source.altitudeSet;
        this.altitude = source.altitude;

        this.speedSet = source.speedSet;
        this.speed = source.speed;

        this.bearingSet = source.bearingSet;
        this.bearing = source.bearing;

        this.mock = source.mock;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Get the timestamp of this location
     * @return milliseconds of UTC since January 1, 1970.
     */
    public long getTime() {
        return time;
    }

    /**
     * Set the time, which is in current time millis since January 1, 1970 UTC.
     * @param time
     * @see {@link YunLocation#getTime()}
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Get the provider for this location
     * @return the provider, or null if not set
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Set the provider. Users are suggested to use the below constant
     * definitions: YunLocation.PROVIDER_GPS, YunLocation.PROVIDER_NETWORK,
     * YunLocation.PROVIDER_OFFLINE. Any other provider string may be set too.
     * 
     * @param provider @See {@link YunLocation#getProvider()}
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    /** set the accuracy radius */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isOffset() {
        return offset;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    /**
     * @return AdCode of the address
     */
    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * @return city name of the address
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * Returns the held Bundle itself, not a copy, so changes made through it alter this location.
     */
    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = (extras == null ? null : new Bundle(extras));
    }

    public boolean hasAltitude() {
        return this.altitudeSet;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        this.altitudeSet = true;
    }

    public boolean hasSpeed() {
        return this.speedSet;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.speedSet = true;
    }

    public boolean hasBearing() {
        return this.bearingSet;
    }

    public float getBearing() {
        return this.bearing;
    }

    /**
     * Set the bearing, it must be in the range [0.0, 360.0). If the bearing
     * exceeds this range, it will be normalized to this range.
     * @param bearing
     */
    public void setBearing(float bearing) {
        // Normalizes by whole turns: -30 becomes 330 after one pass of this loop, and 725 becomes
        // 5 after two passes of the next one.
        while (bearing < 0.0F) {
            bearing += 360.0F;
        }

        while (bearing >= 360.0F) {
            bearing -= 360.0F;
        }

        this.bearing = bearing;
        this.bearingSet = true;
    }

    public boolean isMockLocation() {
        return mock;
    }

    public void setIsMockLocation(boolean isMock) {
        this.mock = isMock;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("Provider:" + provider);
        // String.format uses the default locale, so the decimal separator may differ between
        // devices.
        result.append(" Latitude:" + String.format("%.6f", latitude));
        result.append(" Longitude:" + String.format("%.6f", longitude));
        result.append(" Accuracy:" + String.format("%.2f", radius));
        // Time is printed in the default time zone with a 0-23 hour; time 0 in UTC prints
        // 1970/01/01 0:00:00.000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd H:mm:ss.SSS", Locale.getDefault());
        result.append(" Time:" + dateFormat.format(new Date(time)));
        if (mock) {
            result.append(" mock");
        }
        result.append(']');
        return result.toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * requires changing both, or every later field is read from the wrong position.
     */
    public static final Creator<YunLocation> CREATOR = new Parcelable.Creator<YunLocation>() {
        @Override
        public YunLocation createFromParcel(Parcel in) {
            YunLocation l = new YunLocation();
            l.errorCode = in.readInt();
            l.time = in.readLong();
            l.provider = in.readString();
            l.latitude = in.readDouble();
            l.longitude = in.readDouble();
            l.radius = in.readDouble();
            // Booleans travel as ints: writeToParcel writes 1 or 0, and any nonzero value reads
            // back as true.
            l.offset = in.readInt() != 0;

            l.adCode = in.readString();
            l.cityCode = in.readString();
            l.province = in.readString();
            l.city = in.readString();
            l.district = in.readString();
            l.area = in.readString();
            l.address= in.readString();
            l.floor = in.readString();

            l.extras = in.readBundle();

            // Each flag is read before its value, matching writeToParcel; the value is always
            // present in the parcel, even when its flag is false.
            l.altitudeSet = in.readInt() != 0;
            l.altitude = in.readDouble();
            l.speedSet = in.readInt() != 0;
            l.speed = in.readFloat();
            l.bearingSet = in.readInt() != 0;
            l.bearing = in.readFloat();

            l.mock = in.readInt() != 0;

            return l;
        }

        @Override
        public YunLocation[] newArray(int size) {
            return new YunLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order defines the layout read by CREATOR, and by IYunLocationListener.Stub after
        // its null marker.
        parcel.writeInt(this.errorCode);
        parcel.writeLong(this.time);
        parcel.writeString(this.provider);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeDouble(this.radius);
        parcel.writeInt(this.offset ? 1 : 0);

        parcel.writeString(this.adCode);
        parcel.writeString(this.cityCode);
        parcel.writeString(this.province);
        parcel.writeString(this.city);
        parcel.writeString(this.district);
        parcel.writeString(this.area);
        parcel.writeString(this.address);
        parcel.writeString(this.floor);

        // writeBundle accepts null, and readBundle turns it back into null.
        parcel.writeBundle(extras);

        parcel.writeInt(this.altitudeSet ? 1 : 0);
        parcel.writeDouble(this.altitude);
        parcel.writeInt(this.speedSet ? 1 : 0);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.bearingSet ? 1 : 0);
        parcel.writeFloat(this.bearing);

        parcel.writeInt(this.mock ? 1 : 0);
    }

    /**
     * Writes the object with Java serialization and Base64-encodes the bytes; the transient extras
     * is left out. Any exception is printed and null is returned, so callers must check for null.
     */
    public static String serialize(YunLocation o) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(o);
            // DEFAULT may wrap the output into several lines; unserialize decodes with the same
            // flag.
            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses serialize: Base64-decodes data and reads one object. It prints the stack trace and
     * returns null on any exception, including malformed Base64 or a stream naming another class.
     */
    public static YunLocation unserialize(String data) {
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
            ObjectInputStream oi = new ObjectInputStream(bi) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // resolveClass runs for each class descriptor in the stream. Any name other
                    // than YunLocation throws InvalidClassException, which the outer catch turns
                    // into a null result.
                    if (!YunLocation.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };

            return (YunLocation) oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
