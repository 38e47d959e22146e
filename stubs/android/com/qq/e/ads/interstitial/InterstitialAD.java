/*
 * Stand-in for the GDT ad SDK (com.qq.e.ads), which no registry serves. No ad service exists here:
 * every load answers "no ad" (onNoAD, posted on the main looper), so there is never one to show.
 * Not part of the app.
 */
package com.qq.e.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(com.qq.e.ads.banner.BannerView.NO_AD);
                }
            }
        });
    }

    public void show() {
    }
}
