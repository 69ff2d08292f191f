/*
 * Shows a right-side dialog for choosing Max, Nomal or Min transmit power. The radio group keeps
 * CHOISE_TYPE in step with the checked button and starts from the level stored under
 * "transmission_name". The settings button passes the chosen constant to the listener and then
 * closes the dialog. Every close path, including the close icon and a cancel by touching outside,
 * calls onTransmissionDialogClose.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belririo.androidjnitsocket.R;
import com.belririo.androidjnitsocket.utils.SPutils;

public class TransmissionDialog implements View.OnClickListener{

    Context mContxt;
    private View inflate;
    private Dialog dialog;
    /**
     * Reset to the stored level each time the dialog opens, because setRadioBtnChecked fires the
     * change listener.
     */
    public  int CHOISE_TYPE=CHIOSE_HIGHT;
    private RadioGroup radio_group;
    public static final int CHIOSE_HIGHT=0;
    public static final int CHIOSE_NOMAL=1;
    public static final int CHIOSE_MIN=2;

    public TransmissionDialogListener mTransmissionDialogListener;

    public void showRightDialog(Context context){
        this.mContxt=context;
        //获取视图
        inflate = LayoutInflater.from(context).inflate(R.layout.pop_transmission, null);
        //初始化布局
        initlistener(inflate);
        //创建dialog
        dialog = new Dialog(context, R.style.DialogRight);
        dialog.setCanceledOnTouchOutside(true);
        // Sends cancellation through close(), so the owner also receives onTransmissionDialogClose
        // in that case.
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        //设置坐标以及宽高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Requires mContxt to be set already, because setRadioBtnChecked reads the stored level
     * through it.
     */
    private void initlistener(View view) {
        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        Button btn_setting = view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);
        radio_group = view.findViewById(R.id.radio_group);
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_max:
                        CHOISE_TYPE=CHIOSE_HIGHT;
                        break;
                    case R.id.btn_nomal:
                        CHOISE_TYPE=CHIOSE_NOMAL;
                        break;
                    case R.id.btn_min:
                        CHOISE_TYPE=CHIOSE_MIN;
                        break;
                }
            }
        });
        // checked after the listener is set, so CHOISE_TYPE follows what the dialog shows
        setRadioBtnChecked();

    }

    /**
     * 关闭dialog
     */
    public void close(){
        // The owner is notified before the dismissal, and it is notified on every call, even when
        // the dialog is already gone.
        if(mTransmissionDialogListener!=null){
            mTransmissionDialogListener.onTransmissionDialogClose();

        }
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_close:
                close();
                break;
            // The chosen level is reported before close(), so onTransmissionDialogListener always
            // comes before onTransmissionDialogClose.
            case R.id.btn_setting:
                if(mTransmissionDialogListener!=null){
                    mTransmissionDialogListener.onTransmissionDialogListener(CHOISE_TYPE);
                }
                close();
                break;
        }
    }

    public void setTransmissionDialogListener(TransmissionDialogListener transmissionDialogListener) {
        this.mTransmissionDialogListener = transmissionDialogListener;
    }
    public interface TransmissionDialogListener{
        void onTransmissionDialogListener(int index);
        void onTransmissionDialogClose();
    }

    /**
     * Uses the stored value directly as a child position, so 0, 1 and 2 must match the order of
     * the radio buttons in the layout. Max is used when nothing is stored.
     */
    public void setRadioBtnChecked(){
        int transmission_name = (int)SPutils.getParam(mContxt, "transmission_name", CHIOSE_HIGHT);
        RadioButton childAt = (RadioButton) radio_group.getChildAt(transmission_name);
        childAt.setChecked(true);
    }
}
