/*
 * Sends vehicle events the way the vehicle service does, as ENCLAVE_HELPER_VEHICLE_SERVICE_SEND
 * broadcasts with a JSON MsgBody. It then checks the player commands, app launches and
 * audio-source switches that follow. VehicleBroadcastReceiver and
 * EnclaveMediaButtonBroadcastHelper keep state in statics between events, so @Before clears them
 * and sets player type 2. Delayed sends happen on other threads, so those tests poll with
 * Host.waitFor.
 */
package com.lordetro.musichelper.services;

import static com.lordetro.musichelper.Host.prefs;
import static com.lordetro.musichelper.Host.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lordetro.musichelper.Host;
import com.lordetro.musichelper.MainActivity;
import com.lordetro.musichelper.helpers.EnclaveMediaButtonBroadcastHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VehicleBroadcastReceiverTest {
    /**
     * Player type 2 receives its commands on this action, read from the EXTRA string.
     */
    static final String KUWO = "cn.kuwo.kwmusicauto.action.MEDIA_BUTTON";
    static final String NET_AUDIO_SOURCE = "com.android.systemui.action.netaudiosource";

    /** A fresh start: nothing handled yet; the chosen player is Kuwo, whose keys are plain words. */
    @Before
    public void freshStart() {
        // These statics hold what earlier events left behind, such as the last key, counters and
        // mute or source flags. Clearing them makes each test start with nothing handled.
        VehicleBroadcastReceiver.mContext = null;
        VehicleBroadcastReceiver.iAppStatus = -1;
        VehicleBroadcastReceiver.iSourceCounter = 0;
        VehicleBroadcastReceiver.iLastKeyCode = 0;
        VehicleBroadcastReceiver.bCarOnline = false;
        VehicleBroadcastReceiver.bIsMute = false;
        EnclaveMediaButtonBroadcastHelper.mContext = null;
        EnclaveMediaButtonBroadcastHelper.IS_NEW_KUGOU = 0;
        EnclaveMediaButtonBroadcastHelper.bPlayerMuteStatus = false;
        EnclaveMediaButtonBroadcastHelper.IS_SOURCE_AndroidMedia = false;
        EnclaveMediaButtonBroadcastHelper.IS_SOURCE_HFC_RING = false;
        // Type 2 makes every command readable through kuwo().
        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(2);
    }

    /**
     * fields must begin with a comma, because it is appended after EventType. For example,
     * key(279) gives
     * {"EventType":"handleHardKey","KeyAction":0,"KeyCode":279,"LongPress":false,"RepeatCount":0}.
     */
    static void event(String eventType, String fields) {
        Intent intent = new Intent("ENCLAVE_HELPER_VEHICLE_SERVICE_SEND");
        intent.putExtra("MsgType", "JSON");
        intent.putExtra("MsgBody", "{\"EventType\":\"" + eventType + "\"" + fields + "}");
        Host.app().sendBroadcast(intent);
        // Idling runs the receiver before the caller asserts.
        Host.idle();
    }

    static void key(int keyAction, int keyCode, boolean longPress, int repeatCount) {
        event("handleHardKey", ",\"KeyAction\":" + keyAction + ",\"KeyCode\":" + keyCode
                + ",\"LongPress\":" + longPress + ",\"RepeatCount\":" + repeatCount);
    }

    static void key(int keyCode) {
        // A plain press: KeyAction 0, not long, no repeat.
        key(0, keyCode, false, 0);
    }

    static void mute(boolean isMute) {
        event("onMuteStateChanged", ",\"IsMute\":" + isMute);
    }

    static void audio(String type, String state) {
        event("OnAudioStatusChangeEventTriggered", ",\"EAudioSourceType\":\"AUDIO_SOURCE_TYPE" + type
                + "\",\"EAudioSourceConnectionState\":\"AUDIO_SOURCE_CONN_STATE_" + state + "\"");
    }

    /** The commands Kuwo received, in order. */
    static List<String> kuwo() {
        return sent(KUWO).stream().map(i -> i.getStringExtra("EXTRA")).collect(Collectors.toList());
    }

    static List<String> netAudioSources() {
        return sent(NET_AUDIO_SOURCE).stream().map(i -> i.getStringExtra("packagename")).collect(Collectors.toList());
    }

    @Test
    public void wheelKeysChangeTrackUnlessMuted() {
        // 279 sends MEDIA_NEXT and 299 sends MEDIA_PRE. The long repeat, the KeyAction 1 event and
        // the key after mute(true) add nothing, so MEDIA_PAUSE is the only further command.
        key(279);
        key(299);
        key(0, 279, true, 1);
        key(1, 280, false, 0);
        mute(true);
        key(280);
        assertEquals(List.of("MEDIA_NEXT", "MEDIA_PRE", "MEDIA_PAUSE"), kuwo());
    }

    @Test
    public void muteTogglesPlayerAndActsOnTheKeyBeforeIt() {
        Host.install("com.lordetro.vehiclehelper");
        // With MuteVPM on, a mute after key 283 sends openCamera360. The mute pair still pauses
        // and then plays the player.
        prefs().edit().putBoolean("MuteVPM", true).commit();

        key(283);
        mute(true);
        assertEquals("openCamera360", sent("ENCLAVE_HELPER_VEHICLE_SERVICE").get(0).getStringExtra("Action"));
        mute(false);
        assertEquals(List.of("MEDIA_PAUSE", "MEDIA_PLAY"), kuwo());

        // Key 301 before a mute opens the vehicle helper app instead.
        key(301);
        mute(true);
        assertEquals("com.lordetro.vehiclehelper", Host.nextStarted());

        Host.uninstall("com.lordetro.vehiclehelper");
        key(301);
        mute(true);
        // Without that app, the mute opens MainActivity with BOOT_EVENT false. Since 301 never
        // sent the camera action, only one vehicle-service broadcast exists.
        Intent started = Host.shadowApp().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("BOOT_EVENT", true));
        assertEquals(1, sent("ENCLAVE_HELPER_VEHICLE_SERVICE").size());
    }

    @Test
    public void volumeCombosOpenAppBThenAppA() {
        Host.install("com.autonavi.amapauto", "com.patac.hmi.mymedia");
        prefs().edit().putBoolean("TripleClickApp", true).commit();

        // VolumeUpDown opens app B and VolumeDownUp opens app A, here the two installed apps, but
        // only while TripleClickApp is on.
        event("VolumeUpDown", "");
        assertEquals("com.patac.hmi.mymedia", Host.nextStarted());
        event("VolumeDownUp", "");
        assertEquals("com.autonavi.amapauto", Host.nextStarted());

        prefs().edit().putBoolean("TripleClickApp", false).commit();
        event("VolumeUpDown", "");
        assertNull(Host.nextStarted());
    }

    @Test
    public void audioSourceComingBackResumesPlay() throws Exception {
        // A suspend followed by the media source coming back leads to three plays, sent after a
        // delay.
        audio("ANDROID_MEDIA", "SUSPENDED");
        audio("ANDROID_MEDIA", "ACTIVE");
        Host.waitFor(3000, () -> kuwo().size() == 3);
        assertEquals(List.of("MEDIA_PLAY", "MEDIA_PLAY", "MEDIA_PLAY"), kuwo());
    }

    @Test
    public void audioSourceActiveResumesOnlyAfterSuspendAndEndedCallResumesAfterASecond() throws Exception {
        // ACTIVE with no earlier SUSPENDED, and a call ending with no ring before it, resume
        // nothing.
        audio("ANDROID_MEDIA", "ACTIVE");
        audio("HFC_CALL", "INACTIVE");
        // A condition that is never true makes waitFor sleep the full two seconds while idling, so
        // any delayed command would have arrived.
        Host.waitFor(2000, () -> false);
        assertTrue(kuwo().isEmpty());

        // After a suspend, a ring that starts and then ends leads to three commands within four
        // seconds.
        audio("ANDROID_MEDIA", "SUSPENDED");
        audio("HFC_RING", "ACTIVE");
        audio("HFC_RING", "INACTIVE");
        Host.waitFor(4000, () -> kuwo().size() == 3);
        assertEquals(3, kuwo().size());
    }

    @Test
    public void resumeAfterMapPushSendsThreePlayKeysHalfASecondApart() throws Exception {
        long start = System.currentTimeMillis();
        event("MusicResumeAfterAMapPush", "");
        Host.waitFor(3000, () -> kuwo().size() == 3);
        assertEquals(List.of("MEDIA_PLAY", "MEDIA_PLAY", "MEDIA_PLAY"), kuwo());
        // At least 1500 ms must pass between the event and the third play.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }

    @Test
    public void firstNetworkOpensTheSavedPlayerAfterFiveSeconds() throws Exception {
        prefs().edit().putBoolean("AutoMusic", true).putInt("PlayerType", 1).commit();
        // The second network event repeats the first, and neither one switches the source at once.
        event("NetworkStatusEvent", ",\"isNetWorkAvailable\":true");
        event("NetworkStatusEvent", ",\"isNetWorkAvailable\":true");
        assertTrue(netAudioSources().isEmpty());

        // After the delay, type 1's package becomes the network audio source once, the helper
        // takes type 1, and three plays follow.
        Host.waitFor(9000, () -> sent("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA").size() == 3);
        assertEquals(List.of("com.tencent.qqmusiccar"), netAudioSources());
        assertEquals(1, EnclaveMediaButtonBroadcastHelper.getMusicPlayerType());
        assertEquals(3, sent("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA").size());
    }

    @Test
    public void firstThreeMusicSourcesOnlyTellNewKugouToExit() throws Exception {
        // With an empty meta-data Bundle installed, the first three source events each send a
        // broadcast with the asserted boolean extra set, and none of them switches the source. The
        // fourth event switches to the active source's package and is followed by three plays.
        Host.install("com.kugou.android.auto", new Bundle());
        prefs().edit().putBoolean("AutoMusic", true).commit();
        for (int i = 0; i < 3; i++) {
            event("onMusicSourceActive", ",\"MusicActiveSource\":\"QQMusic\"");
        }
        List<Intent> exits = sent("byd.intent.action.MEDIA_BUTTON");
        assertEquals(3, exits.size());
        assertTrue(exits.get(0).getBooleanExtra("KillKugou", false));
        assertTrue(netAudioSources().isEmpty());

        event("onMusicSourceActive", ",\"MusicActiveSource\":\"QQMusic\"");
        assertEquals(List.of("com.tencent.qqmusiccar"), netAudioSources());
        Host.waitFor(3000, () -> sent("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA").size() == 3);
    }

    @Test
    public void loginOpensTheSavedPlayerAndTheClockThirtySecondsLater() throws Exception {
        Host.install("com.sgm.infotainment", "com.lordetro.enclaveclock");
        prefs().edit().putBoolean("AutoMusic", true).putBoolean("AutoClock", true).putInt("PlayerType", 7).commit();
        // With PlayerType 7, a login opens that type's app instead of switching the audio source.
        Host.app().sendBroadcast(new Intent("com.sgm.brandcenter.users.action.userlogin"));
        Host.idle();
        assertEquals("com.sgm.infotainment", Host.nextStarted());

        prefs().edit().putInt("PlayerType", 1).commit();
        // Types 1 and 6 each switch the network audio source to their own package, one switch per
        // login, and start no activity at once.
        Host.app().sendBroadcast(new Intent("patac.hmi.user.intent.action.LOGIN"));
        Host.idle();
        prefs().edit().putInt("PlayerType", 6).commit();
        Host.app().sendBroadcast(new Intent("com.patac.hmi.users.action.accountLogin"));
        Host.idle();
        assertEquals(List.of("com.tencent.qqmusiccar", "com.kugou.android.auto"), netAudioSources());
        assertNull(Host.nextStarted());

        List<String> clocks = new ArrayList<>();
        // Each poll drains one started activity. With AutoClock on, the three logins lead to the
        // clock starting three times within 35 seconds.
        Host.waitFor(35000, () -> {
            String started = Host.nextStarted();
            if (started != null) {
                clocks.add(started);
            }
            return clocks.size() == 3;
        });
        assertEquals(List.of("com.lordetro.enclaveclock", "com.lordetro.enclaveclock", "com.lordetro.enclaveclock"), clocks);
    }
}
