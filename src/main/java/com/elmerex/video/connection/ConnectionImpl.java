package com.elmerex.video.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.elmerex.video.VenusApplication;

/** What every connection kind shares: the access point (APN) in use, as the active network reports it. */
public class ConnectionImpl {
    public static String apnName = "";
    public static String apnProxy = "";

    static ConnectivityManager manager() {
        return (ConnectivityManager) VenusApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static NetworkInfo activeNetwork() {
        return manager().getActiveNetworkInfo();
    }

    static boolean mobileDataEnabled() {
        return Settings.Global.getInt(VenusApplication.getInstance().getContentResolver(), "mobile_data", 1) == 1;
    }
}
