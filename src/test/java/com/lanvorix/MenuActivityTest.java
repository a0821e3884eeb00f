/*
 * Checks that building the menu sets a positive static screen width and height, and that its root
 * layout holds exactly four entries. Each entry starts the matching screen (gallery, frame, store,
 * music), and each screen builds without finishing. Entry 1's Intent also carries a type of 1 and
 * a current_index_frame of 1.
 */
package com.lanvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanvorix.collagephoto.MainMagazineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuSetsScreenSizeAndOpensEachScreen() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(MenuActivity.screenWidth > 0);
        assertTrue(MenuActivity.screenHeight > 0);

        ViewGroup entries = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] screens = {GalleryActivity.class, MainMagazineActivity.class, ListFrameActivity.class,
                ScanMusicActivity.class};
        assertEquals(screens.length, entries.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            // A screen that finished itself in setup, for example on missing extras, would fail
            // here.
            assertTrue(!screen.isFinishing());
        }
        entries.getChildAt(1).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // 0 is the default passed to getIntExtra, so a missing extra fails the check instead of
        // reading as 1.
        assertEquals(1, started.getIntExtra("type", 0));
        assertEquals(1, started.getIntExtra("current_index_frame", 0));
    }
}
