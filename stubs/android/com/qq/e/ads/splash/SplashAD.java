/*
 * Stand-in for the GDT ad SDK (com.qq.e.ads), which no registry serves. No ad service exists here:
 * fetching the splash ad answers "no ad" (onNoAD, posted on the main looper after fetchDelay ms).
 * Not part of the app.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(BannerView.NO_AD);
            }
        }, fetchDelay);
    }
}
