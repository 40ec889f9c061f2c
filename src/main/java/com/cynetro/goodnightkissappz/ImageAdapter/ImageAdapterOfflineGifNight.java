package com.cynetro.goodnightkissappz.ImageAdapter;

import android.content.Context;

import com.cynetro.goodnightkissappz.R;

/**
 * The GIFs bundled as raw resources, in page order.
 */
public class ImageAdapterOfflineGifNight {

    public Integer[] gngiff = {
            R.raw.night_gif_1, R.raw.night_gif_2, R.raw.night_gif_3
    };

    public ImageAdapterOfflineGifNight(Context c) {
    }

    public int getCount() {
        return gngiff.length;
    }
}
