package com.renrelio.priyankahotvideos.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Helper {
    public static final int LogVerbose = Log.VERBOSE;
    public static final int LogError = Log.ERROR;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void LocalLog(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
