/*
 * Sends one password change through gApp on its own thread and reports the result with a toast on
 * the main thread; a return of zero or more counts as success, a negative one as failure.
 * Exceptions, including a NullPointerException from a null password, are printed and show no
 * toast.
 */
package com.belririo.androidjnitsocket.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belririo.androidjnitsocket.GApp;

public class SetWifiPasswordThread extends Thread {

    private String password ;

    private Context context;
    GApp gApp;

    public SetWifiPasswordThread(String password, Context context, GApp gApp) {
        this.password = password;
        this.context = context;
        this.gApp = gApp;
    }

    @Override
    public void run() {
        try {
            // A password equal to "1" skips both the native call and the toast.
            if (!password.equals("1")) {
                // Only a mask is logged, never the password itself.
                Log.e("SetWifiPasswordThread", "password =   ******");

                int ret = gApp.set_wifi_password(password);
                // a toast needs a Looper: the result is shown on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                if (ret >= 0) {
                    Toast.makeText(context, "修改密码成功!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "修改密码失败!", Toast.LENGTH_LONG).show();
                }
                }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void main(String [] args){

    }
}
