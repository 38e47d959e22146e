/*
 * Shares a web page link through the WeChat SDK. It builds a webpage message with title and
 * description, wraps it in a send request for the chosen scene, and shows a toast when the API
 * refuses the request.
 */
package com.norravo.yunxinet.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信网页分享
 */
public class WeixinShare {
    private Context context;
    private IWXAPI api;

    public WeixinShare(Context context, IWXAPI api) {
        this.context = context;
        this.api = api;
    }

    // scene: 1 分享给好友，2 分享到朋友圈
    public void Share(String url, String title, String desc, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // 2 selects the timeline; every other value, not only 1, selects the chat session.
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returns false when the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            Toast.makeText(context, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
