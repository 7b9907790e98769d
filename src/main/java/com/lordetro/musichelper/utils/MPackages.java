/*
 * Helpers for running the in-car system: they map display labels to Android package names, send
 * broadcasts asking a vehicle service to open the camera or speak text, and relaunch this app's
 * own launcher activity. The broadcast helpers only fire implicit intents, so they depend on
 * whatever receiver is registered for those action strings. The launch path first calls
 * EnclaveMediaButtonBroadcastHelper.CHECK_KUGOU_VERSION and then resolves its own launcher entry
 * through the package manager.
 */
package com.lordetro.musichelper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lordetro.musichelper.helpers.EnclaveMediaButtonBroadcastHelper;

import java.util.List;

public class MPackages {

    /**
     * Matching is exact and case-sensitive, so "car play" returns "" just as any unlisted label
     * does. A null label throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static String getAppPackage(String appfriendlyName){
        String pkgName = "";
        switch (appfriendlyName){
            case "原时钟":
                pkgName = "com.lordetro.enclaveclock";
                break;
            case "小浪旗":
                pkgName = "com.lordetro.vehiclehelper";
                break;
            case "随心听":
                pkgName = "com.sgm.infotainment";
                break;
            case "高德地图":
                pkgName = "com.autonavi.amapauto";
                break;
            case "哔哩哔哩":
                pkgName = "com.bilibili.bilithings";
                break;
            case "酷我音乐":
                pkgName = "cn.kuwo.kwmusiccar";
                break;
            case "酷狗音乐":
                pkgName = "com.kugou.android.auto";
                break;
            case "QQ音乐":
                pkgName = "com.tencent.qqmusiccar";
                break;
            case "网易云音乐":
                pkgName = "com.netease.cloudmusic.iot";
                break;
            case "喜马拉雅":
                pkgName = "com.ximalaya.ting.android.car";
                break;
            case "Car Play":
                pkgName = "com.patac.hmi.applecarplay";
                break;
            case "Car Life":
                pkgName = "com.patac.hmi.carlife";
                break;
            case "媒体":
                pkgName = "com.patac.hmi.mymedia";
                break;
            case "摄像头":
                pkgName = "com.patac.hmi.vpm";
                break;
        }
        return pkgName;

    }

    public static void OpenVPM(Context context){
        Intent sendIntent = new Intent();
        // No target package is set, so any receiver registered for this action receives the
        // broadcast and reads the Action extra.
        sendIntent.setAction("ENCLAVE_HELPER_VEHICLE_SERVICE");
        sendIntent.putExtra("Action", "openCamera360");
        context.sendBroadcast(sendIntent);
    }

    public static void SpeakTTS(Context context, String tts){
        Intent sendIntent = new Intent();
        sendIntent.setAction("ENCLAVE_HELPER_TTS_SERVICE");
        // The receiver handling this action interprets these extras; a null tts is still sent as
        // the TTSContent extra.
        sendIntent.putExtra("TTSType", 0);
        sendIntent.putExtra("TTSContent", tts);
        sendIntent.putExtra("PlayInQueue", true);
        context.sendBroadcast(sendIntent);
    }

    /**
     * Returns true once startActivity is called for the first launcher activity of this app. Any
     * exception, such as a missing package or no launcher entry, is caught, passed to Logger and
     * yields false. bBootEvent travels as the BOOT_EVENT extra.
     */
    public static boolean LaunchMusicHelper(Context ctx, boolean bBootEvent) {
        try {
            EnclaveMediaButtonBroadcastHelper.CHECK_KUGOU_VERSION(ctx);
            PackageManager pck = ctx.getPackageManager();
            // Looks up this app's own package, so the query below finds only its launcher
            // activities.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            Intent mgrIntent = new Intent(Intent.ACTION_MAIN, null);
            mgrIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            //一定要包
            mgrIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = pck.queryIntentActivities(mgrIntent, 0);
            // 没有可启动的 Activity 时 next() 抛出异常，由下方 catch 处理
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                // FLAG_ACTIVITY_NEW_TASK is required because ctx may be a non-activity context,
                // such as a receiver, which cannot start an activity in an existing task.
                final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName name = new ComponentName(packageName, className);
                Logger.log("BootBroadcastReceiver open Music Helper:className:" + className);
                launchIntent.setComponent(name);
                launchIntent.putExtra("BOOT_EVENT", bBootEvent);
                Logger.log("launchIntent.putExtra BOOT_EVENT: " + bBootEvent);
                ctx.startActivity(launchIntent);
                return true;
            }
        } catch (Exception e) {
            Logger.log("BootBroadcastReceiver cannot open Music Helper: %s", e);
            Logger.log(e);
        }
        return false;
    }

}
