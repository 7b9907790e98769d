/*
 * Sends BOOT_COMPLETED to the app and checks two cases. With AutoStart unset, MainActivity starts
 * with BOOT_EVENT true; once AutoStart is saved as false, nothing starts.
 */
package com.lordetro.musichelper.services;

import static com.lordetro.musichelper.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lordetro.musichelper.Host;
import com.lordetro.musichelper.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Test
    public void bootStartsTheAppUnlessAutoStartIsOff() {
        // AutoStart is unset here, and the boot broadcast still starts the activity.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        Intent started = Host.shadowApp().getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("BOOT_EVENT", false));

        // Saving AutoStart as false makes the same broadcast start nothing.
        prefs().edit().putBoolean("AutoStart", false).commit();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(Host.shadowApp().getNextStartedActivity());
    }
}
