/*
 * Tests the GIF pager. Saving copies the current page's raw resource byte for byte to a file and
 * records it in the gallery, sharing offers that file through a chooser, and starting with no
 * extras fails. The helpers come from the Friends pager test.
 */
package com.cynetro.goodnightkissappz.ViewPagerFullActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cynetro.goodnightkissappz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewpagerForNightGifTest {

    private ViewpagerForNightGif open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewpagerForNightGif.class).putExtra("id", id);
        return Robolectric.buildActivity(ViewpagerForNightGif.class, intent).setup().get();
    }

    @Test
    public void saveCopiesTheCurrentGifToAFileAndPublishesIt() throws Exception {
        // Extra id 2 selects the third page, whose resource is night_gif_3 in the check below.
        ViewpagerForNightGif activity = open(2);
        assertEquals(3, activity.viewpager.getAdapter().getCount());
        assertEquals(2, activity.viewpager.getCurrentItem());

        activity.save1(null);

        try (InputStream gif = activity.getResources().openRawResource(R.raw.night_gif_3)) {
            assertArrayEquals(gif.readAllBytes(), Files.readAllBytes(activity.file.toPath()));
        }
        assertEquals("Image Saved to Download Folder", ShadowToast.getTextOfLatestToast());
        // This accepts one or more gallery rows, where the Friends test expects exactly one.
        assertTrue(ViewpagerForGoodNightFriendsTest.publishedCopies(activity, activity.filename) > 0);
    }

    @Test
    public void shareOffersTheCopiedGif() throws Exception {
        // This class has no @Before method, so the FileProvider cache is cleared here for this
        // test's storage folders.
        ViewpagerForGoodNightFriendsTest.forgetFileProviderRoots();
        ViewpagerForNightGif activity = open(1);

        activity.share1(null);

        Intent share = ViewpagerForGoodNightFriendsTest.chosen(activity, "Share via");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertTrue(activity.file.length() > 0);
        ViewpagerForGoodNightFriendsTest.assertReadable(activity, activity.file, share, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void startingWithoutExtrasThrows() {
        // With no intent given, the built activity has no "id" extra, and create() lets the
        // resulting NullPointerException through.
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(ViewpagerForNightGif.class).create());
    }
}
