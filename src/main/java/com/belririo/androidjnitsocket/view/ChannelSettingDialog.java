/*
 * Shows a right-docked dialog listing ten channel labels, "Auto" and "1" to "9", in a LabelsView.
 * It preselects the label saved under the "channel_name" preference. On confirm it saves the
 * chosen label and sends the listener a mapped channel value. The constructor fills the label
 * list, showRightDialog inflates and shows the dialog, label clicks update SLECT_POSTION, and
 * onClick reads it. The preference holds the label text while the listener receives the mapped
 * value, and the two helper mappings translate between them. close() is the one exit path; it
 * notifies the listener and then dismisses.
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
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.belririo.androidjnitsocket.R;
import com.belririo.androidjnitsocket.utils.SPutils;

import java.util.ArrayList;

public class ChannelSettingDialog implements View.OnClickListener {
    private static final String TAG = "ChannelSettingDialog";
    private View inflate;
    public ChannelSettingListener mChannelSettingListener;
    Context mContext;
    /**
     * List order defines the index: position 0 is "Auto" and position n is label "n", so
     * SLECT_POSTION indexes straight into it.
     */
    private ArrayList<String> lables;
    /**
     * Holds the preselected or last clicked position; it is reset each time the dialog is shown.
     */
    private int SLECT_POSTION = 0;
    LabelsView mLablesView = null;
    private Dialog dialog;

    /**
     * Filling the labels here means the list exists before any showRightDialog call needs it.
     */
    public ChannelSettingDialog() {
        initData();
    }

    private void initData() {
        lables = new ArrayList<>();
        lables.clear();
        lables.add("Auto");
        lables.add("1");
        lables.add("2");
        lables.add("3");
        lables.add("4");
        lables.add("5");
        lables.add("6");
        lables.add("7");
        lables.add("8");
        lables.add("9");
    }

    /**
     * Must run before set_channel_display, since mContext and mLablesView are assigned only on
     * this path.
     */
    public void showRightDialog(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflate = inflater.inflate(R.layout.pop_channel_setting, null);
        initlistener(inflate);
        dialog = new Dialog(context, R.style.DialogRight);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    private void initlistener(View view) {
        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        Button btn_setting = view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);
        mLablesView = view.findViewById(R.id.labelsview);
        // Each label shows its own string unchanged.
        mLablesView.setLabels(lables, new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
        // Reads the saved label with "Auto" as the default. indexOf gives -1 for a value not in
        // the list, which falls back to position 0, "Auto".
        String show_channel_val = SPutils.getParam(mContext, "channel_name", "Auto").toString();
        int show_label_index = lables.indexOf(show_channel_val);
        if (show_label_index < 0) { show_label_index = 0;}

        mLablesView.setSelects(show_label_index);
        // Syncing SLECT_POSTION with the preselection means pressing set without clicking a label
        // re-saves the current label.
        SLECT_POSTION = show_label_index;
        mLablesView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Only records the position; nothing is saved or sent until the set button.
                SLECT_POSTION = position;
            }
        });
    }
    /**
     * Reads the saved label again and selects it. indexOf's result is passed straight through, so
     * an unlisted stored value gives -1. SLECT_POSTION is not updated here.
     */
    public void set_channel_display() {
        String show_channel_val = SPutils.getParam(mContext, "channel_name", "Auto").toString();
        int show_label_index = lables.indexOf(show_channel_val);
        mLablesView.setSelects(show_label_index);
    }

    public static final int CLOSE_DIALOG = 0;
    public static final int CHIOSE_HIGHT = 1;
    public static final int CHIOSE_NOMAL = 2;

    /**
     * Notifies the listener before dismissing. An outside touch closes through here too.
     */
    public void close() {
        if (mChannelSettingListener != null) {
            mChannelSettingListener.onChannelSettingClose();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setChannelSettingListener(ChannelSettingListener mChannelSettingListener) {
        this.mChannelSettingListener = mChannelSettingListener;
    }

    /**
     * onChannelSettingListener receives the mapped value, such as "36" or "auto";
     * onChannelSettingClose fires on every close.
     */
    public interface ChannelSettingListener {
        void onChannelSettingListener(String res);

        void onChannelSettingClose();
    }

    /**
     * Maps a label to its channel value: "1" to "36", "2" to "40", "3" to "44", "4" to "48", "5"
     * to "149", "6" to "153", "7" to "157", "8" to "161" and "9" to "165". "Auto" and any other
     * text map to lowercase "auto". For example, label "5" gives "149".
     */
    private String get_channel_val_from_label_name(String label_name) {
        String ret_channel_val = "auto";
        if (label_name.equals("1")) {
            ret_channel_val = "36";
        } else if (label_name.equals("2")) {
            ret_channel_val = "40";
        } else if (label_name.equals("3")) {
            ret_channel_val = "44";
        } else if (label_name.equals("4")) {
            ret_channel_val = "48";
        } else if (label_name.equals("5")) {
            ret_channel_val = "149";
        } else if (label_name.equals("6")) {
            ret_channel_val = "153";
        } else if (label_name.equals("7")) {
            ret_channel_val = "157";
        } else if (label_name.equals("8")) {
            ret_channel_val = "161";
        } else if (label_name.equals("9")) {
            ret_channel_val = "165";
        }else if (label_name.equals("Auto")) {
            ret_channel_val = "auto";
        }else {
            ret_channel_val = "auto";
        }
        return ret_channel_val;
    }

    /**
     * Reverse of the mapping above: "36" gives "1" and so on up to "165" giving "9", "auto" gives
     * "Auto", and any other value gives lowercase "auto".
     */
    private String get_label_name_from_channel_val(String channel_val) {
        String ret_channel_label = "auto";
        if (channel_val.equals("36")) {
            ret_channel_label = "1";
        } else if (channel_val.equals("40")) {
            ret_channel_label = "2";
        } else if (channel_val.equals("44")) {
            ret_channel_label = "3";
        } else if (channel_val.equals("48")) {
            ret_channel_label = "4";
        } else if (channel_val.equals("149")) {
            ret_channel_label = "5";
        } else if (channel_val.equals("153")) {
            ret_channel_label = "6";
        } else if (channel_val.equals("157")) {
            ret_channel_label = "7";
        } else if (channel_val.equals("161")) {
            ret_channel_label = "8";
        } else if (channel_val.equals("165")) {
            ret_channel_label = "9";
        }else if (channel_val.equals("auto")) {
            ret_channel_label = "Auto";
        }else {
            ret_channel_label = "auto";
        }
        return ret_channel_label;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                close();
                break;
            case R.id.btn_setting:
                // Saving and notifying happen only when a listener is set; without one, set just
                // closes.
                if (mChannelSettingListener != null) {
                    String label_name = lables.get(SLECT_POSTION);
                    // Stores the label text, not the mapped value, so the next showRightDialog can
                    // find it with indexOf.
                    SPutils.setParam(mContext, "channel_name", label_name);
                    String ret_channel_val = get_channel_val_from_label_name(label_name);
                    mChannelSettingListener.onChannelSettingListener(ret_channel_val);
                }
                close();
                break;

        }
    }
}
