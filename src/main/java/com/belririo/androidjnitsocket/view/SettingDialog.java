/*
 * Shows a right-anchored settings menu with four rows and reports each tapped row to a
 * SetingPopListener as a type code. When the menu opens it fills in the stored channel name and
 * transmit-power level from SPutils. Any dismissal of the dialog is reported through
 * onDissListener; hide() keeps the dialog without dismissing it.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belririo.androidjnitsocket.R;
import com.belririo.androidjnitsocket.utils.SPutils;

public class SettingDialog implements View.OnClickListener {

    Context mContxt;
    private View inflate;
    private Dialog dialog;
    public SetingPopListener setingPopListener;
    private LinearLayout main_pop_menu_channel;
    private LinearLayout main_pop_menu_transmit_power;
    private LinearLayout main_pop_menu_password;
    private LinearLayout main_pop_menu_video_format;
    private TextView tv_channel_name;
    private TextView tv_transmission;

    /**
     * Each call inflates a new layout and creates a new Dialog, and keeps only the newest one in
     * the dialog field.
     */
    public void showRightDialog(Context context){
        this.mContxt=context;
        //获取视图
        inflate = LayoutInflater.from(context).inflate(R.layout.main_pop_menu, null);
        //初始化布局
        initlistener(inflate);
        //创建dialog
        dialog = new Dialog(context, R.style.DialogRight);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        //设置坐标以及宽高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        // Width wraps the menu content while height fills the screen, so the menu appears as a
        // side panel on the right.
        lp.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
        // Registered after show(); it runs for every dismissal, including close() and touches
        // outside the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(setingPopListener!=null){
                    setingPopListener.onDissListener();
                }
            }
        });
    }

    private void initlistener(View view) {

        main_pop_menu_video_format = view.findViewById(R.id.main_pop_menu_video_format);
        main_pop_menu_video_format.setOnClickListener(this);
        main_pop_menu_channel = view.findViewById(R.id.main_pop_menu_channel);
        main_pop_menu_channel.setOnClickListener(this);
        main_pop_menu_transmit_power = view.findViewById(R.id.main_pop_menu_transmit_power);
        main_pop_menu_transmit_power.setOnClickListener(this);
        main_pop_menu_password = view.findViewById(R.id.main_pop_menu_password);
        main_pop_menu_password.setOnClickListener(this);

        tv_channel_name = view.findViewById(R.id.tv_channel_name);
        // Concatenating with an empty string turns the stored value into text; "Auto" is used when
        // nothing is stored.
        tv_channel_name.setText(""+SPutils.getParam(mContxt,"channel_name","Auto"));
        tv_transmission = view.findViewById(R.id.tv_transmission);
        // Values follow TransmissionDialog's constants: Max, Nomal, Min. Any other value leaves
        // the layout's own text in place.
        int transmission_name = (int)SPutils.getParam(mContxt, "transmission_name", TransmissionDialog.CHIOSE_HIGHT);
        // Max is also the default when no level has been stored.
        if(transmission_name!=TransmissionDialog.CHIOSE_HIGHT){
            switch (transmission_name){
                default:
                    break;
                case TransmissionDialog.CHIOSE_NOMAL:
                    tv_transmission.setText("正常\n Nomal");
                    break;
                case TransmissionDialog.CHIOSE_MIN:
                    tv_transmission.setText("最小\n Min");
                    break;
            }
        }else{
            tv_transmission.setText("最高\n Max");
        }
    }

    /**
     * 关闭dialog
     */
    public void close(){
        // dismiss() triggers the dismiss listener, so the owner receives onDissListener through
        // it. Nulling the field makes repeated calls do nothing.
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }

    /**
     * 隐藏起来
     */
    public void hide() {
        // The Dialog reference is kept, and hide() does not run the dismiss listener, so
        // onDissListener is not called.
        if(dialog!=null){
            dialog.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Codes sent: 0 for video format, 1 for channel, 2 for transmit power and 3 for password.
        switch (v.getId()){
            case R.id.main_pop_menu_video_format://视频格式模式
                if(setingPopListener!=null){
                    setingPopListener.OnSettingPopListener(0);
                }
                break;
            case R.id.main_pop_menu_channel://信道
                if(setingPopListener!=null){
                    setingPopListener.OnSettingPopListener(1);
                }
                break;
            case R.id.main_pop_menu_transmit_power://信号
                if(setingPopListener!=null){
                    setingPopListener.OnSettingPopListener(2);
                }
                break;
            case R.id.main_pop_menu_password://密码
                if(setingPopListener!=null){
                    setingPopListener.OnSettingPopListener(3);
                }
                break;
        }
    }

    public void setSetingPopListener(SetingPopListener setingPopListener) {
        this.setingPopListener = setingPopListener;
    }

    public interface SetingPopListener{
        void OnSettingPopListener(int type);
        void onDissListener();
    }
}
