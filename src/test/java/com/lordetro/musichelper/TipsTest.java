/*
 * Checks the tips the app speaks: text typed in the debug box, a tips file downloaded over HTTP
 * into the app's data directory, and the order in which AutoTTS speaks them. Each test points the
 * TipsUrl preference at a local port and opens the tips box with seven settings clicks. It then
 * taps textVersion or the box itself. Downloads run off the main thread and report through toasts,
 * so the tests poll with Host.waitFor. @After stops any server a test started.
 */
package com.lordetro.musichelper;

import static com.lordetro.musichelper.Host.prefs;
import static com.lordetro.musichelper.Host.sent;
import static com.lordetro.musichelper.MainActivityTest.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** The tips text, its download from the stand-in tips server (stubs/), and TTS. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    /**
     * This is the file the file server returns for the tips path, and the downloaded copy must
     * equal it.
     */
    static final Path STUB_TIPS = Path.of("stubs/musichelper/musichelper.tips");
    static final String OK = "开机提示语，下载成功！";
    /**
     * Kept in a field so that stopServer can stop it; tests that start no server leave it null.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the app's TipsUrl setting at port on this machine and opens the debug tips box. */
    static MainActivity launchWithTipsBox(int port) {
        Host.install("com.tencent.qqmusiccar");
        // The path matches where the file sits under the served stubs folder.
        prefs().edit().putString("TipsUrl", "http://127.0.0.1:" + port + "/musichelper/musichelper.tips").commit();
        MainActivity activity = Host.launch(false).get();
        for (int i = 0; i < 7; i++) {
            click(activity, R.id.imgSetting);
        }
        return activity;
    }

    static File tipsFile(MainActivity activity) {
        // The app writes the downloaded tips to data/musichelper.tips under its data directory.
        return new File(activity.getApplicationInfo().dataDir, "data/musichelper.tips");
    }

    /** Turns AutoTTS on and off n times; each turn on speaks the next tip. */
    static List<String> speakTips(MainActivity activity, int n) {
        // Only turning the switch on speaks; the off click lets the next on speak again. So n
        // pairs give n tips, returned in send order after any earlier TTS text.
        for (int i = 0; i < n; i++) {
            click(activity, R.id.swAutoTTS);
            click(activity, R.id.swAutoTTS);
        }
        return sent("ENCLAVE_HELPER_TTS_SERVICE").stream()
                .map(i -> i.getStringExtra("TTSContent")).collect(Collectors.toList());
    }

    @Test
    public void versionTapSavesTypedTipsAndDownloadsTipsFile() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for TipsUrl.
        server = SimpleFileServer.createFileServer(new InetSocketAddress("127.0.0.1", 0),
                Path.of("stubs").toAbsolutePath(), SimpleFileServer.OutputLevel.NONE);
        server.start();
        MainActivity activity = launchWithTipsBox(server.getAddress().getPort());

        ((EditText) activity.findViewById(R.id.txtDebugTTS)).setText("测试车#第一条；第二条");
        // The version tap saves the typed tips, turning the full-width '；' into ';', and starts
        // the download, whose toast is posted from another thread.
        click(activity, R.id.textVersion);
        Host.waitFor(5000, () -> OK.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(OK, ShadowToast.getTextOfLatestToast());
        assertEquals("测试车#第一条;第二条", prefs().getString("PRE_Default_TTS", null));
        assertEquals(Files.readString(STUB_TIPS), Files.readString(tipsFile(activity).toPath()));
        // Five tips rotate: the two typed ones, then three more after the download. The sixth turn
        // wraps back to the first tip, leaving PRE_TTS_Index at 1.
        assertEquals(List.of("第一条", "第二条", "欢迎驾驶测试车，祝您一路顺风", "长途驾驶请注意休息", "雨天路滑，请减速慢行", "第一条"),
                speakTips(activity, 6));
        assertEquals(1, prefs().getInt("PRE_TTS_Index", -1));
    }

    @Test
    public void failedDownloadKeepsOldFileAndAmpersandTextUsesOnlyTypedTips() throws Exception {
        int closedPort;
        // Opening and then closing a socket yields a port nothing listens on, so the download's
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity activity = launchWithTipsBox(closedPort);
        tipsFile(activity).getParentFile().mkdirs();
        // An older tips file is written first to show that a failed download leaves it as it was.
        Files.writeString(tipsFile(activity).toPath(), "旧提示\n", StandardCharsets.UTF_8);

        ((EditText) activity.findViewById(R.id.txtDebugTTS)).setText("&车#甲;乙");
        // A leading '&' limits the rotation to the typed tips: 甲, 乙, then 甲 again. The old file's
        // line is never spoken.
        click(activity, R.id.textVersion);
        Host.waitFor(5000, () -> "开机提示语，下载失败！".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("开机提示语，下载失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("旧提示\n", Files.readString(tipsFile(activity).toPath()));
        assertEquals(List.of("甲", "乙", "甲"), speakTips(activity, 3));
    }

    @Test
    public void oneDownloadAtATime() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The latch holds the first response open, so the second tap lands while the first
        // download is still running.
        CountDownLatch release = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "一条提示".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MainActivity activity = launchWithTipsBox(server.getAddress().getPort());

        click(activity, R.id.textVersion);
        Host.waitFor(5000, () -> requests.get() == 1);
        // A tap during a download must not start another request.
        click(activity, R.id.textVersion);
        release.countDown();
        Host.waitFor(5000, () -> OK.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requests.get());

        click(activity, R.id.textVersion);
        // When the first download ends the lock is released, so a third tap makes the second
        // request. Waiting for bDownloadTipsLock as well lets the test end with no download
        // running.
        Host.waitFor(5000, () -> requests.get() == 2 && !activity.bDownloadTipsLock);
        assertEquals(2, requests.get());
    }

    @Test
    public void tipsBoxTapSavesTextAsTypedAndSpeaksIt() {
        // The tips-box tap is tested here with no server at all.
        MainActivity activity = launchWithTipsBox(1);
        EditText box = activity.findViewById(R.id.txtDebugTTS);

        box.setText("你好；世界");
        click(activity, R.id.txtDebugTTS);
        // An empty box is not saved, so the earlier text stays. Its tap still speaks, and what it
        // speaks is the saved text, kept with its full-width '；'.
        box.setText("");
        click(activity, R.id.txtDebugTTS);

        assertEquals("你好；世界", prefs().getString("PRE_Default_TTS", null));
        List<Intent> spoken = sent("ENCLAVE_HELPER_TTS_SERVICE");
        assertEquals(2, spoken.size());
        assertEquals("你好；世界", spoken.get(1).getStringExtra("TTSContent"));
    }
}
