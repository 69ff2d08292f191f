/*
 * Shows a status dialog pinned to the top of the screen, full width and as tall as its content. It
 * has no listeners or callbacks of its own, and the owner only opens it, closes it and checks
 * whether it is showing.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belririo.androidjnitsocket.R;

public class TopStatusDialog {

    Context mContxt;
    private View inflate;
    private Dialog dialog;

    public void showDialog(Context context){
        this.mContxt=context;
        //获取视图
        inflate = LayoutInflater.from(context).inflate(R.layout.pop_topdialog, null);
        //初始化布局
        initlistener(inflate);
        //创建dialog
        dialog = new Dialog(context, R.style.DialogRight);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        //设置坐标以及宽高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        // The window is placed at the top with a verticalMargin of 10.
        lp.verticalMargin=10;
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void initlistener(View view) {
    }

    /**
     * 关闭dialog
     */
    public void close(){
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }

    /**
     * Returns false after close(), because close() clears the reference, and also before
     * showDialog has ever been called.
     */
    public boolean isShowing(){
        if(dialog==null){
            return false;
        }else{
            return dialog.isShowing();
        }
    }

}
