/*
 * Shows an interstitial ad as soon as it finishes loading, by setting a listener that calls show
 * when the ad arrives and then starting the load.
 */
package com.norravo.yunxinet.util;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

public class InterteristalAd {
    public static void showInterteristalAd(final InterstitialAD iad,final Activity activity){
        // The listener is set before loadAD so the receive callback is in place, and it replaces
        // any listener already on the ad.
        iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int i) {
                // A failure only logs the error code, and nothing is shown.
                Log.e("AD_DEMO", "LoadInterstitialAd Fail:" + i);
            }

            @Override
            public void onADReceive() {
                Log.e("AD_DEMO","onADReceive");

                iad.show();

            }
        });
        iad.loadAD();
    }

}
