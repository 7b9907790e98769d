/*
 * Routes media key codes to one of several in-car music player apps, sending each app a broadcast
 * in the format that handler builds for it. handlerKeyCode stores the caller's context in the
 * static mContext, then switches on mMusicPlayerType to pick a per-player handler. Those handlers
 * read and update the shared bPlayerMuteStatus flag, which turns a play/pause toggle into an
 * explicit pause or play. CHECK_KUGOU_VERSION fills IS_NEW_KUGOU, and both the type-6 handler and
 * KILL_KUGOU read it to choose a receiver, so it should run before them. Every field in the class
 * is static, so every caller shares the same state.
 */
package com.lordetro.musichelper.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lordetro.musichelper.utils.Logger;

public class EnclaveMediaButtonBroadcastHelper {
    public static boolean IS_SOURCE_AndroidMedia = false;
    public static boolean IS_SOURCE_HFC_RING = false;
    /**
     * 0 means not yet checked, 1 means the older build or an unknown result, and 2 means the newer
     * build; CHECK_KUGOU_VERSION writes it, and the type-6 handler and KILL_KUGOU read it.
     */
    public static int IS_NEW_KUGOU = 0;
    /**
     * Selects the route in handlerKeyCode: types 1, 2, 3, 4 and 6 each go to their own handler,
     * while the unset -1 and any other value send nothing.
     */
    public static int mMusicPlayerType = -1;  //默认-1表示尚未设置音乐播放器
    /**
     * Shared by every handler: when it is true, a PLAY_PAUSE key goes out as a pause (as the
     * toggle action for type 4), and when it is false, as a play. NEXT, PREVIOUS and PLAY clear it
     * in every handler, and PAUSE sets it in types 1, 2, 3 and 6.
     */
    public static boolean bPlayerMuteStatus = false;
    public static boolean bVPMWhenMute = false;
    /**
     * Each per-player handler sends through this context, and handlerKeyCode overwrites it on
     * every call; if a handler is called directly before any handlerKeyCode call, the null context
     * throws inside its catch block and nothing is sent.
     */
    public static Context mContext = null;
    public static String PACK_NAME_A = "高德地图";
    public static String PACK_NAME_B = "媒体";
    public static boolean MediaDelayPlay_Prev_Next = false;
    public static long mSecond = 0;
    public static int iCountClick = 0;
    public static int iAppStatus = 0;
    public static boolean bTripleClickApp = false;

    /**
     * 检测酷狗车机版的版本：1=旧版，2=新版（元数据中没有appid）。
     */
    public static void CHECK_KUGOU_VERSION(Context context){
        try
        {
            // The lookup runs only once: after the first call the value is 1 or 2, so later calls
            // return at once.
            if(IS_NEW_KUGOU == 0) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.kugou.android.auto");

                // Set before the lookups so that a missing package, a null metadata bundle or any
                // other exception caught below still leaves the older-build value and keeps the
                // check from repeating.
                IS_NEW_KUGOU = 1; //默认按旧版处理

                // With no launch intent for the package, the value stays 1.
                if (launchIntent != null) {
                    String appid = context.getPackageManager().getApplicationInfo("com.kugou.android.auto", PackageManager.GET_META_DATA).metaData.getString("appid");
                    // A null appid means the meta-data key is absent, and that is taken as the
                    // newer build.
                    if (appid == null) {
                        IS_NEW_KUGOU = 2; //没有appid就是新版
                    }
                }
            }
        }catch (Exception e){

        }
    }

    public static void setMuteStatus(Context context, boolean mute_status){
        // The flag must be stored first because the PLAY_PAUSE dispatched next reads it: true
        // makes types 1, 2, 3 and 6 send a pause, and false makes them send a play.
        bPlayerMuteStatus = mute_status;
        handlerKeyCode(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public static void setMusicPlayerType(int type){
        Logger.log("Music Player Type changed to: %d", type);
        mMusicPlayerType = type;
    }

    public static int getMusicPlayerType(){
        return mMusicPlayerType;
    }

    public static void setPackNameA(String packname){
        PACK_NAME_A = packname;
    }

    public static void setPackNameB(String packname){
        PACK_NAME_B = packname;
    }

    public static void setTripleClickApp(boolean status){
        bTripleClickApp = status;
    }

    /**
     * Player type 4 maps each key to a bare action broadcast with no extras and no explicit target
     * component; keys outside the five handled cases send nothing.
     */
    public static void handlerKeyCodeXimalayaMusicCar(int keyCode){
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The flag is left unchanged on this path, so repeated toggles while it is
                    // true keep sending the start/pause action.
                    if (bPlayerMuteStatus) {
                        Intent intent_start_pause = new Intent("com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE");
                        mContext.sendBroadcast(intent_start_pause);
                        Logger.log("Success send Broadcast to Action: com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE: %s", "KEYCODE_MEDIA_PAUSE");
                    } else {
                        // 先下一首再上一首，让播放器恢复播放当前曲目
                        Intent intent_next = new Intent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT");
                        mContext.sendBroadcast(intent_next);
                        Intent intent_prev = new Intent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE");
                        mContext.sendBroadcast(intent_prev);
                        Logger.log("Success send Broadcast to Action: com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE: %s", "KEYCODE_MEDIA_PLAY");
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: //下一首
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    bPlayerMuteStatus = false;
                    Intent intent = new Intent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT");
                    mContext.sendBroadcast(intent);
                    Logger.log("Success send Broadcast to Action: com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT: %s", "KEYCODE_MEDIA_NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //上一首
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    bPlayerMuteStatus = false;
                    Intent intent_pre = new Intent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE");
                    mContext.sendBroadcast(intent_pre);
                    Logger.log("Success send Broadcast to Action: com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE: %s", "KEYCODE_MEDIA_PREVIOUS");
                    break;
                default:
                    break;
            }
        } catch (Throwable error) {
            Logger.log("Failed send Broadcast to Action: com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE/NEXT as catched: %s", error.getMessage());
            Logger.log(error);
        }
    }

    /**
     * Player type 1 normalises the key, updates bPlayerMuteStatus, and then sends one broadcast
     * that carries the key as a KeyEvent extra.
     */
    public static void handlerKeyCodeQQMusicCar(int keyCode){
        try {
            switch(keyCode){
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // For example, with bPlayerMuteStatus true, PLAY_PAUSE becomes
                    // KEYCODE_MEDIA_PAUSE; the flag itself is not changed on this path.
                    keyCode = bPlayerMuteStatus ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: //下一首
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //上一首
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    bPlayerMuteStatus = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    bPlayerMuteStatus = true;
                    break;
                default:
                    // Any other key returns before an intent is built, so no broadcast goes out.
                    return;
            }

            Intent intent = new Intent("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA");

            Bundle mBundle = new Bundle();
            // Only an ACTION_DOWN event is sent, built from the key code after the normalisation
            // above, with no matching ACTION_UP.
            KeyEvent mEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            mBundle.putParcelable(Intent.EXTRA_KEY_EVENT, mEvent);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
            Logger.log("Success send Broadcast to Action: com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA: %s", keyCode + "");
        }catch(Throwable error){
            Logger.log("Failed send Broadcast to Action: com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA as catched: %s", error.getMessage());
            Logger.log(error);
        }
    }

    /**
     * 通知新版酷狗车机版退出。
     */
    public static void KILL_KUGOU(Context context){
        try{
            // Only the newer build (value 2) gets this request, so CHECK_KUGOU_VERSION must have
            // run first, and with 0 or 1 nothing is sent. Unlike the key handlers, this method
            // sends through the passed context rather than mContext.
            if(IS_NEW_KUGOU == 2){
                Intent intent = new Intent("byd.intent.action.MEDIA_BUTTON");
                intent.setComponent(new ComponentName("com.kugou.android.auto", "com.kugou.android.auto.channel.byd.BYDBroadcastReceiver"));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.kugou.android.auto");
                intent.putExtra("pkgName", "com.kugou.android.auto");
                intent.putExtra("LordetroKeyCode", 111);
                intent.putExtra("KillKugou", true);
                context.sendBroadcast(intent);
            }
        }catch(Throwable error){

        }
    }

    /**
     * Player type 6 uses the same key normalisation and flag updates as type 1, but sends an
     * explicitly addressed broadcast whose receiver class depends on IS_NEW_KUGOU.
     */
    public static void handlerKeyCodeKugouMusicCar(int keyCode){
        try{
            switch(keyCode){
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    keyCode = bPlayerMuteStatus ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: //下一首
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //上一首
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    bPlayerMuteStatus = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    bPlayerMuteStatus = true;
                    break;
                default:
                    return;
            }

            Intent intent = new Intent("byd.intent.action.MEDIA_BUTTON");
            // Only the value 2 selects the newer receiver class, so a value of 0 (never checked)
            // or 1 falls back to the older receiver.
            if(IS_NEW_KUGOU == 2){
                intent.setComponent(new ComponentName("com.kugou.android.auto", "com.kugou.android.auto.channel.byd.BYDBroadcastReceiver"));
            } else {
                intent.setComponent(new ComponentName("com.kugou.android.auto", "com.kugou.android.auto.byd.broadcast.BYDBroadcastReceiver"));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.kugou.android.auto");
            intent.putExtra("pkgName", "com.kugou.android.auto");
            // The normalised code is sent twice: once as a plain int extra here and once inside
            // the KeyEvent extra below.
            intent.putExtra("LordetroKeyCode", keyCode);
            Bundle mBundle = new Bundle();
            KeyEvent mEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            mBundle.putParcelable(Intent.EXTRA_KEY_EVENT, mEvent);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
            Logger.log("%s Success send Broadcast to Action: com.kugou.android.auto.byd.broadcast.BYDBroadcastReceiver", keyCode + "");
        }catch(Throwable error){
            Logger.log("Failed send Broadcast to Action: com.kugou.android.auto.byd.broadcast.BYDBroadcastReceiver as catched: %s", error.getMessage());
            Logger.log(error);
        }
    }

    /**
     * Player type 3 uses the same key normalisation and flag updates as type 1, and addresses its
     * broadcast to one receiver component inside the target package.
     */
    public static void handlerKeyCodeNeteaseMusicCar(int keyCode){
        try{
            switch(keyCode){
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    keyCode = bPlayerMuteStatus ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: //下一首
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //上一首
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    bPlayerMuteStatus = false;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    bPlayerMuteStatus = true;
                    break;
                default:
                    return;
            }

            Intent intent = new Intent("byd.intent.action.MEDIA_BUTTON");
            intent.setComponent(new ComponentName("com.netease.cloudmusic.iot", "com.netease.cloudmusic.iot.byd.broadcast.BydControlBroadcastReceiver"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.netease.cloudmusic.iot");

            Bundle mBundle = new Bundle();
            // For example, with bPlayerMuteStatus false, an incoming PLAY_PAUSE reaches this line
            // as KEYCODE_MEDIA_PLAY.
            KeyEvent mEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            mBundle.putParcelable(Intent.EXTRA_KEY_EVENT, mEvent);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
            Logger.log("Success send Broadcast to Action: com.netease.cloudmusic.iot.byd.broadcast.BydControlBroadcastReceiver: %s", keyCode + "");
        }catch(Throwable error){
            Logger.log("Failed send Broadcast to Action: com.netease.cloudmusic.iot.byd.broadcast.BydControlBroadcastReceiver as catched: %s", error.getMessage());
            Logger.log(error);
        }
    }

    /**
     * Player type 2 turns each key into a string command for handlerKuwoCarExtra; PLAY_PAUSE picks
     * MEDIA_PAUSE when the flag is true and MEDIA_PLAY otherwise, without changing the flag.
     */
    public static void handlerKeyCodeKuwoCar(int keyCode){
        switch(keyCode){
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if(bPlayerMuteStatus){
                    handlerKuwoCarExtra("MEDIA_PAUSE");
                } else {
                    handlerKuwoCarExtra("MEDIA_PLAY");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: //下一首
                bPlayerMuteStatus = false;
                handlerKuwoCarExtra("MEDIA_NEXT");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //上一首
                bPlayerMuteStatus = false;
                handlerKuwoCarExtra("MEDIA_PRE");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                bPlayerMuteStatus = false;
                handlerKuwoCarExtra("MEDIA_PLAY");
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                bPlayerMuteStatus = true;
                handlerKuwoCarExtra("MEDIA_PAUSE");
                break;
            // Unhandled keys never reach handlerKuwoCarExtra, so nothing is sent.
            default:
                break;
        }
    }

    /**
     * Sends an implicit broadcast identified only by its action, with the command string and a
     * hardware-button flag as extras; any exception, including one from a null mContext, is logged
     * and swallowed.
     */
    public static void handlerKuwoCarExtra(String extra){
        try {
            Intent intent = new Intent("cn.kuwo.kwmusicauto.action.MEDIA_BUTTON");
            intent.putExtra("EXTRA", extra);
            intent.putExtra("Hardware_MediaButton", true);
            mContext.sendBroadcast(intent);
            Logger.log("Success send Broadcast to Action: cn.kuwo.kwmusicauto.action.MEDIA_BUTTON with EXTRA: %s", extra);
        }catch(Throwable error){
            Logger.log("Failed send Broadcast to Action: cn.kuwo.kwmusicauto.action.MEDIA_BUTTON as catched: %s", error.getMessage());
            Logger.log(error);
        }
    }

    /**
     * This is the entry point for key presses, and it refreshes mContext before dispatching, which
     * is what lets the per-player handlers send at all.
     */
    public static void handlerKeyCode(Context context, int keyCode) {
        mContext = context;
        //播放器类型：1=QQ音乐Car， 2=酷我音乐Car， 3=网易云音乐Car, 4=喜马拉雅Car, 6=酷狗音乐车机版
        switch(mMusicPlayerType){
            case 1: //QQ音乐Car
                handlerKeyCodeQQMusicCar(keyCode);
                break;
            case 2: //酷我音乐Car
                handlerKeyCodeKuwoCar(keyCode);
                break;
            case 3: //网易云音乐Car
                handlerKeyCodeNeteaseMusicCar(keyCode);
                break;
            case 4: //喜马拉雅Car
                handlerKeyCodeXimalayaMusicCar(keyCode);
                break;
            case 6: //酷狗音乐车机版
                handlerKeyCodeKugouMusicCar(keyCode);
                break;
            default:
                break;
        }
    }
}
