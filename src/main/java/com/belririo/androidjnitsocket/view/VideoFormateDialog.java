/*
 * Shows a right-edge panel where the user picks a high or normal video format, and reports each
 * choice and close to one registered listener. showRightDialog inflates the layout, wires the
 * buttons and highlights the option matching the codec stored on GApp.mVideoBean. Button clicks
 * update the highlight and then call the listener. The class is also a BroadcastReceiver, but
 * receiving only logs.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.belririo.androidjnitsocket.GApp;
import com.belririo.androidjnitsocket.JniMediaCodecControl;
import com.belririo.androidjnitsocket.R;

public class VideoFormateDialog extends BroadcastReceiver implements View.OnClickListener {

    private Dialog dialog;
    private View inflate;
    Context mContext;
    GApp mg_app = null;
    JniMediaCodecControl mediaCodecControl = null;
    private Button bt_nomal;
    private Button bt_hight;
    /**
     * Choice codes passed to onVideoFormateListener; CLOSE_DIALOG reports the close icon, not a
     * format.
     */
    public static final int CLOSE_DIALOG=0;
    public static final int CHIOSE_HIGHT=1;
    public static final int CHIOSE_NOMAL=2;


    /**
     * Must run before setFormateBg or updata_videoFormatDialog, since the button fields are
     * assigned only during this setup.
     */
    public void showRightDialog(Context context) {
        mContext = context;
        inflate = LayoutInflater.from(context).inflate(R.layout.pop_formate_setting, null);

        initlistener(inflate);
        dialog = new Dialog(context, R.style.DialogRight);
        // Touching outside cancels the dialog, which then closes through close().
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Pins the window to the right edge, as wide as its content and as tall as the screen.
        lp.gravity = Gravity.RIGHT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    private void initlistener(View view) {
        ImageView img_close=view.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        bt_hight= view.findViewById(R.id.bt_hight);
        bt_hight.setOnClickListener(this);
        bt_nomal = view.findViewById(R.id.bt_nomal);
        bt_nomal.setOnClickListener(this);
        // Reads shared app state, so the highlight reflects the stored codec each time the panel
        // opens.
        int codec = GApp.mVideoBean.getCODEC();

        updata_videoFormatDialog(codec);
    }

    /**
     * Setting dialog to null makes repeated calls, from the close icon and from cancel, notify and
     * dismiss only once.
     */
    public void close(){
        if(dialog != null){
            if(mVideoFormateListener != null){
                mVideoFormateListener.onVideoFormateDialogCloseListener();
            }
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Only codec 0 selects normal; any other value, such as 1 or -1, highlights high.
     */
    public void updata_videoFormatDialog(int codec){
        if(codec == 0){
            setFormateBg(CHIOSE_NOMAL);
        }else{
            setFormateBg(CHIOSE_HIGHT);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The close callback fires inside close() before CLOSE_DIALOG is sent; CLOSE_DIALOG is
            // still sent if the dialog was already closed.
            case R.id.img_close:
                close();
                if(mVideoFormateListener != null){
                    mVideoFormateListener.onVideoFormateListener(CLOSE_DIALOG);
                }
                break;
            case R.id.bt_hight:
                setFormateBg(CHIOSE_HIGHT);
                if(mVideoFormateListener != null){
                    mVideoFormateListener.onVideoFormateListener(CHIOSE_HIGHT);
                }
                break;
            case R.id.bt_nomal:
                setFormateBg(CHIOSE_NOMAL);
                if(mVideoFormateListener != null){
                    mVideoFormateListener.onVideoFormateListener(CHIOSE_NOMAL);
                }
                break;
        }
    }

    /**
     * Exactly one button gets the clicked background for CHIOSE_HIGHT or CHIOSE_NOMAL; any other
     * value, such as CLOSE_DIALOG, leaves both plain.
     */
    public void setFormateBg(int hight_nomal_select){
        bt_hight.setBackgroundResource(hight_nomal_select==CHIOSE_HIGHT?R.mipmap.pop_formate_bt_bg_clicked:R.mipmap.pop_formate_bt_bg);
        bt_nomal.setBackgroundResource(hight_nomal_select==CHIOSE_NOMAL?R.mipmap.pop_formate_bt_bg_clicked:R.mipmap.pop_formate_bt_bg);
    }

    /**
     * BroadcastReceiver
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("VideoFormateDialog", "onReceive1:");
    }


    private static IntentFilter Filter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belririo.androidjnitsocket.videoformat");
        return intentFilter;
    }

    /**
     * May be null; every callback site checks before calling.
     */
    public VideoFormateListener mVideoFormateListener;
    public interface VideoFormateListener{
        void onVideoFormateListener(int choice);
        void onVideoFormateDialogCloseListener();
    }

    public void setVideoFormateListener(VideoFormateListener videoFormateListener){
        mVideoFormateListener =videoFormateListener;
    }
}
