/*
 * Receives vehicle-service broadcasts that carry a JSON payload, plus login broadcasts, and turns
 * them into media actions: simulated media key presses, app launches and audio-source switches.
 * onReceive reads the extras and dispatches by EventType to the handlers below. Those handlers
 * share the static fields here and the static flags in EnclaveMediaButtonBroadcastHelper. Resuming
 * after a phone call, a voice prompt or a suspended media source runs through
 * onAudioStatusChangeEventTriggered, SourceDelayPlay and MediaDelayPlay, partly on background
 * threads. Most handlers read mContext, which is set from each JSON event or login before its
 * handlers run.
 */
package com.lordetro.musichelper.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lordetro.musichelper.helpers.EnclaveMediaButtonBroadcastHelper;
import com.lordetro.musichelper.utils.Logger;
import com.lordetro.musichelper.utils.MPackages;

import java.util.Set;

import org.json.JSONObject;

public class VehicleBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the context of the last JSON event or login; it is static so the static helpers and
     * the background threads below can still use it after onReceive returns.
     */
    public static Context mContext = null;
    /**
     * iAppStatus picks the app volumeCombine opens next (-1 before the first combo, then 0 or 1).
     * iSourceCounter counts the onMusicActiveSource events still to swallow; at 3 none remain.
     * iLastKeyCode holds the last single-click key for the next mute change.
     */
    public static int iAppStatus = -1, iSourceCounter = 0, iLastKeyCode = 0;
    /**
     * bCarOnline latches once a network is seen, so the auto-play in onNetworkStatus runs at most
     * once per process. bIsMute mirrors the last mute event and, while true, blocks the next and
     * previous keys.
     */
    public static boolean bCarOnline = false, bIsMute = false;
    public static long mSecond = 0;
    public static String sLastMusicSource = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Any exception in this method, such as a malformed MsgBody or a missing EventType, is
        // swallowed by the outer catch and the broadcast is dropped.
        try {
            if (intent.getAction().equals("ENCLAVE_HELPER_VEHICLE_SERVICE_SEND")) {
                String sMsgType = "", sMsgBody = "";
                JSONObject result = null;

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Set<String> keySet = extras.keySet();
                    // Keys are matched ignoring case, and values are taken with toString, so
                    // MsgType and MsgBody may arrive as any type.
                    for (String el : keySet) {
                        if (el.equalsIgnoreCase("MsgType"))
                            sMsgType = extras.get(el).toString();
                        if (el.equalsIgnoreCase("MsgBody"))
                            sMsgBody = extras.get(el).toString();

                        Log.e("BROADCAST", "KEY: " + el + " VALUE: " + extras.get(el).toString());
                    }
                }

                // Only a MsgType of JSON produces a result; any other type leaves result null, and
                // no event is dispatched.
                if (sMsgType.equalsIgnoreCase("JSON"))
                    result = new JSONObject(sMsgBody);

                Logger.nlog("MSG_TYPE: %s", sMsgType + " / MSG_BODY: " + sMsgBody);

                if (result != null) {
                    // Setting mContext before dispatch lets the handlers, and the threads they
                    // start, reach a context.
                    mContext = context;
                    // Runs on every parsed JSON event, before the EventType switch.
                    EnclaveMediaButtonBroadcastHelper.CHECK_KUGOU_VERSION(context);

                    Logger.debug("JSON %s", result.toString());
                    Logger.debug("EVENT_TYPE %s", result.getString("EventType"));

                    // An EventType that matches no case is ignored.
                    switch (result.getString("EventType")) {
                        //Mute status change event.
                        case "onMuteStateChanged":
                            onMuteStateChanged(result);
                            break;

                        //Left and right steering wheel buttons.
                        case "handleHardKey":
                            onHandleHardKey(result);
                            break;

                        //Volume add and sub combine key.
                        case "VolumeUpDown":
                            // VolumeUpDown passes false and VolumeDownUp passes true; the flag
                            // only matters on the first combo.
                            volumeCombine(false);
                            break;
                        case "VolumeDownUp":
                            volumeCombine(true);
                            break;

                        //Audio source status change event.
                        case "OnAudioStatusChangeEventTriggered":
                            onAudioStatusChangeEventTriggered(result);
                            break;

                        case "MediaRestorePlay":
                            Event_MediaRestorePlay();
                            break;

                        case "MusicResumeAfterAMapPush":
                            MediaDelayPlay();
                            break;

                        //Car helper app is ready.
                        case "CarHelperIsReady":
                            Logger.nlog("Event_CarHelperIsReady: %s", "CarHelperIsReady");
                            onCarHelperIsReady();
                            break;

                        //Network status update.
                        case "NetworkStatusEvent":
                            onNetworkStatus(result);
                            break;

                        //Music active source.
                        case "onMusicSourceActive":
                            onMusicActiveSource(result);
                            break;
                    }
                }
            }

            // Login actions are checked apart from the vehicle action, so any of these three
            // actions reaches onLoginHandler.
            if (intent.getAction().equals("com.sgm.brandcenter.users.action.userlogin")
                    || intent.getAction().equals("patac.hmi.user.intent.action.LOGIN")
                    || intent.getAction().equals("com.patac.hmi.users.action.accountLogin")) {
                Log.e("UserAccessReceiver", "" + intent.getAction());
                onLoginHandler(context);
            }

        } catch (Exception ex) {
        }
    }

    /***************************************************************************
     * ENCLAVE MEDIA CENTER INTERGRATIONS
     **************************************************************************/
    public static void onAudioStatusChangeEventTriggered(JSONObject result) {
        // Works as a state machine over audio-source events that resumes music after an
        // interruption, keyed on the shared IS_SOURCE_AndroidMedia flag. A SUSPENDED Android-media
        // event arms it; while it is unarmed, every other event is ignored. While armed, the
        // Android source going ACTIVE resumes at once. A voice prompt ending, a call ending, or a
        // ring ending unanswered resumes after SourceDelayPlay's wait. For example, the sequence
        // SUSPENDED, HFC_RING ACTIVE, HFC_CALL ACTIVE, HFC_CALL INACTIVE sets the media flag, sets
        // and then clears the ring flag, and finally starts SourceDelayPlay.
        try {
            String sType_AudioStatus = result.getString("EAudioSourceType");
            String sState_AudioStatus = result.getString("EAudioSourceConnectionState");

            Logger.nlog("TRIGGER: %s", result);
            Logger.nlog("JSON: %s", sType_AudioStatus + " / " + sState_AudioStatus + " / " + EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia);

            //车停放关机后，重启打开AUDIO_SOURCE_TYPEANDROID_MEDIA
            if (sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEANDROID_MEDIA") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_SUSPENDED")) {
                // Clearing the ring flag here starts each suspended period without a stale ring.
                EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia = true;
                EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;

                Logger.nlog("CHANGE: AUDIO_SOURCE_TYPEANDROID_MEDIA: %s", "true");
            }
            //第二次打开AUDIO_SOURCE_TYPEANDROID_MEDIA状态变为ACTIVE，然后调用我的上一曲，叠音下一曲恢复播放。
            else if (EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia) {
                //第二次打开获取AUDIO_SOURCE_CONN_STATE_ACTIVE 状态恢复播放
                if (sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEANDROID_MEDIA") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_ACTIVE")) {
                    //调用我的上一曲，叠音下一曲延迟恢复播放。
                    EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia = false;
                    EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;

                    Logger.nlog("AUDIO_SOURCE_CONN_STATE_ACTIVE: %s", "ANDROID");
                    // Resumes straight away because the media source itself is back, skipping
                    // SourceDelayPlay's recheck.
                    MediaDelayPlay();
                }

                //获取TYPEHFC_RING状态为ACTIVE
                if (sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEHFC_RING") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_ACTIVE")) {
                    // The ring flag separates an unanswered ring, which resumes when the ring goes
                    // INACTIVE, from an answered one, which resumes when the call ends.
                    EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = true;
                    Logger.nlog("AUDIO_SOURCE_CONN_STATE_ACTIVE: %s", "HFC_RING true");
                }
                //获取TYPEHFC_RING状态为ACTIVE后再获取TYPEHFC_CALL为ACTIVE
                if (EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING && sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEHFC_CALL") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_ACTIVE")) {
                    // Once the call is answered the ring flag is cleared, so the ring's later
                    // INACTIVE does not also resume; the call's INACTIVE does.
                    EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;
                    Logger.nlog("AUDIO_SOURCE_CONN_STATE_ACTIVE: %s", "HFC_CALL true");
                }

                //结束通话HFC_CALL,HFC_RING 状态为INACTIVE
                //基于AUDIO_SOURCE_CONN_STATE_INACTIVE状态下恢复播放
                //或者是HFC_RING基于AUDIO_SOURCE_CONN_STATE_INACTIVE恢复播放
                //语音播放VR——PLAY状态为INACTIVE
                if ((sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEVR_PLAY") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_INACTIVE")) || (sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEHFC_CALL") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_INACTIVE")) ||
                        (EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING && sType_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_TYPEHFC_RING") && sState_AudioStatus.equalsIgnoreCase("AUDIO_SOURCE_CONN_STATE_INACTIVE"))) {
                    //调用我的上一曲，叠音下一曲延迟恢复播放。
                    Logger.nlog("SourceDelayPlay: %s", sType_AudioStatus);
                    SourceDelayPlay();
                }
            }
        } catch (Exception e) {
            Logger.nlog("ERROR: %s", e.toString());
        }
    }

    /**
     * Waits one second, then resumes only if the media flag is still set. If another event cleared
     * the flag in that second, for instance the Android source going ACTIVE and calling
     * MediaDelayPlay itself, this run does nothing. Clearing both flags before MediaDelayPlay
     * disarms the state machine.
     */
    public static void SourceDelayPlay() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);

                        Logger.nlog("SourceDelayPlay Running: %s", "" + EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia);

                        if (EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia) {
                            EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia = false;
                            EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;
                            MediaDelayPlay();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Sends three media keys through mContext, 500 ms apart on a new thread, about 1.5 seconds in
     * all, while the caller returns at once. When MediaDelayPlay_Prev_Next is set the keys are
     * PLAY, PREVIOUS, NEXT; otherwise PLAY three times. An exception stops the remaining keys
     * silently.
     */
    public static void MediaDelayPlay() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Play, then either previous + next or play twice more, to resume playback.
                    try {
                        if (EnclaveMediaButtonBroadcastHelper.MediaDelayPlay_Prev_Next) {
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_NEXT);
                        } else {
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                            Thread.sleep(500);
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }


    /**
     * A login can come before any vehicle JSON event, so mContext is set here from the login's
     * context, as the JSON branch does, for the preferences and OpenThirdMusic.
     */
    public static void onLoginHandler(Context context) {
        mContext = context;
        try {
            //Create Helper Values.
            iSourceCounter = 3;
            String sPackName = "";
            SharedPreferences spPrefer = mContext.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
            boolean bAutoStart = spPrefer.getBoolean("AutoStart", true);
            boolean bAutoMusic = spPrefer.getBoolean("AutoMusic", false);
            boolean bAutoClock = spPrefer.getBoolean("AutoClock", false);
            int iPlayerType = spPrefer.getInt("PlayerType", -1);

            //Launch Music App.
            if (bAutoStart && bAutoMusic) {
                // Type 7 launches com.sgm.infotainment directly; types 1 and 6 switch the system
                // audio source through OpenThirdMusic; any other type returns.
                switch (iPlayerType) {
                    case 7:
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.sgm.infotainment");
                        if (launchIntent != null) {
                            launchIntent.setPackage(null);
                            context.startActivity(launchIntent);
                        }
                        break;
                    case 1:
                        sPackName = "QQMusic";
                        OpenThirdMusic(sPackName);
                        break;
                    case 6:
                        sPackName = "Kugou";
                        OpenThirdMusic(sPackName);
                        break;
                    default:
                        return;
                }
            }

            //Launch Alarm App.
            if (bAutoStart && bAutoClock) {
                // The clock app starts 30 seconds later on its own thread, using the login's
                // context.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(30000);
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.lordetro.enclaveclock");
                            if (launchIntent != null) {
                                launchIntent.setPackage(null);
                                context.startActivity(launchIntent);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * When TripleClickApp is on, alternates between the apps saved as PackageA and PackageB on
     * each volume combo. The combo's direction only chooses the first app: from -1, DownUp opens A
     * and UpDown opens B. After that iAppStatus toggles, so the sequence runs -1 → A (status 0,
     * then 1) → B (then 0) → A. MPackages.getAppPackage maps the saved names; a name with no
     * launch intent opens nothing, but the status still toggles.
     */
    public static void volumeCombine(boolean bDownUpCombine) {
        SharedPreferences spPrefer = mContext.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
        boolean bTripleClickApp = spPrefer.getBoolean("TripleClickApp", false);
        if (bTripleClickApp) {
            String sPackNameA = spPrefer.getString("PackageA", "高德地图");
            String sPackNameB = spPrefer.getString("PackageB", "媒体");
            String pName = "";

            if (iAppStatus == -1) {
                if (bDownUpCombine) {
                    iAppStatus = 0;
                    pName = sPackNameA;
                } else {
                    iAppStatus = 1;
                    pName = sPackNameB;
                }
            } else if (iAppStatus == 1) {
                pName = sPackNameB;
            } else {
                pName = sPackNameA;
            }

            Logger.debug("VolumeCombine pName=%s", pName);

            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(MPackages.getAppPackage(pName));
            if (launchIntent != null) {
                launchIntent.setPackage(null);
                mContext.startActivity(launchIntent);
            }

            // Adding one and taking the result mod 2 flips between 0 and 1.
            iAppStatus = iAppStatus + 1;
            iAppStatus = iAppStatus % 2;
        }
    }

    /**
     * Only the first available-network event acts. bCarOnline latches before the preferences are
     * read, so later events never retry, even when auto-play is off. An unavailable network leaves
     * the latch open for the next event.
     */
    public final void onNetworkStatus(JSONObject result) {
        try {
            if (bCarOnline)
                return;

            //Get network status and turn on the music player.
            boolean bNetwork = result.getBoolean("isNetWorkAvailable");
            if (bNetwork) {
                bCarOnline = true;

                SharedPreferences spPrefer = mContext.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
                boolean bAutoStart = spPrefer.getBoolean("AutoStart", true);
                boolean bAutoMusic = spPrefer.getBoolean("AutoMusic", false);
                int iPlayerType = spPrefer.getInt("PlayerType", -1);

                if (bAutoStart && bAutoMusic) {
                    String sPackName = "";
                    // Type 7 has no case here and returns.
                    switch (iPlayerType) {
                        case 1:
                            sPackName = "QQMusic";
                            break;
                        case 6:
                            sPackName = "Kugou";
                            break;
                        default:
                            return;
                    }

                    final String s = sPackName;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 5 seconds before switching the source; afterwards
                                // iSourceCounter is set to 3 so later onMusicSourceActive events
                                // are handled instead of swallowed.
                                Thread.sleep(5000);
                                OpenThirdMusic(s);
                                iSourceCounter = 3;
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void onCarHelperIsReady() {
    }

    /**
     * With auto-start and auto-music both on, each event that arrives while iSourceCounter is
     * below 3 is swallowed: the counter rises and Kugou is killed. Starting from 0, the first
     * three events are swallowed and the fourth switches the source; a login or network auto-play
     * sets the counter to 3, so none are. With auto-music off the counter is forced to 3 and every
     * event passes through.
     */
    public final void onMusicActiveSource(JSONObject result) {
        try {
            SharedPreferences spPrefer = mContext.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
            boolean bAutoStart = spPrefer.getBoolean("AutoStart", true);
            boolean bAutoMusic = spPrefer.getBoolean("AutoMusic", false);

            if (!(bAutoStart && bAutoMusic)) {
                iSourceCounter = 3;
            }

            if (iSourceCounter < 3) {
                iSourceCounter = iSourceCounter + 1;

                //Kill Kugou while the source switch is still settling.
                EnclaveMediaButtonBroadcastHelper.KILL_KUGOU(mContext);

                return;
            }

            // Clearing both flags means a pending SourceDelayPlay sends no key sequence on top of
            // the one OpenThirdMusic starts.
            EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia = false;
            EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;
            String musicSource = result.getString("MusicActiveSource");
            OpenThirdMusic(musicSource);
        } catch (Exception e) {
        }
    }

    /**
     * Maps a source name to a player type. For the two known players it broadcasts the
     * netaudiosource action naming the player's package, then sends the resume key sequence. Both
     * Kugou and Kougou select type 6; QQMusic selects 1 and also kills Kugou; any other name sets
     * -1 and kills Kugou without a broadcast. Needs mContext set.
     */
    public static void OpenThirdMusic(String sPackName) {
        switch (sPackName) {
            case "Kugou":
            case "Kougou":
                EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(6);

                Intent kugouSourceIntent = new Intent("com.android.systemui.action.netaudiosource");
                kugouSourceIntent.putExtra("packagename", "com.kugou.android.auto");
                mContext.sendBroadcast(kugouSourceIntent);

                MediaDelayPlay();
                Logger.debug("MusicActiveSource %s", "Kugou");
                break;
            case "QQMusic":
                EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(1);

                Intent qqMusicSourceIntent = new Intent("com.android.systemui.action.netaudiosource");
                qqMusicSourceIntent.putExtra("packagename", "com.tencent.qqmusiccar");
                mContext.sendBroadcast(qqMusicSourceIntent);

                MediaDelayPlay();
                Logger.debug("MusicActiveSource %s", "QQMusic");

                //Kill Kugou so it does not keep playing.
                EnclaveMediaButtonBroadcastHelper.KILL_KUGOU(mContext);
                break;
            default:
                EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(-1);
                Logger.debug("MusicActiveSource %s", sPackName);

                //Kill Kugou so it does not keep playing.
                EnclaveMediaButtonBroadcastHelper.KILL_KUGOU(mContext);
                break;
        }
    }


    private static void Event_MediaRestorePlay() {
        Logger.nlog("Event_MediaRestorePlay: %s", "");
    }

    /**
     * Acts on the key remembered by onHandleHardKey only when muting. Key 283 with MuteVPM enabled
     * calls MPackages.OpenVPM. Key 301 opens com.lordetro.vehiclehelper or, if that app has no
     * launch intent, the music helper.
     */
    public final void onMuteStateChanged(JSONObject result) {
        try {
            bIsMute = result.getBoolean("IsMute");

            if (bIsMute) {
                SharedPreferences spPrefer = mContext.getSharedPreferences("EnclaveMusicHelper", Context.MODE_PRIVATE);
                boolean bMuteVPM = spPrefer.getBoolean("MuteVPM", false);

                if (iLastKeyCode == 283 && bMuteVPM)
                    MPackages.OpenVPM(mContext);

                if (iLastKeyCode == 301) {
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.lordetro.vehiclehelper");
                    if (launchIntent != null) {
                        launchIntent.setPackage(null);
                        mContext.startActivity(launchIntent);
                    } else
                        MPackages.LaunchMusicHelper(mContext, false);
                }
            }

            // The mute state is passed on in both directions; an exception earlier in this block
            // skips it.
            EnclaveMediaButtonBroadcastHelper.setMuteStatus(mContext, bIsMute);
        } catch (Exception e) {
        }

        // Cleared after every mute event, even a failed one, so a remembered key applies to at
        // most one mute change.
        iLastKeyCode = 0;
    }

    /**
     * Handles only events with KeyAction 0. On a single click, keys 279/298 and 280/299 send the
     * next and previous media keys, 283 and 301 are stored for onMuteStateChanged, and unlisted
     * keys return without changing iLastKeyCode.
     */
    public final void onHandleHardKey(JSONObject result) {
        try {
            int iKeyAction = result.getInt("KeyAction");
            if (iKeyAction != 0)
                return;

            int iKeyCode = result.getInt("KeyCode");
            boolean bLongPress = result.getBoolean("LongPress");
            int iRepeatCount = result.getInt("RepeatCount");

            if (bLongPress) {
                Logger.debug("Long Press = true, Repeat Count = 1, %d", iKeyCode);

                if (iRepeatCount != 1)
                    return;

                switch (iKeyCode) {
                    case 279:
                        break;
                    case 280:
                        break;
                    default:
                        return;
                }

            } else {
                Logger.debug("Single Click %d", iKeyCode);

                switch (iKeyCode) {
                    case 277:
                    case 278:
                    case 282:
                    case 347:
                        // The value 1 matches neither key checked in onMuteStateChanged, so a
                        // following mute only calls setMuteStatus.
                        iLastKeyCode = 1;
                        break;

                    case 279:
                    case 298:
                        iLastKeyCode = 0;
                        // While muted, the key is consumed without sending a media key.
                        if (!bIsMute)
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_NEXT);
                        break;
                    case 280:
                    case 299:
                        iLastKeyCode = 0;
                        if (!bIsMute)
                            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        break;

                    //Remembered and handled when the mute state changes.
                    case 283:
                    case 301:
                        iLastKeyCode = iKeyCode;
                        break;

                    default:
                        return;
                }
            }
        } catch (Exception e) {
        }
    }
}
