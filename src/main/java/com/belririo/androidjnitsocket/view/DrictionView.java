/*
 * Inflates the main_driction layout and adds it as a child from each of the three constructors. It
 * also lets a caller register a DrictionViewClickLicener that takes a key code.
 */
package com.belririo.androidjnitsocket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belririo.androidjnitsocket.R;

public class DrictionView extends RelativeLayout {
    private static final String TAG = "DrictionView";
    private View rootView;
    public Context mContext;
    ImageView imgUp,imgDown,imgLeft,imgRight;

    public DrictionViewClickLicener drictionViewListener;

    public void setDrictionViewListener(DrictionViewClickLicener drictionViewListener) {
        this.drictionViewListener = drictionViewListener;
    }
    /**
     * Callback that receives a key code.
     */
    public interface DrictionViewClickLicener{
        void OnDrictionListener(int keyCode);
    }

    public DrictionView(Context context ) {
        super(context);
        initView(context);
    }

    public DrictionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrictionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null parent, the inflated root's layout attributes are not applied; addView then
        // gives it default RelativeLayout parameters.
        rootView = inflater.inflate(R.layout.main_driction, null);

        addView(rootView);
    }

}
