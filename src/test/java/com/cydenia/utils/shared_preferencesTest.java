/*
 * Checks shared_preferences against Robolectric's application context. Values saved with a null
 * file name land in com.cydenia.doctorpets.PREFERENCES, and values saved with a name land in
 * com.cydenia.doctorpets. plus that name. A null key or value leaves stored data as it was, and
 * remove_key and clear_all empty them again.
 */
package com.cydenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class shared_preferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesReadsAndRemovesInThePackagesFiles() {
        shared_preferences.save_string(context, "pet", "rex", null);
        shared_preferences.save_integer(context, "level", 7, "progress");

        assertEquals("rex", shared_preferences.read_string(context, "pet", null));
        assertEquals(7, shared_preferences.read_integer(context, "level", "progress"));
        // Reading the Android preference files directly checks the file names, not only that
        // shared_preferences reads back what it wrote.
        assertEquals("rex", context.getSharedPreferences("com.cydenia.doctorpets.PREFERENCES", 0).getString("pet", null));
        assertEquals(7, context.getSharedPreferences("com.cydenia.doctorpets.progress", 0).getInt("level", 0));
        // Only level is in the progress file, since pet went to the default file.
        assertEquals(1, shared_preferences.get_all(context, "progress").size());

        // mistake: a null key or a null value changes nothing
        shared_preferences.save_string(context, null, "x", null);
        shared_preferences.save_string(context, "pet", null, null);
        shared_preferences.save_integer(context, "level", null, "progress");
        assertEquals("rex", shared_preferences.read_string(context, "pet", null));
        assertEquals(7, shared_preferences.read_integer(context, "level", "progress"));
        assertNull(shared_preferences.read_string(context, null, null));

        shared_preferences.remove_key(context, "pet", null);
        assertNull(shared_preferences.read_string(context, "pet", null));
        shared_preferences.clear_all(context, "progress");
        assertTrue(shared_preferences.get_all(context, "progress").isEmpty());
        // After clear_all a missing integer reads as 0.
        assertEquals(0, shared_preferences.read_integer(context, "level", "progress"));
    }
}
