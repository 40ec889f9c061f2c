/*
 * Tests the Friends pager's save, share, set-wallpaper and store-link actions against a loopback
 * HTTP server that serves generated bytes, so each check can compare the saved file with the exact
 * bytes sent. Setup first creates MainActivity for its statics, then replaces its URLs with ones
 * that point at the server. The non-private static helpers are reused by the GIF pager test.
 */
package com.cynetro.goodnightkissappz.ViewPagerFullActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cynetro.goodnightkissappz.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ViewpagerForGoodNightFriendsTest {

    private HttpServer server;

    /** Picture i's bytes: a few kilobytes, more than one read of the download loop. */
    private static byte[] picture(int i) {
        // Example: picture(2) is 3002 bytes, and byte b is (b*7+2) cut to 8 bits, so each index
        // gives its own length and pattern.
        byte[] bytes = new byte[3000 + i];
        for (int b = 0; b < bytes.length; b++) {
            bytes[b] = (byte) (b * 7 + i);
        }
        return bytes;
    }

    /** FileProvider keeps its roots in a static, but each test has its own storage folders. */
    static void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static cache by its field name; clearing it makes the
        // next FileProvider lookup read its roots again for this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void serveAndOpenMainActivity() throws Exception {
        forgetFileProviderRoots();
        // Port 0 lets the system pick a free port, which is read back below when the URLs are
        // built. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The digit sits five characters from the end, just before ".jpg", so "/img/2.jpg"
            // gives '2' - '0' = 2 and serves picture(2).
            byte[] body = picture(path.charAt(path.length() - 5) - '0');
            // A length of 0 makes the server send the body chunked, with no Content-Length.
            exchange.sendResponseHeaders(200, path.startsWith("/chunked/") ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        // MainActivity is created first so that its onCreate fills the list from resources;
        // clearing the list afterwards keeps that refill from overwriting the test URLs.
        Robolectric.buildActivity(MainActivity.class).setup();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        MainActivity.goodnightfrindOnline.clear();
        MainActivity.goodnightfrindOnline.add(host + "/img/0.jpg");
        MainActivity.goodnightfrindOnline.add(host + "/img/1.jpg");
        MainActivity.goodnightfrindOnline.add(host + "/img/2.jpg");
        // Index 3 takes the chunked path, so savesAPictureSentWithNoLengthWhole covers a download
        // that has no Content-Length.
        MainActivity.goodnightfrindOnline.add(host + "/chunked/3.jpg");
    }

    @After
    public void stopServing() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private ViewpagerForGoodNightFriends open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewpagerForGoodNightFriends.class).putExtra("id", id);
        return Robolectric.buildActivity(ViewpagerForGoodNightFriends.class, intent).setup().get();
    }

    /** Runs the main looper until the download's onPostExecute has done what is asked. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean isDone = done.getAsBoolean();
        // Polls up to 1000 times at 10 ms each, about ten seconds, and idles the main looper each
        // round so that posted results run. The download runs on another thread, so real time has
        // to pass as well.
        for (int i = 0; i < 1000 && !isDone; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            isDone = done.getAsBoolean();
        }
        assertTrue(isDone);
    }

    /** The intent offered through the chooser titled title, once the activity has started it. */
    static Intent chosen(Activity activity, String title) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The lambda stores each result in the array so the started intent can still be used after
        // the wait ends.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        assertEquals(title, started[0].getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real offer as its EXTRA_INTENT, and that inner intent is what the
        // callers check.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Another app can read what is offered: a content uri, granted, that opens to the file. */
    static void assertReadable(Activity activity, File file, Intent offer, Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertTrue((offer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A byte-for-byte match shows that the uri resolves to the very file the activity
            // wrote.
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** How many gallery rows were inserted for the file named filename. */
    static int publishedCopies(Activity activity, String filename) {
        int published = 0;
        for (ShadowContentResolver.InsertStatement row : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // Matches rows by display name only, across every insert the shadow resolver recorded.
            published += filename.equals(row.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME)) ? 1 : 0;
        }
        return published;
    }

    @Test
    public void saveDownloadsTheCurrentPicture() throws Exception {
        ViewpagerForGoodNightFriends activity = open(2);
        // There are four pages, one for each URL set in setup, and the extra id 2 chose the
        // current page.
        assertEquals(4, activity.viewpager.getAdapter().getCount());
        assertEquals(2, activity.viewpager.getCurrentItem());

        activity.save1(null);
        // Waits until the activity sets saveRequested back to 0, which this test uses as the sign
        // that the save has finished.
        idleUntil(() -> activity.saveRequested == 0);

        assertArrayEquals(picture(2), Files.readAllBytes(activity.file.toPath()));
        assertEquals("Image Saved to Downloads Folder.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, publishedCopies(activity, activity.filename));
    }

    @Test
    public void aFailedDownloadIsReportedAndNothingIsOffered() throws Exception {
        ViewpagerForGoodNightFriends activity = open(0);
        // Stopping the server before sharing makes the connection fail, which exercises the
        // failure path.
        server.stop(0);

        activity.share1(null);
        idleUntil(() -> activity.shareRequested == 0);

        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        // Null means no chooser or other activity was started after the failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savesAPictureSentWithNoLengthWhole() throws Exception {
        ViewpagerForGoodNightFriends activity = open(3);

        activity.save1(null);
        idleUntil(() -> activity.saveRequested == 0);

        assertArrayEquals(picture(3), Files.readAllBytes(activity.file.toPath()));
    }

    @Test
    public void setWallPaperOffersTheDownloadedPicture() throws Exception {
        ViewpagerForGoodNightFriends activity = open(1);

        activity.setWallPaper(null);

        Intent attach = chosen(activity, "Set As");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpg", attach.getType());
        assertReadable(activity, activity.file, attach, attach.getData());
    }

    @Test
    public void shareOffersTheDownloadedPicture() throws Exception {
        ViewpagerForGoodNightFriends activity = open(0);

        activity.share1(null);

        Intent share = chosen(activity, "Share via");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertReadable(activity, activity.file, share, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreAppsOpensTheStorePage() {
        ViewpagerForGoodNightFriends activity = open(0);

        activity.openNewApp(null);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=sweetgirl.romanticgif", view.getDataString());
    }
}
