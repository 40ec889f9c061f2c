package com.cynetro.goodnightkissappz.ImageAdapter;

import android.content.Context;

import com.cynetro.goodnightkissappz.MainActivity;

/**
 * The online pictures of the Friends pager: one per URL in MainActivity.goodnightfrindOnline.
 */
public class ImageAdapterForOnlineGoodNightFriends {

    public ImageAdapterForOnlineGoodNightFriends(Context c) {
    }

    public int getCount() {
        return MainActivity.goodnightfrindOnline.size();
    }
}
