/*
 * Runs a full-screen control screen that picks which installed media player gets forwarded media
 * keys, picks two shortcut apps to launch, toggles startup options and speaks prompt lines by
 * text-to-speech. Each onResume rebuilds the state in a fixed order: loadPackage scans installed
 * apps into two name lists, loadPreferences reads stored settings and wires the switches,
 * loadSoftwareList binds the player dropdown, and loadConfig checks the saved player against what
 * is installed. All settings live in one SharedPreferences file written through a single shared
 * editor, and the player type and shortcut names are also pushed into
 * EnclaveMediaButtonBroadcastHelper's static setters. A launch carrying the BOOT_EVENT extra moves
 * the task to the background and, on the first resume, may schedule the clock package and speak a
 * prompt. Two screen layouts share one view tree and are swapped by setting the visibility of each
 * view by hand.
 */
package com.lordetro.musichelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.lordetro.musichelper.helpers.EnclaveMediaButtonBroadcastHelper;
import com.lordetro.musichelper.utils.CUrl;
import com.lordetro.musichelper.utils.Logger;
import com.lordetro.musichelper.utils.MPackages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate and used for TTS, broadcasts and helper calls; it stays
     * null until the first onCreate has run.
     */
    public static Context mContext = null;
    public ArrayAdapter<String> adapterItems;
    public AutoCompleteTextView autoText;
    public Switch swAutoStart;
    public Switch swAutoPlay;
    public Switch swAutoTTS;
    public Switch swAutoClock;
    public Switch swAutoMusic;
    public Switch swMuteVPM;
    public Switch swTripleClickApp;
    public EditText eTextClock;
    public SharedPreferences.Editor spEditor;
    public boolean bAutoStart;
    public boolean bAutoPlay;
    public boolean bAutoTTS;
    public boolean bAutoClock;
    public boolean bAutoMusic;
    public boolean bMuteVPM;
    public boolean bTripleClickApp;
    public int iPlayerType;
    /**
     * Display names, not package names, of the two shortcut apps; loadPreferences forces each to
     * be an entry of packList, and MPackages.getAppPackage turns a name into a package only when
     * an icon is tapped.
     */
    public String sPackNameA, sPackNameB;
    /**
     * Display names of every installed shortcut candidate, in the fixed order loadPackage checks
     * them; the arrow buttons step through it by index, and index 0 is the fallback for a stale
     * saved name.
     */
    public List<String> packList = new ArrayList<>();
    public boolean bShowNavi = false;
    /**
     * Last visibility passed to ShowKeyButtons; onSettingsClick reads it to decide whether the
     * next tap shows or hides the controls.
     */
    public int iSettingVisibility;
    /**
     * Seconds to wait after a boot launch before opening the clock package; 30 unless a stored
     * AutoClockSec value replaces it.
     */
    public int iAutoClockSec = 30;
    /**
     * Position in tipsList of the next prompt to speak, stored as PRE_TTS_Index so successive
     * boots rotate through the prompts instead of repeating the first.
     */
    public int iTTSIndex = 0;

    /**
     * Names of installed players that can receive forwarded keys, with the no-forwarding entry
     * always last; the dropdown adapter is built directly on this list.
     */
    public List<String> itemList = new ArrayList<>();

    public SharedPreferences spPrefer;

    public boolean bOnline = false;
    public int iCheckInternet = 0;

    /**
     * When true, the next tap on the player icon sends a broadcast naming the player's package
     * instead of launching it; onImgSoftClick clears it after a tap with a known player type.
     */
    public boolean bAutoStart_NetSource = false;

    /**
     * True when the clock package has a launch intent; it gates the clock switch, the stored clock
     * settings and the seconds box.
     */
    public boolean bHasClock;

    /**
     * Rebuilds both name lists by asking the package manager for a launch intent per known
     * package, so an app counts as present only if it has a launcher entry. Player apps go into
     * both lists, while navigation, media and phone-projection apps go only into packList. The
     * check order fixes list order, which the arrow buttons and the index-0 fallback rely on. It
     * also sets bHasClock and the clock switch's visibility, so it must run after setContentView
     * and before loadPreferences, which reads bHasClock and packList.
     */
    @SuppressLint("NonConstantResourceId")
    public final void loadPackage() {

        // onResume calls this every time; without clearing, each resume would append a second copy
        // of every name.
        itemList.clear();
        packList.clear();
        Intent packIntent;
        //高德地图
        packIntent = getPackageManager().getLaunchIntentForPackage("com.autonavi.amapauto");
        if (packIntent != null) {
            packList.add("高德地图");
        }
        //影音多媒体
        packIntent = getPackageManager().getLaunchIntentForPackage("com.patac.hmi.mymedia");
        if (packIntent != null) {
            packList.add("媒体");
        }
        //Car Play
        packIntent = getPackageManager().getLaunchIntentForPackage("com.patac.hmi.applecarplay");
        if (packIntent != null) {
            packList.add("Car Play");
        }
        //Car Life
        packIntent = getPackageManager().getLaunchIntentForPackage("com.patac.hmi.carlife");
        if (packIntent != null) {
            packList.add("Car Life");
        }
        //QQ音乐
        packIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusiccar");
        if (packIntent != null) {
            itemList.add("QQ音乐");
            packList.add("QQ音乐");
        }
        //酷我音乐
        packIntent = getPackageManager().getLaunchIntentForPackage("cn.kuwo.kwmusiccar");
        if (packIntent != null) {
            itemList.add("酷我音乐");
            packList.add("酷我音乐");
        }
        //网易云音乐
        packIntent = getPackageManager().getLaunchIntentForPackage("com.netease.cloudmusic.iot");
        if (packIntent != null) {
            itemList.add("网易云音乐");
            packList.add("网易云音乐");
        }
        //喜马拉雅
        packIntent = getPackageManager().getLaunchIntentForPackage("com.ximalaya.ting.android.car");
        if (packIntent != null) {
            itemList.add("喜马拉雅");
            packList.add("喜马拉雅");
        }
        //哔哩哔哩
        packIntent = getPackageManager().getLaunchIntentForPackage("com.bilibili.bilithings");
        if (packIntent != null) {
            packList.add("哔哩哔哩");
        }
        //酷狗音乐
        packIntent = getPackageManager().getLaunchIntentForPackage("com.kugou.android.auto");
        if (packIntent != null) {
            itemList.add("酷狗音乐");
            packList.add("酷狗音乐");
            // The version check goes through the static context, so mContext must already be set;
            // onCreate sets it before any resume can call this.
            EnclaveMediaButtonBroadcastHelper.CHECK_KUGOU_VERSION(MainActivity.mContext);
        }//随心听
        packIntent = getPackageManager().getLaunchIntentForPackage("com.sgm.infotainment");
        if (packIntent != null) {
            itemList.add("随心听");
            packList.add("随心听");
        }

        //不转发
        itemList.add("不转发");

        // The no-forwarding entry added just above is always present, so itemList never ends up
        // empty; its name matches no case in the dropdown listener, so picking it sets type -1.
        // The clock package is then offered as a shortcut and also decides whether the clock
        // switch is shown.
        packIntent = getPackageManager().getLaunchIntentForPackage("com.lordetro.enclaveclock");
        Switch sw = findViewById(R.id.swAutoClock);
        if (packIntent != null) {
            packList.add("原时钟");
            bHasClock = true;
            sw.setVisibility(View.VISIBLE);
        } else {
            bHasClock = false;
            sw.setVisibility(View.INVISIBLE);
        }

        // Checked last, so when installed it is the final packList entry and the wrap target for
        // an up-arrow press from index 0.
        packIntent = getPackageManager().getLaunchIntentForPackage("com.lordetro.vehiclehelper");
        if (packIntent != null) {
            packList.add("小浪旗");
        }
    }

    /**
     * Prompt lines to speak, filled by loadTipsToList; after that method returns it holds at least
     * one entry.
     */
    public List<String> tipsList = new ArrayList<>();

    /**
     * Reads every stored setting, repairs the shortcut names, fills the switches and then binds
     * each one to its preference key. It depends on loadPackage having run, since it falls back to
     * packList.get(0) and reads bHasClock. On the first call the switches get their state before
     * any listener exists, so restoring them triggers no side effects such as launching the clock
     * or speaking.
     */
    @SuppressLint("CommitPrefEdits")
    public final void loadPreferences() {

        spPrefer = getSharedPreferences("EnclaveMusicHelper", MODE_PRIVATE);
        // Both handles open the same private preferences file; the editor is kept in a field and
        // reused by every method here, each put being followed by apply().
        spEditor = getSharedPreferences("EnclaveMusicHelper", MODE_PRIVATE).edit();

        //提示语
        EditText txtDebugTTS = findViewById(R.id.txtDebugTTS);
        // The debug prompt box starts hidden and the hidden tap counter restarts at zero on each
        // resume, so the seven taps in onSettingsClick must fall within one visit.
        txtDebugTTS.setVisibility(View.INVISIBLE);
        iDebugTTS = 0;
        // The stored prompt source uses the format loadTipsToList parses: an optional leading &,
        // an optional prefix ended by #, then lines separated by semicolons.
        sDebugTTS = spPrefer.getString("PRE_Default_TTS", "昂科旗#弦助手，余音绕梁，三日不绝");
        iTTSIndex = spPrefer.getInt("PRE_TTS_Index", 0);
        Log.e("DEFAULT", sDebugTTS);
        txtDebugTTS.setText(sDebugTTS);

        //获取App软件包
        sPackNameA = spPrefer.getString("PackageA", "高德地图");
        sPackNameB = spPrefer.getString("PackageB", "媒体");

        // A saved name missing from packList, such as an app removed since it was chosen, falls
        // back to the first installed candidate; both names are then written back so the
        // correction persists.
        if (!packList.contains(sPackNameA)) {
            sPackNameA = packList.get(0);
        }
        if (!packList.contains(sPackNameB)) {
            sPackNameB = packList.get(0);
        }

        spEditor.putString("PackageA", sPackNameA);
        spEditor.apply();
        spEditor.putString("PackageB", sPackNameB);
        spEditor.apply();
        // ShowPackIcons ends by calling InitDoubleApp, so the helper receives the repaired names
        // before any switch is wired.
        ShowPackIcons();

        //自动启动
        bAutoStart = spPrefer.getBoolean("AutoStart", true);
        //自动播放
        bAutoPlay = spPrefer.getBoolean("AutoPlay", false);
        //自动播报提示语
        bAutoTTS = spPrefer.getBoolean("AutoTTS", false);
        //自动显示时钟
        if (bHasClock) {
            // Clock settings are read only when the clock package exists; otherwise auto clock is
            // forced off in memory, the stored flag is left untouched and iAutoClockSec keeps its
            // current value.
            bAutoClock = spPrefer.getBoolean("AutoClock", false);
            iAutoClockSec = spPrefer.getInt("AutoClockSec", 30);
        } else {
            bAutoClock = false;
        }
        //自动转发音频键
        bAutoMusic = spPrefer.getBoolean("AutoMusic", false);
        //自动关闭语音助手
        bMuteVPM = spPrefer.getBoolean("MuteVPM", false);
        //音乐播放器
        iPlayerType = spPrefer.getInt("PlayerType", -1);
        //双App
        bTripleClickApp = spPrefer.getBoolean("TripleClickApp", false);

        swAutoStart = findViewById(R.id.swAutoStart);
        swAutoPlay = findViewById(R.id.swAutoPlay);
        swAutoTTS = findViewById(R.id.swAutoTTS);
        swAutoClock = findViewById(R.id.swAutoClock);
        swAutoMusic = findViewById(R.id.swAutoMusic);
        swMuteVPM = findViewById(R.id.swMuteVPM);
        swTripleClickApp = findViewById(R.id.swTripleClickApp);
        eTextClock = findViewById(R.id.txtClock);
        // The box shows the stored seconds; ShowKeyButtons reads this text back, clamps it and
        // saves it.
        eTextClock.setText(String.valueOf(iAutoClockSec));

        swAutoStart.setChecked(bAutoStart);
        swAutoPlay.setChecked(bAutoPlay);
        swAutoTTS.setChecked(bAutoTTS);
        swAutoClock.setChecked(bAutoClock);
        swAutoMusic.setChecked(bAutoMusic);
        swMuteVPM.setChecked(bMuteVPM);
        swTripleClickApp.setChecked(bTripleClickApp);
        // Every switch listener follows one pattern: read isChecked into the field, put it under
        // its key and apply at once, so a later crash does not lose the change.
        swAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bAutoStart = swAutoStart.isChecked();
                spEditor.putBoolean("AutoStart", bAutoStart);
                spEditor.apply();
            }
        });
        swAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bAutoPlay = swAutoPlay.isChecked();
                spEditor.putBoolean("AutoPlay", bAutoPlay);
                spEditor.apply();
            }
        });
        swAutoTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bAutoTTS = swAutoTTS.isChecked();
                spEditor.putBoolean("AutoTTS", bAutoTTS);
                spEditor.apply();
                // Turning prompts on speaks one straight away as a preview, which also advances
                // and stores the prompt index.
                if (bAutoTTS) {
                    //清空并加载本地提示语
                    loadTipsToList();
                    //播放下一条提示语
                    playRandomTTS();
                }
            }
        });
        swAutoClock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bAutoClock = swAutoClock.isChecked();
                spEditor.putBoolean("AutoClock", bAutoClock);
                spEditor.apply();
                // Turning auto clock on opens the clock package immediately; clearing the package
                // field leaves the intent's component as its target.
                if (bAutoClock) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.lordetro.enclaveclock");
                    if (launchIntent != null) {
                        launchIntent.setPackage(null);
                        startActivity(launchIntent);
                    }
                }

            }
        });
        swAutoMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bAutoMusic = swAutoMusic.isChecked();
                spEditor.putBoolean("AutoMusic", bAutoMusic);
                spEditor.apply();
            }
        });
        swTripleClickApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bTripleClickApp = swTripleClickApp.isChecked();
                spEditor.putBoolean("TripleClickApp", bTripleClickApp);
                spEditor.apply();
                //初始化App A&B
                InitDoubleApp();
            }
        });
        swMuteVPM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bMuteVPM = swMuteVPM.isChecked();
                spEditor.putBoolean("MuteVPM", bMuteVPM);
                spEditor.apply();
                // MPackages.OpenVPM is called only on the change to on; turning the switch off
                // just stores the flag.
                if (bMuteVPM) {
                    MPackages.OpenVPM(MainActivity.mContext);
                }
            }
        });
    }


    /**
     * Binds a new adapter over itemList on each resume, so the dropdown reflects the latest scan.
     * A pick maps the display name to a numeric type from 1 to 7, or -1 for anything else, and
     * that numbering must stay the same as in searchConfig, changeIcon and onImgSoftClick.
     */
    public final void loadSoftwareList() {

        autoText = findViewById(R.id.auto_txt);
        adapterItems = new ArrayAdapter<>(MainActivity.this, R.layout.music_item, itemList);
        autoText.setAdapter(adapterItems);

        autoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                switch (item) {
                    case "QQ音乐":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(1);
                        break;
                    case "酷我音乐":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(2);
                        break;
                    case "网易云音乐":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(3);
                        break;
                    case "喜马拉雅":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(4);
                        break;
                    case "哔哩哔哩":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(5);
                        break;
                    case "酷狗音乐":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(6);
                        break;
                    case "随心听":
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(7);
                        break;
                    default:
                        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(-1);
                        break;
                }

                // The type is read back from the helper after setting it, so what gets stored and
                // drawn is the helper's value rather than the local switch result.
                iPlayerType = EnclaveMediaButtonBroadcastHelper.getMusicPlayerType();
                spEditor.putInt("PlayerType", iPlayerType);
                spEditor.apply();
                changeIcon(iPlayerType);

                Toast.makeText(getApplicationContext(), "已选择：" + item, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the current shortcut names and the triple-click flag into the helper; every path that
     * changes one of them ends here, directly or through ShowPackIcons.
     */
    public final void InitDoubleApp() {
        EnclaveMediaButtonBroadcastHelper.setPackNameA(sPackNameA);
        EnclaveMediaButtonBroadcastHelper.setPackNameB(sPackNameB);
        EnclaveMediaButtonBroadcastHelper.setTripleClickApp(bTripleClickApp);
    }

    /**
     * Maps a numeric type to its display name and returns the type only if that name is in
     * itemList, that is, the player is still installed; it also writes the name into the dropdown
     * text. For example, stored type 2 with that player removed finds no match and returns -1, and
     * 0 or an unknown type returns -1 at once. It uses autoText, so loadSoftwareList must run
     * first.
     */
    public final int searchConfig(int iMusicType) {
        int r = -1;

        String playerName;
        switch (iMusicType) {
            case 1:
                playerName = "QQ音乐";
                break;
            case 2:
                playerName = "酷我音乐";
                break;
            case 3:
                playerName = "网易云音乐";
                break;
            case 4:
                playerName = "喜马拉雅";
                break;
            case 5:
                playerName = "哔哩哔哩";
                break;
            case 6:
                playerName = "酷狗音乐";
                break;
            case 7:
                playerName = "随心听";
                break;
            default:
                return r;
        }

        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).equals(playerName)) {
                r = iMusicType;
                // Passing false sets the text without filtering, so restoring the saved choice
                // does not pop the dropdown open.
                autoText.setText(playerName, false);
                break;
            }
        }
        return r;
    }

    /**
     * Replaces the stored type with the checked one and writes it back, so a player that was
     * uninstalled resets the saved choice to -1 for good; the helper and the icon then receive the
     * same value.
     */
    public final void loadConfig() {

        iPlayerType = searchConfig(iPlayerType);
        //检查列表是否包含播放器
        spEditor.putInt("PlayerType", iPlayerType);
        spEditor.apply();
        EnclaveMediaButtonBroadcastHelper.setMusicPlayerType(iPlayerType);

        changeIcon(iPlayerType);
    }

    /**
     * Hides the player controls first, which also records INVISIBLE in iSettingVisibility, then
     * draws the icon. Type -1 shows the empty image, and any other value outside 1 to 7, such as
     * 0, leaves the previous image in place.
     */
    public final void changeIcon(int iMusicType) {

        ShowKeyButtons(View.INVISIBLE);

        ImageView imgIcon;
        imgIcon = findViewById(R.id.imgSoft);
        if (iMusicType == -1) {
            imgIcon.setImageResource(R.drawable.empty);
            return;
        }
        switch (iMusicType) {
            case 1:
                imgIcon.setImageResource(R.drawable.qqmusic);
                break;
            case 2:
                imgIcon.setImageResource(R.drawable.kuwo);
                break;
            case 3:
                imgIcon.setImageResource(R.drawable.netease);
                break;
            case 4:
                imgIcon.setImageResource(R.drawable.ximalaya);
                break;
            case 5:
                imgIcon.setImageResource(R.drawable.bilibili);
                break;
            case 6:
                imgIcon.setImageResource(R.drawable.kugou);
                break;
            case 7:
                imgIcon.setImageResource(R.drawable.infotainment);
                break;
        }
    }

    //切换屏幕
    public final void SwitchToRightScreen(boolean bSWITCH) {

        //保存设置屏幕
        int i = iSettingVisibility;

        // True shows the shortcut layout (A and B icons, their arrows, the triple-click switch,
        // back and exit) and hides the player icon, controls and setting switches; false does the
        // reverse and brings the controls back.
        bShowNavi = bSWITCH;

        ImageView imgIcon;

        TextInputLayout txtInput = findViewById(R.id.txtLayout);

        if (bSWITCH) {
            //隐藏按钮
            txtInput.setVisibility(View.INVISIBLE);

            // ShowKeyButtons hides the A and B views itself and makes several switches visible, so
            // the calls that show A and B and hide the switches must come after it.
            ShowKeyButtons(View.INVISIBLE);

            imgIcon = findViewById(R.id.imgToLeft);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon = findViewById(R.id.imgExit);
            imgIcon.setVisibility(View.VISIBLE);

            imgIcon = findViewById(R.id.imgSoft);
            imgIcon.setVisibility(View.INVISIBLE);

            //显示App A&B
            imgIcon = findViewById(R.id.imgPackA);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon = findViewById(R.id.imgPackB);
            imgIcon.setVisibility(View.VISIBLE);

            imgIcon = findViewById(R.id.imgArrowUpA);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon = findViewById(R.id.imgArrowUpB);
            imgIcon.setVisibility(View.VISIBLE);

            imgIcon = findViewById(R.id.imgArrowDownA);
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon = findViewById(R.id.imgArrowDownB);
            imgIcon.setVisibility(View.VISIBLE);

            swTripleClickApp.setVisibility(View.VISIBLE);

            Switch swButton;
            swButton = findViewById(R.id.swAutoPlay);
            swButton.setVisibility(View.INVISIBLE);
            swButton = findViewById(R.id.swAutoMusic);
            swButton.setVisibility(View.INVISIBLE);
            swButton = findViewById(R.id.swAutoStart);
            swButton.setVisibility(View.INVISIBLE);
            swButton = findViewById(R.id.swAutoClock);
            swButton.setVisibility(View.INVISIBLE);
            swButton = findViewById(R.id.swAutoTTS);
            swButton.setVisibility(View.INVISIBLE);

            swButton = findViewById(R.id.swMuteVPM);
            swButton.setVisibility(View.INVISIBLE);

        } else {

            // changeIcon hides the controls, so the ShowKeyButtons(VISIBLE) call at the end of
            // this branch must stay last to show them again.
            changeIcon(iPlayerType);

            //显示按钮
            txtInput.setVisibility(View.VISIBLE);

            imgIcon = findViewById(R.id.imgToLeft);
            imgIcon.setVisibility(View.INVISIBLE);
            imgIcon = findViewById(R.id.imgExit);
            imgIcon.setVisibility(View.INVISIBLE);

            imgIcon = findViewById(R.id.imgSoft);
            imgIcon.setVisibility(View.VISIBLE);

            //隐藏App A&B
            imgIcon = findViewById(R.id.imgPackA);
            imgIcon.setVisibility(View.INVISIBLE);
            imgIcon = findViewById(R.id.imgPackB);
            imgIcon.setVisibility(View.INVISIBLE);

            imgIcon = findViewById(R.id.imgArrowUpA);
            imgIcon.setVisibility(View.INVISIBLE);
            imgIcon = findViewById(R.id.imgArrowUpB);
            imgIcon.setVisibility(View.INVISIBLE);

            imgIcon = findViewById(R.id.imgArrowDownA);
            imgIcon.setVisibility(View.INVISIBLE);
            imgIcon = findViewById(R.id.imgArrowDownB);
            imgIcon.setVisibility(View.INVISIBLE);

            swTripleClickApp.setVisibility(View.INVISIBLE);

            ShowKeyButtons(View.VISIBLE);
        }
        // changeIcon and ShowKeyButtons both overwrite iSettingVisibility, so the value from
        // before the switch is restored. For example, it was INVISIBLE and false is passed:
        // ShowKeyButtons sets VISIBLE, then this line puts INVISIBLE back, which is what
        // onSettingsClick then toggles on.
        iSettingVisibility = i;
    }

    //显示控制按钮
    public final void ShowKeyButtons(int nVisibility) {
        // Sets the left layout's controls to the given visibility and always hides the right
        // layout's views. The setting switches it touches are set regardless of the argument, so
        // callers that need them hidden must do that afterwards.
        iSettingVisibility = nVisibility;

        // This local hides the field of the same name; the type comes from the helper, so the
        // buttons follow the helper's current player.
        int iPlayerType = EnclaveMediaButtonBroadcastHelper.getMusicPlayerType();

        ImageView imgButton;

        imgButton = findViewById(R.id.imgToRight);
        imgButton.setVisibility(nVisibility);
        imgButton = findViewById(R.id.imgToLeft);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgExit);
        imgButton.setVisibility(View.INVISIBLE);

        imgButton = findViewById(R.id.imgPackA);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgPackB);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgArrowUpA);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgArrowUpB);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgArrowDownA);
        imgButton.setVisibility(View.INVISIBLE);
        imgButton = findViewById(R.id.imgArrowDownB);
        imgButton.setVisibility(View.INVISIBLE);

        EditText eText = findViewById(R.id.txtClock);
        // The seconds box is shown only when the clock app exists and both auto-clock and
        // auto-music are on.
        if (bHasClock && bAutoClock && bAutoMusic) {

            // An empty or non-numeric box keeps the seconds saved before.
            int iSecond;
            try {
                iSecond = Integer.parseInt(eText.getText().toString());
            } catch (NumberFormatException e) {
                iSecond = spPrefer.getInt("AutoClockSec", iAutoClockSec);
            }
            // Values are clamped before saving: 10 becomes 30, 120 stays 120, and anything above
            // 600, such as 700, is replaced by 60.
            if (iSecond < 30) {
                iSecond = 30;
            }
            if (iSecond > 600) {
                iSecond = 60;
            }
            // Only the preference and the box are updated here, not iAutoClockSec, so
            // autoShowClock uses a new value only after a later loadPreferences reads it back.
            spEditor.putInt("AutoClockSec", iSecond);
            spEditor.apply();
            eText.setText(String.valueOf(iSecond));
            eText.setVisibility(nVisibility);
        } else {
            eText.setVisibility(View.INVISIBLE);
        }


        //隐藏上下一首
        if (iPlayerType == -1 || iPlayerType == 0) {
            // With no player, -1 or 0, every playback button is hidden whatever visibility was
            // asked for, since there is nothing to send keys to.
            nVisibility = View.INVISIBLE;
        }

        // Type 4 uses a two-button layout: previous and next are hidden and the play and pause
        // views show previous and next images, while onKeyButtonsClick still sends PLAY and PAUSE
        // key codes for those two views.
        if (iPlayerType == 4) {
            (findViewById(R.id.imgPrev)).setVisibility(View.INVISIBLE);
            (findViewById(R.id.imgNext)).setVisibility(View.INVISIBLE);
            imgButton = findViewById(R.id.imgPlay);
            imgButton.setImageResource(R.drawable.ic_previous);
            imgButton.setVisibility(nVisibility);
            imgButton = findViewById(R.id.imgPause);
            imgButton.setImageResource(R.drawable.ic_next);
            imgButton.setVisibility(nVisibility);
        } else {
            (findViewById(R.id.imgPrev)).setVisibility(nVisibility);
            (findViewById(R.id.imgNext)).setVisibility(nVisibility);
            // The standard images must be set again here because an earlier call for type 4 may
            // have swapped them.
            imgButton = findViewById(R.id.imgPlay);
            imgButton.setImageResource(R.drawable.ic_play);
            imgButton.setVisibility(nVisibility);
            imgButton = findViewById(R.id.imgPause);
            imgButton.setImageResource(R.drawable.ic_pause);
            imgButton.setVisibility(nVisibility);

        }
        (findViewById(R.id.imgMute)).setVisibility(nVisibility);

        swTripleClickApp.setVisibility(View.INVISIBLE);

        Switch swButton;
        // The auto-play switch is always hidden, the others are shown, and the clock switch
        // appears only when the clock package exists.
        swButton = findViewById(R.id.swAutoPlay);
        swButton.setVisibility(View.INVISIBLE);
        swButton = findViewById(R.id.swAutoMusic);
        swButton.setVisibility(View.VISIBLE);
        swButton = findViewById(R.id.swAutoStart);
        swButton.setVisibility(View.VISIBLE);
        swButton = findViewById(R.id.swAutoTTS);
        swButton.setVisibility(View.VISIBLE);
        if (bHasClock) {
            swButton = findViewById(R.id.swAutoClock);
            swButton.setVisibility(View.VISIBLE);
        } else {
            swButton = findViewById(R.id.swAutoClock);
            swButton.setVisibility(View.INVISIBLE);
        }
        swButton = findViewById(R.id.swMuteVPM);
        swButton.setVisibility(View.VISIBLE);

    }

    /**
     * Leaving the screen collapses the controls, which also records INVISIBLE so the first
     * settings tap after coming back shows them.
     */
    @Override
    public void onPause() {
        super.onPause();
        //恢复主屏幕按钮

        ShowKeyButtons(View.INVISIBLE);
    }

    /**
     * Rebuilds the whole screen on each return to the foreground, so apps installed or removed
     * meanwhile are picked up. Order matters: loadPackage before loadPreferences because of the
     * lists and bHasClock, and loadSoftwareList before loadConfig because searchConfig writes into
     * autoText.
     */
    @Override
    public void onResume() {
        super.onResume();

        TextInputLayout txtInput = findViewById(R.id.txtLayout);
        txtInput.setVisibility(View.VISIBLE);

        loadPackage();
        loadPreferences();
        loadSoftwareList();
        InitDoubleApp();

        ImageView imgIcon;
        imgIcon = findViewById(R.id.imgSoft);
        // The icon starts empty and loadConfig draws the real one; if the stored type turns out
        // invalid, it stays empty.
        imgIcon.setImageResource(R.drawable.empty);
        imgIcon.setVisibility(View.VISIBLE);

        ShowKeyButtons(View.INVISIBLE);

        loadConfig();

        // Boot-only actions run on the first resume after a BOOT_EVENT launch; clearing the flag
        // afterwards keeps later resumes from reopening the clock or speaking again.
        if (bootEvent) {
            if (bAutoClock) {
                autoShowClock();
            }
            //播放提示语，先清空并加载本地文件
            if (bAutoTTS) {
                loadTipsToList();
                //播放下一条提示语
                playRandomTTS();
            }

        }
        bootEvent = false;
    }

    //开机自动时钟
    public final void autoShowClock() {
        // A one-shot timer waits iAutoClockSec seconds, for example 30 gives 30000 ms, then
        // switches to the UI thread to start the activity. Both flags are checked again at that
        // time because the user may have turned the clock off during the wait.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The task runs once, so its timer thread ends here.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
                    @Override
                    public void run() {
                        if (bAutoClock && bHasClock) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.lordetro.enclaveclock");
                            if (launchIntent != null) {
                                launchIntent.setPackage(null);
                                startActivity(launchIntent);
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(task, iAutoClockSec * 1000);
    }

    //点击启动App
    @SuppressLint("NonConstantResourceId")
    public void onImgPackClick(View v) {
        // Any view other than imgPackA is treated as B. The display name is converted to a package
        // only here, and if that package has no launch intent a failure toast is shown instead.
        String aName;

        if (v == findViewById(R.id.imgPackA)) {
            aName = sPackNameA;
        } else {
            aName = sPackNameB;
        }
        String pName = MPackages.getAppPackage(aName);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pName);
        if (launchIntent != null) {
            launchIntent.setPackage(null);
            startActivity(launchIntent);

            // The spoken and toast messages use the display name, not the package.
            MPackages.SpeakTTS(mContext, "正在打开 " + aName);
            Toast.makeText(MainActivity.this, "正在打开：" + aName, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, "无法启动：" + aName, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens or announces the current player: the helper's type chooses a display name and package,
     * and a type outside 1 to 7 returns with no action. The whole body sits in a catch-all, so any
     * failure ends the tap silently.
     */
    @SuppressLint("NonConstantResourceId")
    public void onImgSoftClick(View v) {
        //启动App
        try {
            iPlayerType = EnclaveMediaButtonBroadcastHelper.getMusicPlayerType();
            Logger.debugWiFi("onImgSoftClick %d", iPlayerType);

            String aName;
            String pName;
            switch (iPlayerType) {
                case 1:
                    aName = "QQ音乐";
                    pName = "com.tencent.qqmusiccar";
                    break;
                case 2:
                    aName = "酷我音乐";
                    pName = "cn.kuwo.kwmusiccar";
                    break;
                case 3:
                    aName = "网易云音乐";
                    pName = "com.netease.cloudmusic.iot";
                    break;
                case 4:
                    aName = "喜马拉雅";
                    pName = "com.ximalaya.ting.android.car";
                    break;
                case 5:
                    aName = "哔哩哔哩";
                    pName = "com.bilibili.bilithings";
                    break;
                case 6:
                    aName = "酷狗音乐";

                    pName = "com.kugou.android.auto";

                    break;

                case 7:
                    aName = "随心听";
                    pName = "com.sgm.infotainment";
                    break;
                default:
                    return;
            }

            //网络音频源
            if (bAutoStart_NetSource) {
                Logger.debugWiFi("packagename %s", pName);
                //发送网络音频源广播
                Intent netAudioSourceIntent = new Intent("com.android.systemui.action.netaudiosource");
                netAudioSourceIntent.putExtra("packagename", pName);
                mContext.sendBroadcast(netAudioSourceIntent);
            } else {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pName);
                if (launchIntent != null) {
                    launchIntent.setPackage(null);
                    startActivity(launchIntent);
                    Toast.makeText(MainActivity.this, "正在打开：" + aName, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "无法启动：" + aName, Toast.LENGTH_SHORT).show();
                }
            }

            // Clearing happens only after a valid type; the early return for an unknown type
            // leaves the flag as it was.
            bAutoStart_NetSource = false;
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it is shared by every instance; onCreate sets it from the launching intent and
     * onResume consumes it once.
     */
    public static boolean bootEvent = false;

    /**
     * The fullscreen flag goes on before setContentView, mContext is set before anything that
     * calls the helper, and the touch listeners are attached only after the layout exists because
     * they look up views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        this.registerImageViewTouchEvents();

        this.checkPermission();

        bDownloadTipsLock = false;

        bootEvent = getIntent().getBooleanExtra("BOOT_EVENT", false);
        // A boot launch must not cover the screen; moveTaskToBack with false acts only when this
        // activity is the root of its task.
        if (bootEvent) {
            Logger.log("MainActivity created with BOOT_EVENT, will move task to background.");
            moveTaskToBack(false);
        }
    }

    /**
     * Press feedback for views that rest half transparent: fully opaque while pressed, back to 0.5
     * on release or cancel. Returning false leaves the event unconsumed, so the view's click
     * handler still fires.
     */
    public final boolean onTouchSub(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(1);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(0.5f);
                break;
        }

        return false;
    }

    /**
     * The inverse of onTouchSub, for views that rest fully opaque: dimmed to 0.5 while pressed and
     * restored on release or cancel.
     */
    public final boolean onTouchInvert(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1);
                break;
        }

        return false;
    }

    /**
     * Attaches one of the two feedback handlers to each tappable view; the player icon and the two
     * shortcut icons use the inverted one, and all others use onTouchSub.
     */
    public final void registerImageViewTouchEvents() {
        TextView txt = findViewById(R.id.textVersion);
        txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        ImageView img = findViewById(R.id.imgSoft);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchInvert(v, event);
            }
        });

        img = findViewById(R.id.imgPackA);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchInvert(v, event);
            }
        });

        img = findViewById(R.id.imgPackB);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchInvert(v, event);
            }
        });

        img = findViewById(R.id.imgSetting);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        img = findViewById(R.id.imgPlay);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        img = findViewById(R.id.imgPause);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        img = findViewById(R.id.imgPrev);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        img = findViewById(R.id.imgNext);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });

        img = findViewById(R.id.imgMute);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgExit);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgToRight);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgToLeft);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgArrowUpA);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgArrowUpB);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgArrowDownA);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
        img = findViewById(R.id.imgArrowDownB);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MainActivity.this.onTouchSub(v, event);
            }
        });
    }

    /**
     * Asks before quitting: the positive button ends the whole process with System.exit(0), not
     * just this activity, and the neutral button only closes the dialog.
     */
    public final void ShowDialog(Context mt) {
        AlertDialog alertDialog = new AlertDialog.Builder(mt)
                .setTitle("音乐助手")
                .setMessage("软件退出后，音乐软件的方控操作将会失效！确定退出？")
                .setIcon(R.drawable.ic_close)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        alertDialog.show();
        // getButton is called after show(), because the dialog's buttons are only available once
        // it is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
    }

    /**
     * Raw prompt source from PRE_Default_TTS, parsed into tipsList by loadTipsToList.
     */
    public String sDebugTTS;
    /**
     * Replacement for the placeholder in each prompt; a non-empty prefix before # overwrites it,
     * and the new value stays for later calls.
     */
    public String sDefaultCarType = "昂科旗";
    /**
     * Static tap counter for revealing the debug prompt box; loadPreferences and onSettingsClick
     * reset it.
     */
    public static int iDebugTTS = 0;

    /**
     * True while a prompt download runs; onTextClick ignores taps until the worker thread clears
     * it.
     */
    public boolean bDownloadTipsLock = false;

    /**
     * Rebuilds tipsList from sDebugTTS and, unless the text starts with &, from the downloaded
     * file too. Trace for "&X#a;b": local only, prefix X, so two prompts a and b with the
     * placeholder replaced by X. If both sources give nothing, the text after # is added as a
     * single prompt.
     */
    public final void loadTipsToList() {
        //提示语
        //本地提示语为高优先，如果以&开头则只使用本地提示语
        //在这里断网或者下载失败至少会显示一个默认提示语
        boolean bLocalTextOnly = false;
        String sTipsText = sDebugTTS;
        String[] cartype;

        tipsList.clear();
        if (!sTipsText.isEmpty()) {

            if (sTipsText.startsWith("&")) {
                bLocalTextOnly = true;
                // This removes every &, not only the leading one.
                sTipsText = sTipsText.replace("&", "");
                Log.e("LOCAL", sTipsText);
            }
            // Only the first two parts are used: "A#b#c" gives prefix A and text b, and c is
            // dropped; text with no # is used whole, with the prefix unchanged.
            cartype = sTipsText.split("#");

            if (cartype.length > 1) {
                //#前的部分作为车型信息
                if (!cartype[0].isEmpty()) {
                    sDefaultCarType = cartype[0];
                }
                sTipsText = cartype[1];
            }

            // Empty pieces are skipped, so "a;;b;" gives two prompts.
            String[] items = sTipsText.split(";");
            for (String item : items) {
                if (!item.isEmpty()) {
                    //add custom tips
                    tipsList.add(item.replace("{车型}", sDefaultCarType));

                    Log.e("LOCAL", item);
                }
            }
        }
        Log.e("TIPS", "默认车型：" + sDefaultCarType);

        if (!bLocalTextOnly) {
            //添加外部文件tips
            String dataDir = getApplication().getApplicationInfo().dataDir;

            // Same path onTextClick writes the downloaded prompts to.
            File file = new File(dataDir + "/data/musichelper.tips");
            if (file.exists() && file.isFile()) {
                // The file is read with the platform default charset, and read errors are
                // swallowed silently; the reader is closed either way.
                try (InputStreamReader read = new InputStreamReader(new FileInputStream(file));
                     BufferedReader bufferedReader = new BufferedReader(read)) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        //不区分大小写
                        line = line.toLowerCase(Locale.ROOT);
                        //过滤空行
                        if (!line.isEmpty()) {
                            //add from text file
                            tipsList.add(line.replace("{车型}", sDefaultCarType));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        //防止空的情况
        if (tipsList.size() == 0) {
            // The fallback uses the text after the prefix, so an empty stored text with no file
            // gives one empty prompt.
            tipsList.add(sTipsText.replace("{车型}", sDefaultCarType));
        }

        Log.e("TIPS", "tips size: " + tipsList.size());
    }

    //依次播放提示语，并保存下一条的位置
    public final void playRandomTTS() {
        // Speaks in order, not at random: it reads the prompt at iTTSIndex, then stores the next
        // index with wrap-around. With 3 prompts and index 2, prompt 2 is spoken and 0 is stored;
        // an index past the end, left over from a longer list, is first clamped to the last
        // prompt.
        try {
            int iLen = tipsList.size();
            if (iTTSIndex > iLen - 1) {
                iTTSIndex = iLen - 1;
            }
            // An empty list makes this lookup throw, and the empty catch means nothing is spoken.
            String words = tipsList.get(iTTSIndex);
            Log.e("RANDOM TTS", iTTSIndex + "/" + iLen + ": " + words);

            iTTSIndex = (iTTSIndex + 1) % iLen;
            spEditor.putInt("PRE_TTS_Index", iTTSIndex);
            spEditor.apply();

            MPackages.SpeakTTS(mContext, words);
        } catch (Exception e) {
        }
    }

    //保存调试提示语并下载开机提示语
    public void onTextClick(View view) {
        // Saves the debug text if its box is visible and non-empty, hides the box, then downloads
        // the prompt file on a worker thread; the lock stops a second tap from starting a parallel
        // download.
        if (bDownloadTipsLock) {
            return;
        }
        EditText txtDebugTTS = findViewById(R.id.txtDebugTTS);
        boolean bDebugTTS = txtDebugTTS.getVisibility() == View.VISIBLE;
        String words = txtDebugTTS.getText().toString();

        if (bDebugTTS && !words.isEmpty()) {
            // Full-width semicolons become ASCII ones so that loadTipsToList's split on ";"
            // separates them too.
            sDebugTTS = words.replace("；", ";");
            spEditor.putString("PRE_Default_TTS", sDebugTTS);
            spEditor.apply();
        }
        txtDebugTTS.setVisibility(View.INVISIBLE);

        bDownloadTipsLock = true;

        Toast.makeText(this, "正在下载：开机提示语", Toast.LENGTH_LONG).show();

        new Thread(() -> {
            try {
                // The address is a setting ("TipsUrl"), so a run can point it at another server.
                String url = spPrefer.getString("TipsUrl", "http://203.0.113.10:8880/musichelper/musichelper.tips");
                String tips = new CUrl(url).exec("UTF8");
                Log.e("CURL", "musichelper.tips: " + tips.length());
                // An empty response writes nothing and keeps the old file, yet the success toast
                // below still shows.
                if (tips.length() > 0) {
                    Log.e("TIPS", tips);
                    String dataDir = getApplication().getApplicationInfo().dataDir;
                    //检查目录是否创建
                    File tipsFolderFile = new File(dataDir + "/data");
                    if (!tipsFolderFile.exists()) {
                        // The result of mkdirs is not checked; if the folder is missing, the write
                        // below throws and the failure toast shows.
                        tipsFolderFile.mkdirs();
                    }
                    //写文件
                    File file = new File(dataDir + "/data/musichelper.tips");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Bytes are written in the platform default charset, the same one
                        // loadTipsToList reads with.
                        out.write(tips.getBytes());
                        out.flush();
                    }

                    // tipsList is reloaded on the UI thread, where it is also read.
                    runOnUiThread(this::loadTipsToList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "开机提示语，下载成功！", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Log.e("CURL ERROR", "musichelper.tips: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "开机提示语，下载失败！", Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                // The lock clears on both success and failure, so one failed download does not
                // block later taps.
                bDownloadTipsLock = false;
            }
        }).start();

    }

    /**
     * Stores the debug text like onTextClick but without the semicolon conversion, then speaks the
     * whole raw source text at once, without any of the parsing done by loadTipsToList.
     */
    public void onTextClickOldTTS(View view) {
        //debug test tts
        try {
            EditText txtDebugTTS = findViewById(R.id.txtDebugTTS);
            boolean bDebugTTS = txtDebugTTS.getVisibility() == View.VISIBLE;
            String words = txtDebugTTS.getText().toString();
            if (bDebugTTS && !words.isEmpty()) {
                sDebugTTS = words;
                spEditor.putString("PRE_Default_TTS", words);
                spEditor.apply();
            }
            MPackages.SpeakTTS(mContext, sDebugTTS);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the icon for each shortcut name, showing the empty image for any name not listed; it
     * ends with InitDoubleApp so every caller also passes the names on to the helper.
     */
    public final void ShowPackIcons() {
        ImageView imgPA = findViewById(R.id.imgPackA);
        ImageView imgPB = findViewById(R.id.imgPackB);

        switch (sPackNameA) {
            case "高德地图":
                imgPA.setImageResource(R.drawable.amapauto);
                break;
            case "媒体":
                imgPA.setImageResource(R.drawable.mymedia);
                break;
            case "随心听":
                imgPA.setImageResource(R.drawable.infotainment);
                break;
            case "Car Play":
                imgPA.setImageResource(R.drawable.carplay);
                break;
            case "Car Life":
                imgPA.setImageResource(R.drawable.carlife);
                break;
            case "原时钟":
                imgPA.setImageResource(R.drawable.clock);
                break;
            case "QQ音乐":
                imgPA.setImageResource(R.drawable.qqmusic);
                break;
            case "酷我音乐":
                imgPA.setImageResource(R.drawable.kuwo);
                break;
            case "网易云音乐":
                imgPA.setImageResource(R.drawable.netease);
                break;
            case "喜马拉雅":
                imgPA.setImageResource(R.drawable.ximalaya);
                break;
            case "酷狗音乐":
                imgPA.setImageResource(R.drawable.kugou);
                break;
            case "哔哩哔哩":
                imgPA.setImageResource(R.drawable.bilibili);
                break;
            case "小浪旗":
                imgPA.setImageResource(R.drawable.carhelper);
                break;
            default:
                imgPA.setImageResource(R.drawable.empty);
                break;
        }

        switch (sPackNameB) {
            case "高德地图":
                imgPB.setImageResource(R.drawable.amapauto);
                break;
            case "媒体":
                imgPB.setImageResource(R.drawable.mymedia);
                break;
            case "随心听":
                imgPB.setImageResource(R.drawable.infotainment);
                break;
            case "Car Play":
                imgPB.setImageResource(R.drawable.carplay);
                break;
            case "Car Life":
                imgPB.setImageResource(R.drawable.carlife);
                break;
            case "原时钟":
                imgPB.setImageResource(R.drawable.clock);
                break;
            case "QQ音乐":
                imgPB.setImageResource(R.drawable.qqmusic);
                break;
            case "酷我音乐":
                imgPB.setImageResource(R.drawable.kuwo);
                break;
            case "网易云音乐":
                imgPB.setImageResource(R.drawable.netease);
                break;
            case "喜马拉雅":
                imgPB.setImageResource(R.drawable.ximalaya);
                break;
            case "酷狗音乐":
                imgPB.setImageResource(R.drawable.kugou);
                break;
            case "哔哩哔哩":
                imgPB.setImageResource(R.drawable.bilibili);
                break;
            case "小浪旗":
                imgPB.setImageResource(R.drawable.carhelper);
                break;
            default:
                imgPB.setImageResource(R.drawable.empty);
                break;
        }

        InitDoubleApp();
    }

    /**
     * Up moves a shortcut to the previous packList entry and down to the next, both with
     * wrap-around: with four entries, up from index 0 goes to 3 and down from 3 goes to 0. A name
     * missing from the list (indexOf -1) moves to the last entry on up and to the first on down.
     */
    public void onKeyUpDownClick(View v) {
        int iPackIndex;

        if (v == findViewById(R.id.imgArrowUpA)) {
            iPackIndex = packList.indexOf(sPackNameA);
            if (iPackIndex <= 0) {
                iPackIndex = packList.size() - 1;
            } else {
                iPackIndex = iPackIndex - 1;
            }
            sPackNameA = packList.get(iPackIndex);
        }

        if (v == findViewById(R.id.imgArrowUpB)) {
            iPackIndex = packList.indexOf(sPackNameB);
            Log.d("imgArrowUpB", "" + iPackIndex);
            if (iPackIndex <= 0) {
                iPackIndex = packList.size() - 1;
            } else {
                iPackIndex = iPackIndex - 1;
            }
            sPackNameB = packList.get(iPackIndex);
        }

        if (v == findViewById(R.id.imgArrowDownA)) {
            iPackIndex = packList.indexOf(sPackNameA);
            if (iPackIndex >= packList.size() - 1) {
                iPackIndex = 0;
            } else {
                iPackIndex = iPackIndex + 1;
            }
            sPackNameA = packList.get(iPackIndex);
        }

        if (v == findViewById(R.id.imgArrowDownB)) {
            iPackIndex = packList.indexOf(sPackNameB);
            if (iPackIndex >= packList.size() - 1) {
                iPackIndex = 0;
            } else {
                iPackIndex = iPackIndex + 1;
            }
            sPackNameB = packList.get(iPackIndex);
        }

        // Both names are saved and redrawn after every tap, even when only one changed.
        spEditor.putString("PackageA", sPackNameA);
        spEditor.apply();
        spEditor.putString("PackageB", sPackNameB);
        spEditor.apply();

        ShowPackIcons();
    }

    /**
     * Exit and the two screen-switch buttons work even with no player; the media buttons are
     * ignored while the helper's type is -1 or 0.
     */
    public void onKeyButtonsClick(View v) {
        if (v == findViewById(R.id.imgExit)) {
            ShowDialog(this);
            return;
        }
        if (v == findViewById(R.id.imgToRight)) {
            SwitchToRightScreen(true);
            return;
        }
        if (v == findViewById(R.id.imgToLeft)) {
            SwitchToRightScreen(false);
            return;
        }

        int nKeyCode = 0;
        int iPlayerType = EnclaveMediaButtonBroadcastHelper.getMusicPlayerType();

        if (iPlayerType == -1 || iPlayerType == 0) {
            return;
        }

        if (v == findViewById(R.id.imgMute)) {
            //静音按钮发送播放/暂停键
            nKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            // The mute view sends a play-pause toggle rather than a mute key.
            EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, nKeyCode);
            return;
        }

        if (v == findViewById(R.id.imgPrev)) {
            nKeyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (v == findViewById(R.id.imgNext)) {
            nKeyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (v == findViewById(R.id.imgPlay)) {
            nKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (v == findViewById(R.id.imgPause)) {
            nKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        }

        // A view that matches none of the four buttons sends key code 0.
        EnclaveMediaButtonBroadcastHelper.handlerKeyCode(mContext, nKeyCode);

    }

    //设置
    @SuppressLint("NonConstantResourceId")
    public void onSettingsClick(View v) {

        //强制为显示音乐图
        SwitchToRightScreen(false);

        // SwitchToRightScreen restores the visibility saved before it ran, so this toggles the
        // controls: INVISIBLE before the tap shows them, anything else hides them.
        if (iSettingVisibility == View.INVISIBLE) {
            ShowKeyButtons(View.VISIBLE);
        } else {
            ShowKeyButtons(View.INVISIBLE);
        }
        //连续点击超过6次显示调试提示语输入框
        iDebugTTS++;
        // The seventh tap since the last resume or reveal shows the debug prompt box and restarts
        // the count.
        if (iDebugTTS > 6) {
            EditText txtDebugTTS = findViewById(R.id.txtDebugTTS);
            txtDebugTTS.setVisibility(View.VISIBLE);
            iDebugTTS = 0;
        }

    }

    /**
     * Skips entirely when Logger.CheckPermission() returns false; otherwise it asks for both
     * storage permissions under request code 1, which onRequestPermissionsResult handles.
     */
    public final void checkPermission() {

        if (!Logger.CheckPermission()) {
            return;
        }
        // 获取sdcard的读写权限
        int permission_write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if ((permission_write != PackageManager.PERMISSION_GRANTED) || (permission_read != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(MainActivity.this, "正在请求权限", Toast.LENGTH_SHORT).show();

            // 若没有权限，进行权限申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, and an empty result array counts as a denial;
                // either way a denial closes this activity with finish().
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(MainActivity.this, "无法获取SD卡读写权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
