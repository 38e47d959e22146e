/*
 * Stand-in for the GDT ad SDK (com.qq.e.ads), which no registry serves. No ad service exists here:
 * every load answers "no ad". Not part of the app.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
