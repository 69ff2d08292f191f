/*
 * Turns a transmission level from TransmissionDialog into a power string, sends it through gApp on
 * its own thread and toasts the result on the main thread. run first saves the level under
 * "transmission_name" with SPutils, then maps it, then calls set_wifi_power; zero or more counts
 * as success, a negative return as failure. Any exception is printed and shows no toast, but a
 * save that already happened stays.
 */
package com.belririo.androidjnitsocket.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belririo.androidjnitsocket.GApp;
import com.belririo.androidjnitsocket.utils.SPutils;
import com.belririo.androidjnitsocket.view.TransmissionDialog;

public class SetWifiPowerThread extends Thread{


    /**
     * The default 1 is always replaced by the constructor argument.
     */
    int power_type = 1;

    private Context context;
    GApp gApp;

    public SetWifiPowerThread( int power_type, Context context,GApp gApp) {
        this.power_type = power_type;
        this.context = context;
        this.gApp = gApp;
    }

    @Override
    public void run() {
        try {
                Log.e("SetWifiPowerThread", "power_type = " + power_type);
                String power_value = "100";
                // Saved before the native call, so the stored level changes even when
                // set_wifi_power later fails or returns negative.
                SPutils.setParam(context, "transmission_name", power_type);

                // Max becomes "30", Nomal "27", Min "23", and any other level keeps "100".
                if (power_type == TransmissionDialog.CHIOSE_HIGHT) {
                    power_value = "30";
                } else if (power_type == TransmissionDialog.CHIOSE_NOMAL) {
                    power_value = "27";
                } else if (power_type == TransmissionDialog.CHIOSE_MIN) {
                    power_value = "23";
                }

            int ret = gApp.set_wifi_power(power_value);
                // a toast needs a Looper: the result is shown on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                if (ret >= 0) {
                    Toast.makeText(context, "设置功率成功!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "设置功率失败!", Toast.LENGTH_LONG).show();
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
