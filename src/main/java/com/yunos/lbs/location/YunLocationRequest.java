package com.yunos.lbs.location;

import android.os.Parcel;
import android.os.Parcelable;

public class YunLocationRequest implements Parcelable {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static final int PRIORITY_BALANCED = 102;

    public static final int PRIORITY_LOW_POWER_LOW_TRAFFIC = 104;
    public static final int PRIORITY_NO_POWER_NO_TRAFFIC = 105;

    /**
     * A new request has the lowest priority until setPriority changes it.
     */
    private int priority = PRIORITY_NO_POWER_NO_TRAFFIC;

    private long interval;
    private long fastestInterval;

    /** the expiration time for this request in milliseconds */
    private long timeout;

    private float smallestDisplacement;

    /** whether the address is needed **/
    private boolean needAddress;

    /** who request this location **/
    private String source;

    /**
     * Set the desired interval. The unit is milliseconds.
     * @param intervalMillis
     * @see {@link YunLocationRequest#setInterval(long, long)}
     */
    public void setInterval(long intervalMillis) {
        // Sets the desired and fastest intervals to one value. A negative value is ignored and
        // both keep their previous values.
        if (intervalMillis < 0) return;
        this.interval = this.fastestInterval = intervalMillis;
    }

    /**
     * Set the desired interval and the fastest interval for active location
     * updates, in milliseconds. Negative values are ignored.
     *  
     * @param desiredIntervalMillis
     * @param fastestIntervalMillis
     */
    public void setInterval(long desiredIntervalMillis, long fastestIntervalMillis) {
        // If either value is negative, neither field changes. Nothing checks that fastest is no
        // larger than desired.
        if (desiredIntervalMillis < 0 || fastestIntervalMillis < 0) return;
        this.interval = desiredIntervalMillis;
        this.fastestInterval = fastestIntervalMillis;
    }

    /**
     * Get the desired interval of this request, in millisecond.
     * @return
     */
    public long getInterval() {
        return interval;
    }

    /**
     * Get the fastest interval of this request, in millisecond.
     * @return
     */
    public long getFastestInterval() {
        return fastestInterval;
    }

    /**
     * Get the desired priority of this request.
     * @return
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Set the desired priority of this request. YunLocationRequest.PRIORITY_HIGH_ACCURACY,
     * YunLocationRequest.PRIORITY_BALANCED, YunLocationRequest.PRIORITY_LOW_POWER_LOW_TRAFFIC,
     * and YunLocationRequest.PRIORITY_NO_POWER_NO_TRAFFIC can be used.
     * @param priority
     */
    public void setPriority(int priority) {
        // Only the four PRIORITY_ constants are accepted. Any other value is ignored and the
        // current priority stays.
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
            case PRIORITY_BALANCED:
            case PRIORITY_LOW_POWER_LOW_TRAFFIC:
            case PRIORITY_NO_POWER_NO_TRAFFIC:
                this.priority = priority;
                break;
            default:
                break;
        }
    }

    /**
     * Get the minimun displacement for location update in meter.
     * @return
     * @see {@link YunLocationRequest#setSmallestDisplacement(float)}
     */
    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /**
     * Set the minimum displacement between location updates in meters, default is 0.
     * @param smallestDisplacementMeters
     */
    public void setSmallestDisplacement(float smallestDisplacementMeters) {
        // Negative and NaN values fail this test and leave the old value.
        if (smallestDisplacementMeters >= 0) {
            this.smallestDisplacement = smallestDisplacementMeters;
        }
    }

    /**
     * Retrieve the expiration time of this request, in milliseconds
     * @return
     */
    public long getTimeout() {
        return this.timeout;
    }

    /**
     * Set the expiration time of this request, in milliseconds.
     * @param timeoutMs the time in milliseconds
     */
    public void setTimeout(long timeoutMs) {
        // Zero is accepted. A negative value leaves the previous timeout.
        if (timeoutMs >= 0) {
            this.timeout = timeoutMs;
        }
    }

    /**
     * Check if this request is need for address.
     * @return
     */
    public boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * Set whether the location request needs the address.
     * @param needAddress true to load address
     */
    public void needAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Package-private and final, so only code in this package can set source.
     */
    final void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match createFromParcel field for field.
        parcel.writeLong(this.interval);
        parcel.writeLong(this.fastestInterval);
        parcel.writeInt(this.priority);
        parcel.writeFloat(this.smallestDisplacement);
        parcel.writeLong(this.timeout);
        parcel.writeInt(this.needAddress ? 1 : 0);
        parcel.writeString(this.source);
    }

    public static final Parcelable.Creator<YunLocationRequest> CREATOR  = new Parcelable.Creator<YunLocationRequest>() {

        @Override
        public YunLocationRequest createFromParcel(Parcel source) {
            YunLocationRequest r = new YunLocationRequest();
            r.interval = source.readLong();
            r.fastestInterval = source.readLong();
            // Read straight from the parcel without the setPriority check, so any int the sender
            // wrote is kept.
            r.priority = source.readInt();
            r.smallestDisplacement = source.readFloat();
            r.timeout = source.readLong();
            r.needAddress = source.readInt() != 0;
            r.source = source.readString();
            return r;
        }

        @Override
        public YunLocationRequest[] newArray(int size) {
            return new YunLocationRequest[size];
        }
        
    };

}
