/*
 * On creation, requests an interstitial into a static field that other screens read, and refills
 * the static list of picture URLs from a string-array resource. The two click handlers open the
 * Friends or the GIF pager with the extra "id" set to 0, the first page.
 */
package com.cynetro.goodnightkissappz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cynetro.goodnightkissappz.ViewPagerFullActivity.ViewpagerForGoodNightFriends;
import com.cynetro.goodnightkissappz.ViewPagerFullActivity.ViewpagerForNightGif;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's start. Creates the interstitial that the Friends pager shares, fills the picture URLs,
 * and opens either pager at its first page.
 */
public class MainActivity extends AppCompatActivity {

    public static InterstitialAd mInterstitialAd;
    public static ArrayList<String> goodnightfrindOnline = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The static list outlives each instance, so clearing it first keeps the URLs from
        // doubling when the activity is created again, such as after a rotation.
        goodnightfrindOnline.clear();
        goodnightfrindOnline.addAll(Arrays.asList(getResources().getStringArray(R.array.goodnight_friends_online)));
    }

    public void openFriends(View view) {
        startActivity(new Intent(this, ViewpagerForGoodNightFriends.class).putExtra("id", 0));
    }

    public void openGifs(View view) {
        startActivity(new Intent(this, ViewpagerForNightGif.class).putExtra("id", 0));
    }
}
