/*
 * Shows the pop_main layout in a right-docked, full-height dialog that closes on an outside touch,
 * and lets a caller register a MainPopListener. Each showRightDialog builds a new dialog. close()
 * dismisses it and clears the field, so repeated calls do nothing. The close path shown does not
 * notify the listener.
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

import com.belririo.androidjnitsocket.R;

public class MainDialog implements View.OnClickListener{
    private View inflate;
    public MainPopListener mMainPopListener;
    Context mContxt;

    private Dialog dialog;

    /**
     * Each call replaces the dialog field with a newly built dialog, so close() acts on the latest
     * one.
     */
    public void showRightDialog(Context context) {
        this.mContxt = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflate = inflater.inflate(R.layout.pop_main, null);
        initlistener(inflate);

        dialog = new Dialog(context, R.style.DialogRight);
        // Touching outside dismisses the dialog directly, without going through close(), so the
        // dialog field keeps its reference.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void initlistener(View view) {
    }

    public void close() {
        // The null check lets close() run before any show, or twice, without error.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    public void setMainPopListener(MainPopListener mMainPopListener) {
        this.mMainPopListener = mMainPopListener;
    }

    /**
     * OnMainPopListener takes a channel as an int; onDissListener takes no arguments.
     */
    public interface MainPopListener {
        void OnMainPopListener(int Channel);
        void onDissListener();
    }
}
