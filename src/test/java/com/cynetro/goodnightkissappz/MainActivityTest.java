/*
 * Checks under Robolectric that the manifest's launcher entry is MainActivity, that creating it
 * fills both statics, and that each of its two buttons starts the matching pager at page 0.
 */
package com.cynetro.goodnightkissappz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cynetro.goodnightkissappz.ViewPagerFullActivity.ViewpagerForGoodNightFriends;
import com.cynetro.goodnightkissappz.ViewPagerFullActivity.ViewpagerForNightGif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWhoseButtonsStartEachPagerAtTheFirstPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cynetro.goodnightkissappz");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so onCreate has already built the ad and filled
        // the URL list before the asserts below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(MainActivity.mInterstitialAd);
        assertFalse(MainActivity.goodnightfrindOnline.isEmpty());

        activity.findViewById(R.id.friends).performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so the call after the
        // second click sees only the GIF intent.
        Intent friends = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewpagerForGoodNightFriends.class.getName(), friends.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check instead of passing as 0.
        assertEquals(0, friends.getIntExtra("id", -1));

        activity.findViewById(R.id.gifs).performClick();
        Intent gifs = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewpagerForNightGif.class.getName(), gifs.getComponent().getClassName());
        assertEquals(0, gifs.getIntExtra("id", -1));
    }
}
