/*
 * Sends one channel change through gApp on its own thread and reports the result with a toast on
 * the main thread. run passes the channel string to set_wifi_channel and treats a return of zero
 * or more as success and a negative return as failure. If the call throws, the exception is
 * printed and no toast is shown.
 */
package com.belririo.androidjnitsocket.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belririo.androidjnitsocket.GApp;

public class SetWifiChannelThread extends Thread{

    private String channel ;

    private Context context;
    GApp gApp;

    public SetWifiChannelThread(String channel, Context context,GApp gApp) {
        this.channel = channel;
        this.context = context;
        this.gApp = gApp;
    }

    @Override
    public void run() {
        try {
                Log.e("info", "set_wifi_power_Task.");
                Log.e("SetWifiChannelThread", "channel = " + channel);
                // ret is never reassigned, so the anonymous Runnable below can capture it.
                int ret = gApp.set_wifi_channel(channel);
                // a toast needs a Looper: the result is shown on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                if (ret >= 0) {
                    Toast.makeText(context, "设置信道成功!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "设置信道失败!", Toast.LENGTH_LONG).show();
                }
                }
                });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void main(String [] args){

    }
}
