/*
 * Stand-in for the GDT ad SDK (com.qq.e.ads), which no registry serves. No ad service exists here:
 * every load answers "no ad". Not part of the app.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
