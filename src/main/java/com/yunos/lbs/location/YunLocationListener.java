/*
 * In-process callback for new locations; unlike IYunLocationListener it throws no RemoteException.
 */
package com.yunos.lbs.location;

public interface YunLocationListener {

    public void onLocationChanged(YunLocation location);

}
