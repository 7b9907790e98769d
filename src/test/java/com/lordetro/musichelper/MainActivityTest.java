/*
 * Runs MainActivity under Robolectric the way a driver would. Host fakes the installed apps and
 * the saved preferences, and the activity is launched through the launcher intent. The tests then
 * click views and tap dropdown rows, and check saved preferences, shown icons, visibility, toasts,
 * broadcasts and started activities. Every helper click drains the main looper, so work the
 * activity posts has run before an assertion reads its effect. Statics of
 * EnclaveMediaButtonBroadcastHelper can carry values from one test to the next, so they are reset
 * before each test. TipsTest reuses click.
 */
package com.lordetro.musichelper;

import static com.lordetro.musichelper.Host.prefs;
import static com.lordetro.musichelper.Host.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.lordetro.musichelper.helpers.EnclaveMediaButtonBroadcastHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshState() {
        // Static fields keep their values across tests, so each test starts from these two values.
        // The mute-button check below relies on bPlayerMuteStatus being false when it expects a
        // play key.
        EnclaveMediaButtonBroadcastHelper.IS_NEW_KUGOU = 0;
        EnclaveMediaButtonBroadcastHelper.bPlayerMuteStatus = false;
    }

    /**
     * Idles the main looper after the click so that handlers and toasts the click posts have run
     * before the caller asserts. Without it, effects posted to the looper would not be visible
     * yet.
     */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /** Picks a player in the dropdown as a person does: open it, tap the row. */
    static void pick(MainActivity activity, String name) {
        ((AutoCompleteTextView) activity.findViewById(R.id.auto_txt)).showDropDown();
        // Idling lets the popup show, so the latest ListPopupWindow fetched next belongs to this
        // dropdown and already holds its rows.
        Host.idle();
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Row positions come from activity.itemList, so this relies on the dropdown's adapter
        // holding the same entries in the same order.
        int position = activity.itemList.indexOf(name);
        // Builds the row's view through the adapter and performs an item click at that position.
        // This runs the dropdown's item listener as a real tap would, which setting the text
        // directly would not.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        Host.idle();
    }

    static int imageOf(MainActivity activity, int id) {
        // The shadow drawable records the resource it was created from, so comparing that id with
        // an R.drawable id tells which icon the view shows.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int keyCode(Intent intent) {
        // Reads the KeyEvent the app puts into EXTRA_KEY_EVENT. Broadcasts that carry a command
        // word instead are read with getStringExtra.
        return ((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode();
    }

    @Test
    public void startsFromLauncherAndExitAsksToConfirm() {
        // With one player installed, the dropdown holds that player and then the 不转发 entry, which
        // comes last. sPackNameA takes the one installed app's name.
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();

        AutoCompleteTextView dropdown = activity.findViewById(R.id.auto_txt);
        assertEquals(2, dropdown.getAdapter().getCount());
        assertEquals("QQ音乐", dropdown.getAdapter().getItem(0));
        assertEquals("不转发", dropdown.getAdapter().getItem(1));
        assertEquals("QQ音乐", activity.sPackNameA);

        click(activity, R.id.imgToRight);
        click(activity, R.id.imgExit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startRestoresSavedSettingsAndPlayer() {
        Host.install("com.tencent.qqmusiccar");
        Host.install("com.kugou.android.auto");
        Host.install("com.lordetro.enclaveclock");
        // Both saved values are read back at start. PlayerType 6 selects the second player's row
        // and its icon, and 原时钟 is the name packList uses for the clock app.
        prefs().edit().putBoolean("AutoStart", false).putBoolean("AutoTTS", true)
                .putInt("PlayerType", 6).putString("PackageA", "原时钟").commit();
        MainActivity activity = Host.launch(false).get();

        // itemList holds the installed players plus 不转发. packList holds the players and the clock
        // app, so the clock never appears among the players.
        assertEquals(List.of("QQ音乐", "酷狗音乐", "不转发"), activity.itemList);
        assertEquals(List.of("QQ音乐", "酷狗音乐", "原时钟"), activity.packList);
        // The auto-clock switch is visible because the clock app is installed; the next test shows
        // it hidden when the clock app is absent.
        assertEquals(View.VISIBLE, visibility(activity, R.id.swAutoClock));
        assertFalse(((Switch) activity.findViewById(R.id.swAutoStart)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.swAutoTTS)).isChecked());
        assertEquals("酷狗音乐", ((AutoCompleteTextView) activity.findViewById(R.id.auto_txt)).getText().toString());
        // The saved type is also set on the helper's static, not only shown in the dropdown.
        assertEquals(6, EnclaveMediaButtonBroadcastHelper.getMusicPlayerType());
        assertEquals(R.drawable.kugou, imageOf(activity, R.id.imgSoft));
        assertEquals(R.drawable.clock, imageOf(activity, R.id.imgPackA));
    }

    @Test
    public void startForgetsAPlayerAndAppsNoLongerInstalled() {
        Host.install("com.autonavi.amapauto");
        // PlayerType 3 and this PackageB both name apps that are not installed. Start resets the
        // type to -1 in the preferences and in the helper, and replaces PackageB with the name of
        // the only installed app.
        prefs().edit().putInt("PlayerType", 3).putString("PackageB", "Car Play").commit();
        MainActivity activity = Host.launch(false).get();

        assertEquals(-1, prefs().getInt("PlayerType", 0));
        assertEquals(-1, EnclaveMediaButtonBroadcastHelper.getMusicPlayerType());
        assertEquals("高德地图", prefs().getString("PackageB", null));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.swAutoClock));
    }

    @Test
    public void pickingAPlayerSavesItAndShowsItsIcon() {
        Host.install("com.tencent.qqmusiccar");
        Host.install("cn.kuwo.kwmusiccar");
        MainActivity activity = Host.launch(false).get();

        // Picking the second installed player saves PlayerType 2, shows its icon and toasts the
        // choice.
        pick(activity, "酷我音乐");

        assertEquals(2, prefs().getInt("PlayerType", 0));
        assertEquals(R.drawable.kuwo, imageOf(activity, R.id.imgSoft));
        assertEquals("已选择：酷我音乐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlButtonsSendTheChosenPlayersKeys() {
        Host.install("com.tencent.qqmusiccar");
        Host.install("cn.kuwo.kwmusiccar");
        Host.install("com.netease.cloudmusic.iot");
        MainActivity activity = Host.launch(false).get();

        pick(activity, "QQ音乐");
        // The settings click brings the control buttons into view before they are pressed.
        click(activity, R.id.imgSetting);
        assertEquals(View.VISIBLE, visibility(activity, R.id.imgNext));
        click(activity, R.id.imgNext);
        // With bPlayerMuteStatus false from freshState, the mute button sends a play key, which is
        // the second broadcast asserted below.
        click(activity, R.id.imgMute);
        // sent keeps, in send order, every broadcast of this action since the test began. Index 0
        // is therefore the next-track key and index 1 the mute button's key.
        List<Intent> qq = sent("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA");
        assertEquals(2, qq.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keyCode(qq.get(0)));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keyCode(qq.get(1)));

        pick(activity, "酷我音乐");
        click(activity, R.id.imgSetting);
        click(activity, R.id.imgPrev);
        // This player gets its command as a word in the EXTRA string, not as a KeyEvent.
        assertEquals("MEDIA_PRE", sent("cn.kuwo.kwmusicauto.action.MEDIA_BUTTON").get(0).getStringExtra("EXTRA"));

        pick(activity, "网易云音乐");
        click(activity, R.id.imgSetting);
        click(activity, R.id.imgPause);
        // This player's broadcast uses a shared action and is told apart by its explicit component
        // package.
        Intent netease = sent("byd.intent.action.MEDIA_BUTTON").get(0);
        assertEquals("com.netease.cloudmusic.iot", netease.getComponent().getPackageName());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, keyCode(netease));
    }

    @Test
    public void ximalayaPlayAndPauseButtonsChangeTrack() {
        Host.install("com.ximalaya.ting.android.car");
        MainActivity activity = Host.launch(false).get();
        pick(activity, "喜马拉雅");
        click(activity, R.id.imgSetting);

        // For this player the previous button is hidden and the play button shows the previous
        // icon. Play sends the previous-track action and pause sends the next-track action, one
        // broadcast each.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.imgPrev));
        assertEquals(R.drawable.ic_previous, imageOf(activity, R.id.imgPlay));
        click(activity, R.id.imgPlay);
        click(activity, R.id.imgPause);
        assertEquals(1, sent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE").size());
        assertEquals(1, sent("com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT").size());
    }

    @Test
    public void kugouKeysGoToTheReceiverOfItsVersion() {
        Host.install("com.kugou.android.auto");
        MainActivity activity = Host.launch(false).get();
        pick(activity, "酷狗音乐");
        click(activity, R.id.imgSetting);
        click(activity, R.id.imgPlay);
        // Installed with null meta-data, the package's key goes to the receiver class checked
        // here.
        assertEquals("com.kugou.android.auto.byd.broadcast.BYDBroadcastReceiver",
                sent("byd.intent.action.MEDIA_BUTTON").get(0).getComponent().getClassName());

        // A Kugou without "appid" in its meta-data is the new one, with another receiver.
        EnclaveMediaButtonBroadcastHelper.IS_NEW_KUGOU = 0;
        // Reinstalling with an empty Bundle replaces the meta-data, and a fresh launch detects the
        // version again. No pick is needed, because start restores the type saved by the earlier
        // pick.
        Host.install("com.kugou.android.auto", new Bundle());
        activity = Host.launch(false).get();
        click(activity, R.id.imgSetting);
        click(activity, R.id.imgPlay);
        // Index 1 is used because sent returns this action's broadcasts from both launches. The
        // second broadcast also carries the key as the int extra LordetroKeyCode.
        Intent intent = sent("byd.intent.action.MEDIA_BUTTON").get(1);
        assertEquals("com.kugou.android.auto.channel.byd.BYDBroadcastReceiver", intent.getComponent().getClassName());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, intent.getIntExtra("LordetroKeyCode", 0));
    }

    @Test
    public void controlButtonsSendNothingWithoutAPlayer() {
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();
        // 不转发 means no player: the play button is hidden, and neither it nor the mute button sends
        // any broadcast.
        pick(activity, "不转发");
        click(activity, R.id.imgSetting);

        assertEquals(View.INVISIBLE, visibility(activity, R.id.imgPlay));
        click(activity, R.id.imgPlay);
        click(activity, R.id.imgMute);
        assertTrue(Host.shadowApp().getBroadcastIntents().isEmpty());
    }

    @Test
    public void settingsButtonTogglesControlsAndSeventhClickShowsTipsBox() {
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();
        pick(activity, "QQ音乐");

        click(activity, R.id.imgSetting);
        assertEquals(View.VISIBLE, visibility(activity, R.id.imgPlay));
        click(activity, R.id.imgSetting);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.imgPlay));
        // Clicks three to six toggle the controls twice more. The tips box stays hidden after the
        // sixth click and appears on the seventh, which TipsTest also relies on.
        for (int i = 3; i <= 6; i++) {
            click(activity, R.id.imgSetting);
        }
        assertEquals(View.INVISIBLE, visibility(activity, R.id.txtDebugTTS));
        click(activity, R.id.imgSetting);
        assertEquals(View.VISIBLE, visibility(activity, R.id.txtDebugTTS));
    }

    @Test
    public void switchesSaveTheirSettingsWithTheirEffects() {
        Host.install("com.tencent.qqmusiccar");
        Host.install("com.lordetro.enclaveclock");
        MainActivity activity = Host.launch(false).get();

        // AutoStart starts on, so one click turns it off, while AutoPlay and AutoMusic start off
        // and turn on. Each getBoolean default is the opposite of the expected value, so a missing
        // key fails the check.
        click(activity, R.id.swAutoStart);
        click(activity, R.id.swAutoPlay);
        click(activity, R.id.swAutoMusic);
        assertFalse(prefs().getBoolean("AutoStart", true));
        assertTrue(prefs().getBoolean("AutoPlay", false));
        assertTrue(prefs().getBoolean("AutoMusic", false));

        // Turning AutoTTS on speaks a fixed sentence through the TTS service broadcast.
        click(activity, R.id.swAutoTTS);
        assertTrue(prefs().getBoolean("AutoTTS", false));
        assertEquals("弦助手，余音绕梁，三日不绝", sent("ENCLAVE_HELPER_TTS_SERVICE").get(0).getStringExtra("TTSContent"));

        // Turning AutoClock on also starts the clock app at once.
        click(activity, R.id.swAutoClock);
        assertTrue(prefs().getBoolean("AutoClock", false));
        assertEquals("com.lordetro.enclaveclock", Host.nextStarted());

        // Turning MuteVPM on sends the openCamera360 action to the vehicle service.
        click(activity, R.id.swMuteVPM);
        assertTrue(prefs().getBoolean("MuteVPM", false));
        assertEquals("openCamera360", sent("ENCLAVE_HELPER_VEHICLE_SERVICE").get(0).getStringExtra("Action"));

        click(activity, R.id.swTripleClickApp);
        assertTrue(prefs().getBoolean("TripleClickApp", false));
        // TripleClickApp is copied into the helper's static as well as into the preferences.
        assertTrue(EnclaveMediaButtonBroadcastHelper.bTripleClickApp);
    }

    @Test
    public void clockSecondsAreHeldBetween30And600() {
        Host.install("com.lordetro.enclaveclock");
        prefs().edit().putBoolean("AutoClock", true).putBoolean("AutoMusic", true).commit();
        MainActivity activity = Host.launch(false).get();
        EditText seconds = activity.findViewById(R.id.txtClock);

        // A cleared box keeps the seconds saved before.
        String[][] cases = {{"10", "30"}, {"45", "45"}, {"700", "60"}, {"", "60"}};
        // The cases run in order and each depends on the one before: 10 is raised to 30, 45 is
        // kept, 700 becomes 60, and the empty box then keeps that saved 60. Each settings click
        // applies the box, and the box text must match the saved AutoClockSec.
        for (String[] c : cases) {
            seconds.setText(c[0]);
            click(activity, R.id.imgSetting);
            assertEquals(c[1], seconds.getText().toString());
            assertEquals(Integer.parseInt(c[1]), prefs().getInt("AutoClockSec", 0));
        }
    }

    @Test
    public void playerIconOpensThePlayer() {
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();
        pick(activity, "QQ音乐");

        // The icon starts the chosen player and toasts that it is opening.
        click(activity, R.id.imgSoft);
        assertEquals("com.tencent.qqmusiccar", Host.nextStarted());
        assertEquals("正在打开：QQ音乐", ShadowToast.getTextOfLatestToast());

        // Once the package is gone, no activity starts and the toast says the player cannot be
        // launched.
        Host.uninstall("com.tencent.qqmusiccar");
        click(activity, R.id.imgSoft);
        assertNull(Host.nextStarted());
        assertEquals("无法启动：QQ音乐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightScreenArrowsCycleAppsAndTapOpensThem() {
        Host.install("com.autonavi.amapauto");
        Host.install("com.patac.hmi.mymedia");
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();

        // The right screen must be shown before its app icons and arrows are used.
        click(activity, R.id.imgToRight);
        assertEquals(View.VISIBLE, visibility(activity, R.id.imgPackA));
        // Arrow up on A moves PackageA to the first player, shown with that player's icon. Two
        // presses of arrow down on B then reach the first installed app, which is saved and copied
        // into PACK_NAME_B.
        click(activity, R.id.imgArrowUpA);
        assertEquals("QQ音乐", prefs().getString("PackageA", null));
        assertEquals(R.drawable.qqmusic, imageOf(activity, R.id.imgPackA));
        click(activity, R.id.imgArrowDownB);
        click(activity, R.id.imgArrowDownB);
        assertEquals("高德地图", prefs().getString("PackageB", null));
        assertEquals("高德地图", EnclaveMediaButtonBroadcastHelper.PACK_NAME_B);

        // Tapping app A starts its package and speaks that it is opening it.
        click(activity, R.id.imgPackA);
        assertEquals("com.tencent.qqmusiccar", Host.nextStarted());
        assertEquals("正在打开 QQ音乐", sent("ENCLAVE_HELPER_TTS_SERVICE").get(0).getStringExtra("TTSContent"));
    }

    @Test
    public void bootStartGoesToTheBackThenOpensClockAndSpeaksATip() throws Exception {
        Host.install("com.lordetro.enclaveclock");
        // PRE_Default_TTS holds a car name before '#' and tips split by ';'. With two tips and
        // PRE_TTS_Index 1, the boot start speaks 二 and the index wraps from 2 back to 0.
        prefs().edit().putBoolean("AutoClock", true).putInt("AutoClockSec", 1)
                .putBoolean("AutoTTS", true).putString("PRE_Default_TTS", "车#一;二").putInt("PRE_TTS_Index", 1).commit();
        MainActivity activity = Host.launch(true).get();

        // A boot start moves the task to the back instead of staying in front.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals("二", sent("ENCLAVE_HELPER_TTS_SERVICE").get(0).getStringExtra("TTSContent"));
        assertEquals(0, prefs().getInt("PRE_TTS_Index", -1));
        String[] started = new String[1];
        // The clock opens on another thread after AutoClockSec, so the test polls. nextStarted
        // consumes the intent, so the one-slot array keeps the value the lambda saw.
        Host.waitFor(5000, () -> (started[0] = Host.nextStarted()) != null);
        assertEquals("com.lordetro.enclaveclock", started[0]);
    }
}
