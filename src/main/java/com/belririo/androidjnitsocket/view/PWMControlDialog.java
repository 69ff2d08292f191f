/*
 * Shows a full-screen, right-anchored control dialog and turns its touches into callbacks on a
 * PWMControlListener. Four arrow images send onPwmDrictionChangeListener when pressed and again
 * when released. Four ControlView widgets report left, right and centre events, which are turned
 * into onPwmSwitchListener calls with an index and an angle. Two hand buttons slide the seek panel
 * and the direction panel to opposite sides, and isLefthand records which side is active.
 * showRightDialog must run first, because it inflates the views, sets the context used for the
 * screen width and installs every listener.
 */
package com.belririo.androidjnitsocket.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belririo.androidjnitsocket.R;

public class PWMControlDialog implements View.OnTouchListener, View.OnClickListener,ControlView.EventListener {

    /**
     * Set by showRightDialog and used only to read the screen width, so the slide animations need
     * that call to have run first.
     */
    Context mContxt;
    private View inflate;
    private Dialog dialog;
    public  int CHOISE_TYPE=0;
    private RadioGroup radio_group;
    public static final int CHIOSE_LEFT=1;
    public static final int CHIOSE_CENTER=2;
    public static final int CHIOSE_RIGHT=3;
    private static final String TAG = "PWMControlDialog";
    /**
     * May stay null; every callback site checks it before use, so the dialog works without a
     * listener but reports nothing.
     */
    public PWMControlListener pwmControlListener;
    //上下左右坐标位
    public static int TO_TOP=1;
    /**
     * The TO_ values are public and not read anywhere in this class.
     */
    public static int TO_LEFT=2;
    public static int TO_RIGHT=3;
    public static int TO_BOTTOM=4;
    public static int TO_STOP=0;

    private ImageView img_top;
    private ImageView img_left;
    private ImageView img_right;
    private ImageView img_bottom;

    private TextView bt_lefthand;//左右手切换按钮
    private TextView bt_righthand;//左右手切换按钮
    private LinearLayout ll_seek;
    private RelativeLayout rl_pwm_driction;
    private LinearLayout ll_back;

    public void showRightDialog(Context context){
        this.mContxt=context;
        // The freshly inflated views start untranslated, so the flag must match that layout;
        // otherwise the first hand-switch click would be ignored or would animate in the wrong
        // direction.
        isLefthand=true;//新布局为左手模式
        //获取视图
        inflate = LayoutInflater.from(context).inflate(R.layout.pop_pwm_control, null);
        //初始化布局
        initlistener(inflate);
        //创建dialog
        dialog = new Dialog(context, R.style.DialogRight);
        // A touch outside or back cancels the dialog, which then closes through close().
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        //设置坐标以及宽高
        Window window = dialog.getWindow();
        // Both dimensions are MATCH_PARENT and gravity is RIGHT, so the dialog covers the whole
        // screen instead of sliding in as a narrow side panel.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Guards the hand-switch clicks, so tapping the already selected mode does not restart the
     * slide animations.
     */
    private boolean isLefthand = true;//是否是左手模式
    /**
     * The arrows get touch listeners, not click listeners, so press and release can be handled
     * separately. Controlviews 1 and 2 are put in DRAG mode and 3 and 4 in CLICK mode, and all
     * four report to this object.
     */
    private void initlistener(View view) {
        ImageView img_arrow_top = view.findViewById(R.id.img_arrow_top);
        ImageView img_arrow_left= view.findViewById(R.id.img_arrow_left);
        ImageView img_arrow_right = view.findViewById(R.id.img_arrow_right);
        ImageView img_arrow_bottom = view.findViewById(R.id.img_arrow_bottom);
        img_arrow_top.setOnTouchListener(this);
        img_arrow_left.setOnTouchListener(this);
        img_arrow_right.setOnTouchListener(this);
        img_arrow_bottom.setOnTouchListener(this);

        img_top =  view.findViewById(R.id.img_top);
        img_left = view.findViewById(R.id.img_left);
        img_right = view.findViewById(R.id.img_right);
        img_bottom = view.findViewById(R.id.img_bottom);

         bt_lefthand = view.findViewById(R.id.bt_lefthand);
        bt_lefthand.setOnClickListener(this);
         bt_righthand = view.findViewById(R.id.bt_righthand);
        bt_righthand.setOnClickListener(this);
         rl_pwm_driction = view.findViewById(R.id.rl_pwm_driction);
         ll_seek = view.findViewById(R.id.ll_seek);
         ll_back = view.findViewById(R.id.ll_back);

        ImageView img_pwm_back = view.findViewById(R.id.img_pwm_back);
        img_pwm_back.setOnClickListener(this);

        ControlView cv_vertical_left=view.findViewById(R.id.controlview1);
        ControlView cv_horizontal_left_right=view.findViewById(R.id.controlview2);
        ControlView cv_vertical_right_left=view.findViewById(R.id.controlview3);
        ControlView cv_horizontal_right=view.findViewById(R.id.controlview4);
        cv_vertical_left.setMode(ControlView.Mode.DRAG);
        cv_horizontal_left_right.setMode(ControlView.Mode.DRAG);
        cv_vertical_right_left.setMode(ControlView.Mode.CLICK);
        cv_horizontal_right.setMode(ControlView.Mode.CLICK);


        cv_vertical_left.setControlListener(this);
        cv_horizontal_left_right.setControlListener(this);
        cv_vertical_right_left.setControlListener(this);
        cv_horizontal_right.setControlListener(this);
    }

    /**
     * 关闭dialog
     */
    public void close(){
        if(pwmControlListener!=null){
            pwmControlListener.onPwmDialogClose();
        }
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }


    /**
     * Holds the pwmIndex of the arrow being held: 0 for top or bottom, 1 for left or right, and -1
     * for none. It is read on release to send the resting value to the same index.
     */
    int mi_last_arrow_id = -1;//上一个被点击的箭头控件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: pressing the top arrow shows img_top, sends (0, 1, 132) and records 0;
        // releasing it hides the overlays, sends (0, 1, 89) and resets the record to -1.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //显示被按下的图片
                switch (v.getId()){
                    case R.id.img_arrow_top:
                        img_top.setVisibility(View.VISIBLE);
                        if(pwmControlListener!=null){
                            pwmControlListener.onPwmDrictionChangeListener(0,1,132);
                            mi_last_arrow_id=0;
                        }
                        break;
                    case R.id.img_arrow_left:
                        img_left.setVisibility(View.VISIBLE);
                        if(pwmControlListener!=null){
                            pwmControlListener.onPwmDrictionChangeListener(1,1,45);
                            mi_last_arrow_id=1;
                        }
                        break;
                    case R.id.img_arrow_right:
                        img_right.setVisibility(View.VISIBLE);
                        if(pwmControlListener!=null){
                            pwmControlListener.onPwmDrictionChangeListener(1,1,132);
                            mi_last_arrow_id=1;
                        }
                        break;
                    case R.id.img_arrow_bottom:
                        img_bottom.setVisibility(View.VISIBLE);
                        if(pwmControlListener!=null){
                            pwmControlListener.onPwmDrictionChangeListener(0,1,45);
                            mi_last_arrow_id=0;
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                //恢复圆圈控件的图标
                clearAllOutCircleIndecitor();
                if(pwmControlListener!=null){
                    // The index is recorded only when a listener exists, so this check stops a
                    // release with no recorded press from sending anything.
                    if(mi_last_arrow_id>=0){
                        pwmControlListener.onPwmDrictionChangeListener(mi_last_arrow_id,1,89);
                    }
                    mi_last_arrow_id=-1;
                }


                break;
        }

        //此处一定要返回true
        return true;
    }

    /**
     * Hides all four overlays rather than only the pressed one, so a release always leaves every
     * overlay hidden.
     */
    private void clearAllOutCircleIndecitor() {
        img_top.setVisibility(View.INVISIBLE);
        img_left.setVisibility(View.INVISIBLE);
        img_right.setVisibility(View.INVISIBLE);
        img_bottom.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Tag 1 slides the panels into right-hand positions and tag 2 slides them back to their
        // untranslated left-hand positions. The flag is updated only after the animations start.
        switch (v.getId()){
            case R.id.bt_lefthand:
                if(!isLefthand){
                    changeBtbackground(true);
                    startll_seek(2);
                    startrl_pwm_driction(2);
                    isLefthand=true;
                }
                break;
            case R.id.bt_righthand:
                if(isLefthand){
                    changeBtbackground(false);
                    startll_seek(1);
                    startrl_pwm_driction(1);
                    isLefthand=false;
                }
                break;
            case R.id.img_pwm_back:
                close();
                break;
        }
    }

    /**
     * true marks the left-hand button as selected and the right-hand button as normal; false does
     * the reverse.
     */
    private void changeBtbackground(boolean b) {
        if(b){
            bt_lefthand.setBackgroundResource(R.drawable.pwm_left_slectedbg);
            bt_righthand.setBackgroundResource(R.drawable.pwm_raght_nomal);
        }else{
            bt_lefthand.setBackgroundResource(R.drawable.pwm_left_nomal);
            bt_righthand.setBackgroundResource(R.drawable.pwm_right_selectedbg);
        }

    }


    /**
     * Example for tag 1 with a screen 1920 px wide, ll_seek 600 px and ll_back 100 px: 600 - 1920
     * + 200 = -1120, so the panel slides 1120 px to the left. Tag 2 returns it to 0.
     */
    private void startll_seek(int tag){
        float x = ll_seek.getTranslationX();
        int offsetx=0;
        Log.e(TAG, "startll_seek: "+ll_back.getWidth());
        if(tag==1){//往左移动 变为右手模式
            //屏幕宽度-当前空间的宽度  正好是当前控件到右边框的距离
            //再减去 原本应该减去的 segerbar的宽度 只给状态控件保留剩余部分
            offsetx = this.ll_seek.getWidth()-getScreenWidth()+ll_back.getWidth()*2;
        }else{//往右移动 变为左手模式
            offsetx=0;
        }
        // The animation starts from the current translation, so a click during a running slide
        // continues from where the panel is now.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_seek, "translationX", x,offsetx);
        animator.setDuration(500);
        animator.start();
    }
    /**
     * Example for tag 1 with a screen 1920 px wide, rl_pwm_driction 500 px and ll_back 100 px:
     * 1920 - 500 - 200 = 1220, so the panel slides 1220 px to the right, opposite to ll_seek.
     */
    private void startrl_pwm_driction(int tag){
        float x = rl_pwm_driction.getTranslationX();
        int offsetx=0;
        if(tag==1){//往左移动 变为右手模式
            //屏幕宽度-当前空间的宽度  正好是当前控件到右边框的距离
            //再减去 原本应该减去的 segerbar的宽度 只给状态控件保留剩余部分
            offsetx = getScreenWidth()-this.rl_pwm_driction.getWidth()-ll_back.getWidth()*2;
        }else{//往右移动 变为左手模式
            offsetx=0;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_pwm_driction, "translationX", x,offsetx);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Gives the display width in pixels from the context stored by showRightDialog.
     */
    private int getScreenWidth() {
        return mContxt.getResources().getDisplayMetrics().widthPixels;
    }

    public void setPwmControlListener(PWMControlListener pwmControlListener) {
        this.pwmControlListener = pwmControlListener;
    }
    /**
     * Arrow presses arrive through onPwmDrictionChangeListener, ControlView events through
     * onPwmSwitchListener, and close() calls onPwmDialogClose. Every call in this class passes 1
     * as isIn.
     */
    public interface PWMControlListener{
        void onPwmDrictionChangeListener(int pwmIndex, int isIn, int vPwmValue);
        void onPwmSwitchListener(int pwmIndex, int isIn, int vPwmValue);
        void onPwmDialogClose();
    }

    /**
     * 偏左说明角度超出了中心值
     *
     * @param view
     * @param progress
     */
    @Override
    public void onLeft(View view, int progress) {
        // Maps progress linearly onto 45 plus up to 90, and the cast truncates. Example: progress
        // 0 gives 45, 50 gives 90 and 100 gives 135.
        int angle = (int) (90 * ((double) progress / 100) + 45);
        Log.e(TAG, "onPwmSwitchListener: Override："+angle+"    ____   90"+"    ____   "+progress);
        // On the left side, controlviews 1 to 4 send indexes 3 to 6 in order.
        switch (view.getId()){
            case R.id.controlview1:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(3,1,angle);
                }
                break;
            case R.id.controlview2:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(4,1,angle);
                }
                break;
            case R.id.controlview3:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(5,1,angle);
                }
                break;
            case R.id.controlview4:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(6,1,angle);
                }
                break;
        }
    }

    @Override
    public void onRight(View view, int progress) {
        // Uses 87 instead of 90, so progress 100 gives 132 and progress 50 gives 88, since 43.5 +
        // 45 = 88.5 truncates to 88.
        int angle = (int) (87 * ((double) progress / 100) + 45);
        Log.e(TAG, "onPwmSwitchListener: Override："+angle+"    ____   87"+"    ____   "+progress);
        // On the right side each controlview sends an index one lower than in onLeft, so
        // controlviews 1 to 4 send indexes 2 to 5.
        switch (view.getId()){
            case R.id.controlview1:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(2,1,angle);
                }
                break;
            case R.id.controlview2:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(3,1,angle);
                }
                break;
            case R.id.controlview3:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(4,1,angle);
                }
                break;
            case R.id.controlview4:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(5,1,angle);
                }
                break;
        }
    }

    @Override
    public void onCenter(View view) {
        // The centre value is fixed at 90 and goes to the same indexes that onLeft uses, 3 to 6.
        int angle =90;
        switch (view.getId()){
            case R.id.controlview1:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(3,1,angle);
                }
                break;
            case R.id.controlview2:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(4,1,angle);
                }
                break;
            case R.id.controlview3:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(5,1,angle);
                }
                break;
            case R.id.controlview4:
                if(pwmControlListener!=null){
                    pwmControlListener.onPwmSwitchListener(6,1,angle);
                }
                break;
        }
    }
}
