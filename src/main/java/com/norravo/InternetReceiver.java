/*
 * Converts system connectivity-change broadcasts into the app's own "netsuccess" or "neterror"
 * broadcasts. onReceive reads the active network from ConnectivityManager. A connected Wi-Fi or
 * mobile network sends success, a disconnected or absent network sends failure, and any other
 * connected type sends neither. Network details are logged whenever an active network exists.
 */
package com.norravo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetReceiver extends BroadcastReceiver
{

    /**
     * Tag for the detailed network logging below, while TAG marks the connection-state messages.
     */
    public static final String TAG1 = "xxx";//标签
    private static final String TAG = "xujun";//标签
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("---", intent.getAction().toString());
        // Other actions are only logged.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            Log.e("-----","333333333333333333");
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Log.i(TAG1, "CONNECTIVITY_ACTION");
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null)
            {

                // Wi-Fi and mobile both send the same "netsuccess" action, so listeners cannot
                // tell the network type from the broadcast.
                if (info.isConnected())
                {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        Log.e(TAG, "当前WiFi连接可用 ");
                        Intent intent1 = new Intent();
                        intent1.setAction("netsuccess");
                        context.sendBroadcast(intent1);
                    }
                    else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        Log.e(TAG, "当前移动网络连接可用 ");
                        Intent intent1 = new Intent();
                        intent1.setAction("netsuccess");
                        context.sendBroadcast(intent1);
                    }
                }
                else
                {
                    // An active network that is not yet connected is reported as "neterror".
                    Intent intent1 = new Intent();
                    intent1.setAction("neterror");
                    context.sendBroadcast(intent1);
                    Log.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                }

                // Logged for every active network, connected or not.
                Log.e(TAG1, "info.getTypeName()" + info.getTypeName());
                Log.e(TAG1, "getSubtypeName()" + info.getSubtypeName());
                Log.e(TAG1, "getState()" + info.getState());
                Log.e(TAG1, "getDetailedState()"
                        + info.getDetailedState().name());
                Log.e(TAG1, "getDetailedState()" + info.getExtraInfo());
                Log.e(TAG1, "getType()" + info.getType());
            }
            else
            {
                Log.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
                Intent intent1 = new Intent();
                intent1.setAction("neterror");
                context.sendBroadcast(intent1);
            }
        }

    }

}
