/*
 * Launches the music helper after the device finishes booting, unless the AutoStart preference in
 * EnclaveMusicHelper is false; a missing preference counts as true.
 */
package com.lordetro.musichelper.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lordetro.musichelper.utils.Logger;
import com.lordetro.musichelper.utils.MPackages;

public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the last AutoStart value read stays visible to other code in the same process.
     */
    public static boolean isAutoLaunch = false;
    public SharedPreferences spPrefer;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BootBroadcastReceiver Music Helper received Boot Completed.");

        if (intent == null)
            return;

        String sAction = intent.getAction();

        // The action is compared ignoring case, and any other action or a null action does nothing
        // beyond the log line above.
        if (sAction != null && sAction.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            spPrefer = context.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);

            //Get config from data store.
            isAutoLaunch = spPrefer.getBoolean("AutoStart", true);
            Logger.log("getSharedPreferences [AutoStart]: " + isAutoLaunch);

            //Launch app automatically.
            if (isAutoLaunch)
                MPackages.LaunchMusicHelper(context, true);
        }
    }
}
