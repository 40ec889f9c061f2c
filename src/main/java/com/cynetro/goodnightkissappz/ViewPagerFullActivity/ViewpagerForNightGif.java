/*
 * Shows the bundled night GIFs in a swipeable pager and lets the user share or save the one on
 * screen. Both actions copy the raw resource behind the current page into a new timestamped .gif
 * file on the main thread. galleryAddPic then publishes that file, through MediaStore on Android
 * 10 and later or through a media-scan broadcast before that. share1 also hands the file to a
 * chooser through a FileProvider URI. Each tap rewrites the file and filename fields that
 * galleryAddPic reads, so the copy must finish before publishing, and the screen keeps its own
 * interstitial ad that reloads whenever it is closed.
 */
package com.cynetro.goodnightkissappz.ViewPagerFullActivity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cynetro.goodnightkissappz.ImageAdapter.ImageAdapterOfflineGifNight;
import com.cynetro.goodnightkissappz.ImagePagerAdapter.PagerAdapterforAll;
import com.cynetro.goodnightkissappz.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewpagerForNightGif extends AppCompatActivity {

    int position;
    public DisplayImageOptions options;
    ViewPager viewpager;
    List<ImageView> images = new ArrayList<ImageView>();
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    PagerAdapterforAll pageradapter;
    String TAG = "thh";
    ImageView image;
    /**
     * dir1 is only created, never written to; file and filename name the copy made by the latest
     * share1 or save1 call.
     */
    File dir1, file;
    private ImageLoader imageLoader;
    Bitmap mBitmap;
    ImageAdapterOfflineGifNight imageAdapter;
    String filename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A VmPolicy built with nothing enabled replaces the installed VM policy, so no VM-level
        // StrictMode checks run afterwards.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setContentView(R.layout.view_pagerforgif);

        // The launching intent must carry the starting page in the "id" extra; with no extras,
        // getExtras() returns null and this throws.
        position = getIntent().getExtras().getInt("id");

        // -----Loading Ad ---------//
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each time an ad is closed, the listener loads the next one so that one stays ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        imageAdapter = new ImageAdapterOfflineGifNight(this);

        // Create global configuration and initialize ImageLoader with this
        // configuration
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.place_holder)
                .showImageForEmptyUri(R.drawable.hand)
                .showImageOnFail(R.drawable.big_problem).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // One ImageView per adapter entry. gngiff holds resource IDs that Glide decodes as
        // animated GIFs at a 250 by 250 pixel target size, and share1 and save1 open the same IDs
        // as raw resources.
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this);

            Glide.with(this).load(imageAdapter.gngiff[i])
                    .asGif().placeholder(R.drawable.place_holder).crossFade()
                    .override(250, 250).into(imageView);

            images.add(imageView);
        }

        pageradapter = new PagerAdapterforAll(images);

        viewpager = findViewById(R.id.pager);
        viewpager.setAdapter(pageradapter);
        // Called after setAdapter, because the pager can only select a page its adapter already
        // holds.
        viewpager.setCurrentItem(position);
    }

    /**
     * Runs on the main thread, and the copy finishes before the chooser opens. If the copy throws,
     * the exception is printed, the user told, and nothing is published or shared.
     */
    public void share1(View view) {

        try {
            // The page index doubles as the gngiff index, because the pages were built in gngiff
            // order.
            int id = viewpager.getCurrentItem();

            dir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Good Night");

            filename = "share_image_" + System.currentTimeMillis() + ".gif";
            // From Android 10 the copy goes into the app's own external files directory, which
            // getExternalFilesDir creates when needed; before that it goes under the public
            // Pictures directory, whose folders are made here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES + "hanuman"), filename);

            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/hanuman"), "share_image_" + System.currentTimeMillis() + ".gif");
                file.getParentFile().mkdirs();
            }

            dir1.mkdirs();

            Log.d(TAG, "on do in background, url open connection");
            // openRawResource gives the GIF's bytes exactly as packaged, so the shared file keeps
            // its animation rather than one re-encoded frame.
            InputStream input = getResources().openRawResource(imageAdapter.gngiff[id]);

            Log.d(TAG, "on do in background, url get input stream");

            BufferedInputStream bufferedInput = new BufferedInputStream(input);
            Log.d(TAG, "on do in background, create buffered input stream");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Log.d(TAG, "on do in background, create buffered array output stream");

            int k = 0;
            Log.d(TAG, "on do in background, write byte to baos");
            // Reads one byte per call, which BufferedInputStream serves from its 8192-byte default
            // buffer; a 300,000-byte GIF takes about 37 underlying reads and sits whole in memory
            // before the single write below.
            while (true) {
                k = bufferedInput.read();
                if (k == -1)
                    break;
                bytes.write(k);
            }
            Log.d(TAG, "on do in background, done write");

            Log.d(TAG, "on do in background, create fos");
            FileOutputStream output = new FileOutputStream(file);

            output.write(bytes.toByteArray());
            Log.d(TAG, "on do in background, write to fos");

            output.flush();
            output.close();
            input.close();
            Log.d(TAG, "on do in background, done write to fos");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be shared", Toast.LENGTH_LONG).show();
            return;
        }

        // Publishing comes before sharing. Nothing here remembers earlier publications, so sharing
        // the same GIF twice adds two gallery entries.
        galleryAddPic();

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/gif");

        // getUriForFile needs a FileProvider declared under the package name plus ".fileprovider"
        // whose paths cover file; otherwise it throws IllegalArgumentException.
        Uri myUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
        share.putExtra(Intent.EXTRA_STREAM, myUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Same copy as share1. The toast tells whether the copy succeeded.
     */
    public void save1(View view) {

        try {

            int id = viewpager.getCurrentItem();

            dir1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Good Night");

            filename = "share_image_" + System.currentTimeMillis() + ".gif";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES + "hanuman"), filename);

            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/hanuman"), "share_image_" + System.currentTimeMillis() + ".gif");
                file.getParentFile().mkdirs();
            }

            dir1.mkdirs();

            Log.d(TAG, "on do in background, url open connection");
            // The same raw resource that share1 opens; only the toasts and the missing chooser set
            // save1 apart.
            InputStream input = getResources().openRawResource(imageAdapter.gngiff[id]);

            Log.d(TAG, "on do in background, url get input stream");

            BufferedInputStream bufferedInput = new BufferedInputStream(input);
            Log.d(TAG, "on do in background, create buffered input stream");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Log.d(TAG, "on do in background, create buffered array output stream");

            int k = 0;
            Log.d(TAG, "on do in background, write byte to baos");
            while (true) {
                k = bufferedInput.read();
                if (k == -1)
                    break;
                bytes.write(k);
            }
            Log.d(TAG, "on do in background, done write");

            Log.d(TAG, "on do in background, create fos");
            FileOutputStream output = new FileOutputStream(file);

            output.write(bytes.toByteArray());
            Log.d(TAG, "on do in background, write to fos");

            output.flush();
            output.close();
            input.close();
            Log.d(TAG, "on do in background, done write to fos");

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(getApplicationContext(), "Image Saved to Download Folder", Toast.LENGTH_LONG).show();


        // With no chooser to open, the gallery entry added here is the only visible result of
        // saving.
        galleryAddPic();

    }

    /**
     * Publishes file on every call, with no check for duplicates. From Android 10 a pending
     * MediaStore row under DCIM/hanuman receives a copy of the bytes and becomes visible once
     * IS_PENDING is cleared; earlier versions broadcast a scan request for the file where it lies.
     */
    private void galleryAddPic() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.Images.Media.TITLE, filename);
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        // DATE_ADDED is stored in seconds, hence the division; DATE_TAKEN below is in
        // milliseconds.
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/hanuman");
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
                    // A failure while copying deletes the pending row, so no empty entry remains.
                    this.getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        } else {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            this.getApplicationContext().sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Copies file into outputStream in 1024-byte chunks, e.g. a 2500-byte file as 1024, 1024 and
     * 452 bytes. Returns true only when the whole copy runs without an exception, and closes
     * outputStream on every path, so callers must not write to it afterwards.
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
