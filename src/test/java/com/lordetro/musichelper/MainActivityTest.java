package com.lordetro.musichelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncherAndExitAsksToConfirm() {
        Host.install("com.tencent.qqmusiccar");
        MainActivity activity = Host.launch(false).get();

        AutoCompleteTextView dropdown = activity.findViewById(R.id.auto_txt);
        assertEquals(2, dropdown.getAdapter().getCount());
        assertEquals("QQ音乐", dropdown.getAdapter().getItem(0));
        assertEquals("不转发", dropdown.getAdapter().getItem(1));
        assertEquals("QQ音乐", activity.sPackNameA);

        activity.findViewById(R.id.imgToRight).performClick();
        activity.findViewById(R.id.imgExit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
