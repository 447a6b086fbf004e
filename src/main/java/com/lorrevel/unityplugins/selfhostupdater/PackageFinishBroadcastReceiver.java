/*
 * Defines a broadcast receiver whose onReceive does nothing, so any intent delivered to it is
 * ignored.
 */
package com.lorrevel.unityplugins.selfhostupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageFinishBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "EPISELFHOSTFINISHRECEIVER";  // TAG for displaying in logs
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
