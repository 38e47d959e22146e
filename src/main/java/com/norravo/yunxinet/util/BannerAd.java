/*
 * Builds one banner ad view on first use, puts it into a caller's container and loads it, while
 * closeBannerAd removes and destroys it so the next show builds a new one. The bannerView field is
 * the state the three methods share.
 */
package com.norravo.yunxinet.util;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

/**
 * 显示底部广告条
 */
public class BannerAd {
    private BannerView bannerView;
    private Activity activity;
    public BannerAd(Activity activity){
        this.activity=activity;
    }
    public void initAndShowBannerAd(ViewGroup container) {
        JHLog.log("-----", ">>>>>>>>>>>>>>>>>>>");
		/* 初始化Banner条广告 */
        if (bannerView == null) {
            bannerView = new BannerView(activity, ADSize.BANNER, Constants.AD_APP_ID,
                    Constants.BANNERID);
            bannerView.setRefresh(30);
            bannerView.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(int arg0) {
                    Log.e("AD_DEMO", "BannerNoAD，eCode=" + arg0);
                }

                @Override
                public void onADReceiv() {
                    Log.e("AD_DEMO", "ONBannerReceive");
                }
            });
        }
        if (bannerView != null) {
            // Clearing the container first leaves only the banner in it, so repeated calls don't
            // stack views.
            container.removeAllViews();
            container.addView(bannerView);
            bannerView.loadAD();
        }
    }
    public void closeBannerAd(ViewGroup container) {
        container.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            // Setting the field to null lets initAndShowBannerAd build a fresh view after a close.
            bannerView = null;
        }
    }

    /**
     * Needs a live banner, so call it after initAndShowBannerAd and before closeBannerAd; the
     * given listener replaces the logging one.
     */
    public void setBannerListener(AbstractBannerADListener abstractBannerADListener){
        bannerView.setADListener(abstractBannerADListener);
    }
}
