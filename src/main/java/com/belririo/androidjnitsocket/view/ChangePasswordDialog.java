/*
 * Shows a right-docked, full-height dialog with a password field, a set button, a reset button and
 * a close icon, and passes the user's choice to a registered listener. showRightDialog inflates
 * the layout, routes the clicks to this object's onClick, then shows the dialog. The listener may
 * be set before or after showing. Every exit goes through close(), which notifies the listener
 * first and then dismisses the dialog: the close icon, set with a non-empty password, reset, and
 * an outside touch.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belririo.androidjnitsocket.R;

public class ChangePasswordDialog implements View.OnClickListener{
    private View inflate;
    public ChangePasswordDialogListener mChangePasswordDialogListener;
    Context mContxt;
    public String CHOISE_TYPE = CHIOSE_SETTING;
    public static final String CHIOSE_SETTING = "0";
    public static final String CHIOSE_CANCLE = "1";
    private Dialog dialog;
    private EditText editText;


    /**
     * Each call inflates a fresh view and builds a new Dialog stored in the dialog field, so
     * close() acts on the most recently shown one.
     */
    public void showRightDialog(Context context) {
        this.mContxt = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflate = inflater.inflate(R.layout.change_password, null);
        // Runs before the dialog is shown, so editText is assigned before any click can reach
        // onClick.
        initlistener(inflate);
        dialog = new Dialog(context, R.style.DialogRight);
        // An outside touch cancels the dialog, which then closes through close().
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Docks the window to the right edge, as wide as its content and as tall as it can be.
        lp.gravity = Gravity.RIGHT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void initlistener(View view) {
        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);

        editText = view.findViewById(R.id.edittext);

        Button btn_setting = view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);

        Button btn_reset = view.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);

    }

    /**
     * A second call notifies the listener again but skips the dismiss, because dialog is already
     * null.
     */
    public void close() {
        if (mChangePasswordDialogListener != null) {
            mChangePasswordDialogListener.onChangePasswordDialogClose();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                close();
                break;
            case R.id.btn_setting:
                // Trimming makes whitespace-only input count as empty, e.g. "  " becomes "", so
                // the toast shows and the dialog stays open.
                String pwd = editText.getText().toString().trim();

                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mContxt, "密码不能为空噢！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (mChangePasswordDialogListener != null) {
                    // The password reaches onChangePasswordDialogListener before close() fires
                    // onChangePasswordDialogClose, so the listener always sees the value first.
                    mChangePasswordDialogListener.onChangePasswordDialogListener(pwd);
                }
                close();
                break;
            case R.id.btn_reset:
                if (mChangePasswordDialogListener != null) {
                    // Reset reports the constant CHIOSE_CANCLE, "1", through the same callback
                    // that carries a typed password, then closes.
                    mChangePasswordDialogListener.onChangePasswordDialogListener(CHIOSE_CANCLE);
                }
                close();
                break;


        }
    }

    public void setChangePasswordDialogListener(ChangePasswordDialogListener mChangePasswordDialogListener) {
        this.mChangePasswordDialogListener = mChangePasswordDialogListener;
    }


    /**
     * The first method receives either a trimmed password or CHIOSE_CANCLE; the second fires on
     * every close.
     */
    public interface ChangePasswordDialogListener {
        void onChangePasswordDialogListener(String res);
        void onChangePasswordDialogClose();
    }
}
