/*
 * Answers whether the device has an active mobile or Wi-Fi connection by asking Android's
 * ConnectivityManager for the active network. Each failure point returns false: a missing service,
 * a null network, a network that is not connected or connecting, or another transport type.
 */
package com.sytevan.sdk.gateway_lib.qtUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class QtInternetService
{
    /**
     * Reassigned on every call, so it only holds the manager from the latest context passed in.
     */
    private static ConnectivityManager connectivityManager;

    public static boolean isNetworkStatusAvialable(Context context)
    {

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();

            if (netInfos != null)
            {
                boolean MOBILE = netInfos.getType()==ConnectivityManager.TYPE_MOBILE;
                boolean WIFI =netInfos.getType()==ConnectivityManager.TYPE_WIFI;

                if (netInfos.isConnected() || netInfos.isConnectedOrConnecting())
                {
                    // Only the mobile and Wi-Fi types count; a connected Ethernet network, for
                    // instance, falls through to false.
                    if (WIFI || MOBILE)
                    {
                        return true;
                    }
                    else if (WIFI && MOBILE)
                    {
                        return true;
                    }
                    else
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
        }
        else
            return false;
    }

}
