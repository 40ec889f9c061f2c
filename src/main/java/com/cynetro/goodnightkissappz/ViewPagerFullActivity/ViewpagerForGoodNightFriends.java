/*
 * Shows the online good-night images full screen in a swipeable pager and lets the user save,
 * share or set the current image as wallpaper. Each button records its request in a flag field and
 * starts a DownloadFileFromURL task on the current page's URL. The task writes the bytes to a
 * fresh timestamped JPEG off the main thread, and its onPostExecute, back on the UI thread, reads
 * the flags to decide what to do with the file. galleryAddPic publishes that file to the gallery,
 * and publishedFile keeps the several calls along this path from publishing it more than once. The
 * URL list and the interstitial ad are static fields of MainActivity.
 */
package com.cynetro.goodnightkissappz.ViewPagerFullActivity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cynetro.goodnightkissappz.ImageAdapter.ImageAdapterForOnlineGoodNightFriends;
import com.cynetro.goodnightkissappz.ImagePagerAdapter.PagerAdapterforAll;
import com.cynetro.goodnightkissappz.MainActivity;
import com.cynetro.goodnightkissappz.R;
import com.cynetro.goodnightkissappz.SingleMediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ViewpagerForGoodNightFriends extends AppCompatActivity {

    int position;
    public DisplayImageOptions options;
    ViewPager viewpager;
    List<ImageView> images = new ArrayList<ImageView>();

    PagerAdapterforAll pageradapter;
    String TAG = "thh";

    /**
     * file is the download target of the latest task and publishedFile the last file galleryAddPic
     * took on; comparing the two is what keeps a file from being published twice.
     */
    File dir1, file, publishedFile;
    Bitmap mBitmap;
    ImageAdapterForOnlineGoodNightFriends imageAdapter;
    String name;
    String filename;
    /**
     * Request flags, 1 while a request waits and 0 otherwise. Every running task shares them and
     * only onPostExecute clears them, so when two downloads overlap, the first to finish acts on
     * all pending flags with its own file and the later one finds them cleared.
     */
    int saveRequested, wallpaperRequested, shareRequested;
    Animation animAlpha;
    String savedName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);
        // A VmPolicy built with no detections enabled replaces whatever VM policy was installed,
        // so no VM-level StrictMode checks run after this.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setTitle("Night Wallpapers");
        setContentView(R.layout.onlineviewpager);

        // The interstitial is a static object shared with MainActivity; this listener replaces its
        // earlier one and loads a new ad whenever one is closed.
        MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        MainActivity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);

        // The launching intent must carry the starting page in the "id" extra; with no extras at
        // all, getExtras() returns null and this line throws.
        position = getIntent().getExtras().getInt("id");

        imageAdapter = new ImageAdapterForOnlineGoodNightFriends(this);

        // One ImageView per adapter item, each filled by Glide from the URL at the same index, so
        // MainActivity.goodnightfrindOnline needs at least getCount() entries.
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);

            Glide.with(this).load(MainActivity.goodnightfrindOnline.get(i).toString()).placeholder(R.drawable.place_holder2).into(imageView);
            images.add(imageView);
        }

        try {
            pageradapter = new PagerAdapterforAll(images);

            viewpager = findViewById(R.id.pager);
            viewpager.setAdapter(pageradapter);
            // Runs after setAdapter, because the pager can only move to a page its adapter already
            // has.
            viewpager.setCurrentItem(position);
        } catch (OutOfMemoryError e) {
        }


    }


    public void openNewApp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=sweetgirl.romanticgif"));
        startActivity(intent);
    }

    public void save1(View view) {

        int id = viewpager.getCurrentItem();
        name = MainActivity.goodnightfrindOnline.get(id).toString();
        int x2 = name.length();
        x2 = name.lastIndexOf("/", x2);
        name = name.substring(x2);

        // The flag has to be set before execute, since onPostExecute reads it when the download
        // ends.
        saveRequested = 1;
        new DownloadFileFromURL().execute(MainActivity.goodnightfrindOnline.get(id).toString());


    }

    public void setWallPaper(View view) {

        // Same name extraction as in save1; the flag set below is what tells onPostExecute to
        // offer the file as wallpaper.
        int id = viewpager.getCurrentItem();

        name = MainActivity.goodnightfrindOnline.get(id).toString();
        int x2 = name.length();
        x2 = name.lastIndexOf("/", x2);
        name = name.substring(x2);

        wallpaperRequested = 1;
        new DownloadFileFromURL().execute(MainActivity.goodnightfrindOnline.get(id).toString());
    }


    public void share1(View view) {

        int id = viewpager.getCurrentItem();
        name = MainActivity.goodnightfrindOnline.get(id).toString();
        int x2 = name.length();
        x2 = name.lastIndexOf("/", x2);
        name = name.substring(x2);

        shareRequested = 1;
        new DownloadFileFromURL().execute(MainActivity.goodnightfrindOnline.get(id).toString());

    }

    /**
     * Downloads one URL into a new file, then acts on whichever request flags are set at the
     * moment it finishes. It overwrites the activity's dir1, file and filename fields, so each run
     * replaces the target of the one before.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();


                InputStream input = connection.getInputStream();

                // dir1, the public Downloads/Good Night directory, is created and handed to
                // SingleMediaScanner, but the image bytes are written to file.
                dir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Good Night");

                filename = "share_image_" + System.currentTimeMillis() + ".jpg";

                // From Android 10 the file goes in the app's own external files directory, which
                // getExternalFilesDir creates when needed; earlier versions write under the public
                // Pictures directory, whose folders are made by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES + "goodmorning"), filename);
                } else {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/goodmorning"), "share_image_" + System.currentTimeMillis() + ".jpg");
                    file.getParentFile().mkdirs();
                }

                new SingleMediaScanner(getApplicationContext(), dir1);
                // Nothing has written the file yet, so it does not exist and galleryAddPic returns
                // without publishing or setting publishedFile.
                galleryAddPic();

                dir1.mkdirs();

                new SingleMediaScanner(getApplicationContext(), dir1);

                savedName = name;
                Log.e("TAG", savedName);


                // The file only comes into existence here; from this point galleryAddPic can
                // publish it.
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // total is a long, so total * 100 cannot overflow: 512 of 2048 bytes publishes
                // "25". An unknown length is -1 and gives negative percentages. A length of 0
                // throws ArithmeticException, which the catch below reports as a failed download.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                output.close();
                input.close();
                // The path string goes to onPostExecute; any exception above falls through to the
                // null return instead.
                return file.toString();
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Runs on the UI thread after the download. file_url is the downloaded file's path, or null
         * if the download failed; then the requests are dropped and the user told.
         */
        @Override
        protected void onPostExecute(String file_url) {

            if (file_url == null) {
                Toast.makeText(getApplicationContext(), "Download failed.", Toast.LENGTH_SHORT).show();
                saveRequested = wallpaperRequested = shareRequested = 0;
                return;
            }

            if (saveRequested == 1) {

                Toast.makeText(getApplicationContext(), "Image Saved to Downloads Folder.", Toast.LENGTH_SHORT).show();

                saveRequested = 0;
                galleryAddPic();
            }


            // These run after every successful download, whatever was requested; if the save
            // branch already published the file, the publishedFile check turns this call into a
            // no-op.
            new SingleMediaScanner(getApplicationContext(), dir1);
            galleryAddPic();

            // decodeFile returns null if the file is not an image. The compress calls
            // below then throw into their empty catches, and the intents still start.
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());

            if (wallpaperRequested == 1) {
                // Returns early, since the call above has already recorded file as published.
                galleryAddPic();

                // getUriForFile needs a FileProvider declared under the package name plus
                // ".fileprovider" whose paths cover file; otherwise it throws
                // IllegalArgumentException.
                Uri myWallpaperUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // Re-encodes the decoded bitmap as JPEG at quality 60 over the same file. On
                    // Android 10 and later the gallery copy made earlier keeps the downloaded
                    // bytes, while the app chosen here reads the re-encoded file.
                    FileOutputStream out1 = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out1);
                    out1.close();

                } catch (Exception e) {

                }


                setAs.setDataAndType(myWallpaperUri, "image/jpg");
                setAs.putExtra("mimeType", "image/jpg");
                startActivityForResult(Intent.createChooser(setAs, "Set As"), 200);

                wallpaperRequested = 0;
            }


            if (shareRequested == 1) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                try {
                    // Same re-encoding as in the wallpaper branch; when both flags are set the
                    // file is written twice, each time from the one bitmap decoded above.
                    FileOutputStream out = new FileOutputStream(file);


                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.close();
                } catch (Exception e) {
                }


                Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                galleryAddPic();

                share.putExtra(Intent.EXTRA_STREAM, shareUri);

                startActivity(Intent.createChooser(share, "Share via"));
                shareRequested = 0;
            }


        }

    }

    /**
     * Publishes file to the gallery, once it has been written and only once. From Android 10 a
     * pending MediaStore row under DCIM/goodmorning gets a copy of the bytes and shows only once
     * IS_PENDING is cleared. Earlier versions ask the media scanner to index the file where it lies.
     */
    private void galleryAddPic() {
        // A missing file returns before publishedFile changes, so a later call can still publish
        // it. publishedFile is set before the insert, so a publication that fails is not tried
        // again.
        if (!file.exists() || file.equals(publishedFile)) {
            return;
        }
        publishedFile = file;
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.Images.Media.TITLE, filename);
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        // DATE_ADDED is stored in seconds, hence the division; DATE_TAKEN below is in
        // milliseconds.
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH puts the gallery copy in DCIM/goodmorning; the downloaded file stays
            // where the task wrote it.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/goodmorning");
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);

            Uri uri = this.getApplicationContext().getContentResolver().insert(contentUri, contentValues);

            if (uri != null) {
                try {
                    OutputStream output = this.getApplicationContext().getContentResolver().openOutputStream(uri);
                    if (WriteFileToStream(file, output)) {

                        // Video.Media.IS_PENDING is the same MediaColumns column reached through
                        // another class; the update sends every value again with pending now
                        // false.
                        contentValues.put(MediaStore.Video.Media.IS_PENDING, false);
                        this.getApplicationContext().getContentResolver().update(uri, contentValues, null, null);
                    }
                } catch (Exception e) {
                    android.util.Log.e("Unity", "Exception:", e);
                    // A failure while copying deletes the pending row, so no empty entry is left
                    // behind.
                    this.getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        } else {
            // Before Android 10 no copy is made; the scan broadcast has the file indexed where it
            // lies.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            this.getApplicationContext().sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Copies file into outputStream in 1024-byte chunks, e.g. a 2500-byte file as 1024, 1024 and
     * 452 bytes. Returns true only if the whole copy runs without an exception, and closes
     * outputStream in every case, so callers must not use it afterwards.
     */
    private static boolean WriteFileToStream(File file, OutputStream outputStream) {
        boolean retValue = false;
        try {
            InputStream input = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                // only clean up here, exceptions are caught by the outer handler
                try {
                    input.close();
                } catch (Exception e) {
                    android.util.Log.e("Unity", "Exception:", e);
                }
            }
            retValue = true;
        } catch (Exception e) {
            android.util.Log.e("Unity", "Exception:", e);
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                android.util.Log.e("Unity", "Exception:", e);
            }
        }
        return retValue;
    }
}
