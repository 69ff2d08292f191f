/*
 * Runs the landscape main screen of a video receiver. It loads the native_socket library, puts a
 * screen-sized TextureView into ll_video, has the shared JniMediaCodecControl build and start a
 * decoder for the configured stream type, and opens a socket to the configured IP and port. The
 * view's Surface reaches the decoder only later, in onSurfaceTextureAvailable. Each button opens a
 * side dialog whose listener callback comes back here and forwards settings to the codec control
 * or to a new worker thread. A polling thread reads wifi info, stores channel and power level
 * through SPutils and posts signal and channel to the Handler, which also updates the resolution
 * label and surface visibility. onDestroy closes the socket and codec, then the recording file,
 * then stops the poller.
 */
package com.belririo.androidjnitsocket;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belririo.androidjnitsocket.bean.AudioAndVedioBean;
import com.belririo.androidjnitsocket.bean.SetWifiChannelThread;
import com.belririo.androidjnitsocket.bean.SetWifiPasswordThread;
import com.belririo.androidjnitsocket.bean.SetWifiPowerThread;
import com.belririo.androidjnitsocket.surface.MySurfaceView;
import com.belririo.androidjnitsocket.utils.DateUtil;
import com.belririo.androidjnitsocket.utils.FileConstant;
import com.belririo.androidjnitsocket.utils.SPutils;
import com.belririo.androidjnitsocket.utils.TcpStreamPlayApi;
import com.belririo.androidjnitsocket.utils.VideoParamsUtil;
import com.belririo.androidjnitsocket.view.ChangePasswordDialog;
import com.belririo.androidjnitsocket.view.ChannelSettingDialog;
import com.belririo.androidjnitsocket.view.DrictionView;
import com.belririo.androidjnitsocket.view.PWMControlDialog;
import com.belririo.androidjnitsocket.view.SettingDialog;
import com.belririo.androidjnitsocket.view.TopStatusDialog;
import com.belririo.androidjnitsocket.view.TransmissionDialog;
import com.belririo.androidjnitsocket.view.VideoAudioChangeDialog;
import com.belririo.androidjnitsocket.view.VideoFormateDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Implements the listener interface of every dialog it opens, plus the codec-control and
 * TextureView callbacks, so each dialog and the decoder report back into this one activity
 * instance.
 */
public class MainActivity extends Activity
        implements
        View.OnClickListener,
        SettingDialog.SetingPopListener,
        ChannelSettingDialog.ChannelSettingListener,
        TransmissionDialog.TransmissionDialogListener,
        ChangePasswordDialog.ChangePasswordDialogListener,
        VideoAudioChangeDialog.VideoAudioChangeDialogListener,
        PWMControlDialog.PWMControlListener ,
        JniMediaCodecControl.JniMediacodecControlListener, TextureView.SurfaceTextureListener,VideoFormateDialog.VideoFormateListener
{

    private static final String TAG = "MainActivity";
    static int m_bHas_run;
    static {
        // Runs once per process when the class is first initialised, so the library is loaded
        // before any instance reaches onCreate.
        System.loadLibrary("native_socket");
        m_bHas_run = 0;
    }

    private MySurfaceView mSurface = null;
    TextureView mTextureView_Surface = null;
    Button init, send, close;
    EditText ip, port, sendEdit;
    TextView readText;
    ImageView img_main_hdmi,img_save_video;
    ImageView  img_main_radio;
    ImageView tv_main_set;
    private ImageView img_main_set,img_capture_pic;
    private FrameLayout ll_video;
    private RelativeLayout rl_action_button;
    private DrictionView mDrictionView;
    /**
     * Read once, when the field initialiser runs. onCreate uses it to build the decoder and writes
     * it back to VideoParamsUtil, and this class does not read the stored type into it again.
     */
    private int mTcpStreamType = VideoParamsUtil.instance().getVideoType();//101--h264数据  其他--h265数据
    private byte[] currentFrame;
    private int frameCount;

    /**
     * Shared instance taken from GApp in onCreate. Several methods check it for null before using
     * it.
     */
    JniMediaCodecControl jnimediaCodecControl = null;
    GApp gApp = null;

    ImageView main_signal;
    TextView main_resolution_ratio;
    private SettingDialog settingDialog;
    private TopStatusDialog mTopDialog;
    TextView main_channel;
    private boolean isRecoding = false;//是否正在录制
    private RelativeLayout rl_status;
    /**
     * True while the status bar and action buttons are shown. Taps on ll_video toggle it, and
     * takePhoto clears it.
     */
    private boolean isStatulayoutShowing = false;

    /**
     * The dialog references are set when a dialog is opened and cleared by that dialog's close
     * callback. The polling thread reads transmissionDialog and channelSettingDialog to decide
     * whether to refresh them.
     */
    VideoAudioChangeDialog videoAudioChangeDialog = null;
    VideoFormateDialog videoFormateDialog = null;
    SurfaceHolder mCurrentHolder = null;
    TransmissionDialog transmissionDialog=null;
    PWMControlDialog pwmControlDialog=null;


    ChannelSettingDialog channelSettingDialog=null;
    ChangePasswordDialog changePasswordDialog = null;


    /**
     * Both are copied from VideoParamsUtil at construction. The port string is parsed with
     * Integer.valueOf in onCreate, so a non-numeric value throws NumberFormatException there and
     * ends onCreate early.
     */
    String mstr_ip = VideoParamsUtil.instance().TCP_IP;
    String mstr_port = VideoParamsUtil.instance().TCP_PORT;

    /**
     * Each settings callback replaces the matching reference with a freshly started thread. A
     * thread started earlier is not waited for.
     */
    Thread set_wifi_channel_Thread = null;
    Thread set_wifi_power_Thread = null;
    Thread set_wifi_password_Thread = null;


    public enum Location {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * getPermission requests all three together whenever any one of them is missing.
     */
    private String[] requestPermissions = new String[]{

            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation lock and layout come first because every findViewById below needs the
        // inflated activity_main views.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);

        // The request is asynchronous, so onCreate carries on at once whether or not the user
        // grants anything.
        getPermission();


        ll_video=findViewById(R.id.ll_video);
        main_signal=findViewById(R.id.main_signal);
        main_resolution_ratio =findViewById(R.id.main_resolution_ratio);
        main_channel =findViewById(R.id.main_channel);



        // The TextureView is built in code and gets its listener before it is attached to
        // ll_video. Its SurfaceTexture callbacks then fire after attachment and supply the
        // decoder's output Surface.
        mTextureView_Surface = new TextureView(this);
        mTextureView_Surface.setSurfaceTextureListener(this);
        gApp = (GApp)getApplication();
        jnimediaCodecControl = GApp.get_jniMediaCodecControl();
        // Registering this activity routes codec callbacks, such as format and logo visibility, to
        // onCodeBoardVideoFormateListener and onInfoShowLogoListener.
        jnimediaCodecControl.setJniMediacodecControlListener(this);


        // The decoder is created and started before any Surface exists. The Surface is handed over
        // separately once the texture becomes available.
        jnimediaCodecControl.create_VideoMediaCodec(mTcpStreamType,this);
            jnimediaCodecControl.begin_mediacodec_work();
            /**
             * 设置根据屏幕分辨率来适配视频大小
             */
            VideoParamsUtil.instance().setVideoType(mTcpStreamType);
            // The full display size in pixels becomes the view size, so the video is stretched to
            // the screen whatever the stream resolution. The same values are stored in
            // VideoParamsUtil.
            VideoParamsUtil.instance().width=getScreenWidth();
            VideoParamsUtil.instance().height=getScreenHeight();
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(VideoParamsUtil.instance().width,VideoParamsUtil.instance().height);
            mTextureView_Surface.setLayoutParams(layoutParams);


            ll_video.addView(mTextureView_Surface);
            ll_video.setOnClickListener(this);
           // The socket is opened only after the decoder and the view are set up.
           jnimediaCodecControl.native_initSocket(mstr_ip, Integer.valueOf(mstr_port));
            Log.e("MainActivity", "on mSurfaceHolder.addCallback-------------------------------------------");



       img_main_radio = findViewById(R.id.img_main_radio);
        img_main_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        img_main_hdmi = findViewById(R.id.tv_main_hdmi);
        img_main_hdmi.setOnClickListener(this);


        img_main_set= findViewById(R.id.img_main_set);
        img_main_set.setOnClickListener(this);

        mDrictionView=findViewById(R.id.mDrictionView);
        mDrictionView.setOnClickListener(this);

        rl_status=findViewById(R.id.rl_status);
        rl_action_button=findViewById(R.id.rl_action_button);
        // The poller starts last, after every view its Handler messages touch has been bound.
        init_get_signal_power();

    }

    public  GApp get_gapp()
    {
        return gApp;
    }

    /**
     * Returns at once when everything is granted. Otherwise it asks for the whole array, including
     * permissions that are already granted.
     */
    private void getPermission() {
        boolean isPermissionOk = checkPermissionAllGranted(requestPermissions);
        if (isPermissionOk) return;
        ActivityCompat.requestPermissions(this, requestPermissions, MY_PERMISSION_REQUEST_CODE);
    }

    /**
     * Stops at the first permission that is not granted and returns false. An empty array returns
     * true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            int checkResult = ContextCompat.checkSelfPermission(MainActivity.this, permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkPermissionAllGranted: -------->permission权限没有获取成功：" + permission);
                return false;
            } else {
                Log.d(TAG, "checkPermissionAllGranted: -------->permission权限获取成功：" + permission);
            }
        }

        return true;
    }



    /**
     * Passing true shows the settings, direction and HDMI buttons, and false hides them. INVISIBLE
     * keeps their layout space, so nothing shifts. Openers pass false and dialog callbacks pass
     * true.
     */
    public void showMainActionView(boolean b){
        img_main_set.setVisibility(!b?View.INVISIBLE:View.VISIBLE);
        mDrictionView.setVisibility(!b?View.INVISIBLE:View.VISIBLE);
        img_main_hdmi.setVisibility(b?View.VISIBLE:View.INVISIBLE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            // A new SettingDialog is built on each tap, and the buttons are hidden until a
            // callback restores them.
            case R.id.img_main_set:
                initPopWindow();
                showMainActionView(false);

                break;
            case R.id.ll_video:
                // Taps on the video area toggle the status bar and the action buttons together.
                // bringToFront raises the button layer inside its parent each time it is shown,
                // and clearing the state-list animators removes any elevation animation.
                if (isStatulayoutShowing==false){
                    Log.e(TAG,"case R.id.ll_video1  --- ");
                    rl_status.setVisibility(View.VISIBLE);
                    rl_status.setStateListAnimator(null);
                    isStatulayoutShowing=true;

                    rl_action_button.setVisibility(View.VISIBLE);
                    rl_action_button.setStateListAnimator(null);
                    rl_action_button.bringToFront();
                }else{
                    Log.e(TAG,"case R.id.ll_video2  --- ");
                    rl_status.setVisibility(View.INVISIBLE);
                    isStatulayoutShowing=false;


                    rl_action_button.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.mDrictionView:
                // A new dialog is built per tap. Its listener is set after showRightDialog, so PWM
                // callbacks reach this activity only once the dialog is showing.
                pwmControlDialog=new PWMControlDialog();
                pwmControlDialog.showRightDialog(this);
                pwmControlDialog.setPwmControlListener(this);
                showMainActionView(false);
                break;





            case R.id.tv_main_hdmi:
                // This runs synchronously on the UI thread before the dialog opens. It stores the
                // fetched parameters through GApp.set_audioAndVedioBean, and its return code is
                // ignored, so the dialog opens even if the fetch fails.
                doConnect_device_for_para_jiemaban_88();//获取解码板视频输出覆层 帧率  分辨率 等信息。
                videoAudioChangeDialog = new VideoAudioChangeDialog();
                videoAudioChangeDialog.showRightDialog(this);
                videoAudioChangeDialog.setVideoAudioChangeDialogListener(this);
                showMainActionView(false);
                break;

            default:
                break;
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlph(boolean b){
        // Both branches also OR in FLAG_KEEP_SCREEN_ON, so any call keeps the screen on from then
        // on. Only the alpha differs: 0.6 dims the window and 1 restores it.
        Window window= getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.flags|=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;//保持屏幕常亮
        if (b){
            layoutParams.alpha=0.6f;//半透明
        }else{
            layoutParams.alpha=1f;
        }
        window.setAttributes(layoutParams);


    }

    private void initPopWindow() {
        // A new SettingDialog is built each time. Its choices come back through
        // OnSettingPopListener.
        settingDialog = new SettingDialog();
        settingDialog.setSetingPopListener(this);
        settingDialog.showRightDialog(this);
    }

    @Override
    public void OnSettingPopListener(int position) {
        // Positions 0 to 3 close the settings dialog and open the video-format, channel,
        // transmission-power or password dialog. Any other position leaves the settings dialog
        // open and does nothing.
        switch (position) {
            case 0:
                settingDialog.close();
                videoFormateDialog = new VideoFormateDialog();
                videoFormateDialog.showRightDialog(this);
                videoFormateDialog.setVideoFormateListener(this);
                break;

            case 1:
                settingDialog.close();
                channelSettingDialog = new ChannelSettingDialog();
                channelSettingDialog.showRightDialog(this);
                channelSettingDialog.setChannelSettingListener(this);
                break;


            case 2:
                settingDialog.close();
                 transmissionDialog = new TransmissionDialog();
                transmissionDialog.showRightDialog(this);
                transmissionDialog.setTransmissionDialogListener(this);
                break;

            case 3:
                settingDialog.close();
                changePasswordDialog = new ChangePasswordDialog();
                changePasswordDialog.showRightDialog(this);
                changePasswordDialog.setChangePasswordDialogListener(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDissListener() {
        // Called when a dialog is dismissed. It brings back the main buttons hidden when the
        // dialog opened.
        showMainActionView(true);
    }

    @Override
    public void onVideoFormateListener(int choice) {
        showMainActionView(true);

        // The dialog value and the value sent to the board differ. CHIOSE_NOMAL sends 0 and records
        // codec 0, and CHIOSE_HIGHT sends 1 and records codec 1. Other values do nothing.
        switch (choice) {
            case VideoFormateDialog.CHIOSE_NOMAL:
                // A new thread is started per choice, so the native call stays off the UI thread.
                // The codec is recorded in GApp.mVideoBean only after sink_SetVideoEncPara
                // returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        jnimediaCodecControl.sink_SetVideoEncPara(0);
                        GApp.mVideoBean.setCODEC( 0);
                    }
                }).start();

                break;

            case VideoFormateDialog.CHIOSE_HIGHT:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        jnimediaCodecControl.sink_SetVideoEncPara(1);
                        GApp.mVideoBean.setCODEC( 1);
                    }
                }).start();
                break;

            default:
                break;
        }

    }

    @Override
    public void onVideoFormateDialogCloseListener() {
        // Clearing the reference makes onCodeBoardVideoFormateListener stop broadcasting format
        // updates.
        videoFormateDialog  = null;
    }



    /**
     * 设置信道
     * @param nChannelType
     */
    @Override
    public void onChannelSettingListener(String nChannelType) {
        // The channel string is passed through unchanged, together with this activity and the app
        // object. Each call starts a separate thread.
        set_wifi_channel_Thread = new SetWifiChannelThread(nChannelType, this, gApp);
        set_wifi_channel_Thread.start();

    }

    @Override
    public void onChannelSettingClose() {
        // Once this is null, the polling thread no longer calls set_channel_display.
        channelSettingDialog=null;
    }



    public void get_wifi_info() {

        // Fields are split on commas. Index 1 is parsed as power with 100 as the default, and
        // index 2 is the channel. A reply of "0.0" has no fields and stores nothing.
        String  str  =gApp.get_wifi_signal_info(GApp.Wifi_get_info_type.ALL);
        // The reply is split before the "0.0" check. Only after that check are indexes 1 and 2
        // read.
        String str_list[] = str.split(",");
        if(str.equals("0.0"))
        {
            Log.e("get_wifi_info()",  str);
            return;
        }
        int power_level = 100;
        try {
             power_level = Integer.parseInt(str_list[1].trim());
        } catch (Exception e) {}

        String channel_name = "auto";
        // Maps 5 GHz channel numbers to menu slots: 36, 40, 44 and 48 become 1 to 4, and 149, 153,
        // 157, 161 and 165 become 5 to 9. For example "157" gives "7". "Auto" and any unlisted
        // value leave "auto". The polling task uses the same table.
        if (str_list[2].trim().equals("36")) {
            channel_name = "1";
        } else if (str_list[2].trim().equals("40")) {
            channel_name = "2";
        } else if (str_list[2].trim().equals("44")) {
            channel_name = "3";
        } else if (str_list[2].trim().equals("48")) {
            channel_name = "4";
        } else if (str_list[2].trim().equals("149")) {
            channel_name = "5";
        } else if (str_list[2].trim().equals("153")) {

            channel_name = "6";
        } else if (str_list[2].trim().equals("157")) {
            channel_name = "7";
        } else if (str_list[2].trim().equals("161")) {
            channel_name = "8";
        } else if (str_list[2].trim().equals("165")) {
            channel_name = "9";
        }else if(str_list[2].trim().equals("Auto")) {
            channel_name = "auto";
        }
        // Stored under the key "channel_name", the same key the polling task writes on every
        // successful round.
        SPutils.setParam(this, "channel_name", channel_name);

    }


    /**
     * 设置wifi发射功率
     * @param power
     */
    @Override
    public void onTransmissionDialogListener(int power) {

        // The raw power value from the dialog is handed to the thread with this activity and the
        // app object. Each call starts a new thread.
        set_wifi_power_Thread = new SetWifiPowerThread(power,MainActivity.this,gApp);
                set_wifi_power_Thread.start();

    }

    @Override
    public void onTransmissionDialogClose() {
        // Once this is null, the polling thread stops calling setRadioBtnChecked.
        transmissionDialog =null;
    }



    /**
     * 修改wifi的密码
     * @param nNewPswStr
     */
    @Override
    public void onChangePasswordDialogListener(String nNewPswStr) {
        // The new password string goes to its own thread. Nothing here waits for that thread or
        // checks its result.
        set_wifi_password_Thread = new SetWifiPasswordThread(nNewPswStr,MainActivity.this,gApp);
        set_wifi_password_Thread.start();

    }

    @Override
    public void onChangePasswordDialogClose() {
        changePasswordDialog = null;
    }



    /**
     * 设置视频参数
     */
    @Override
    public void onVideoArgusChangeListener(int nResloutType,int nFpsType,int nDisplayRatio,int nAudioVideoType) {
        showMainActionView(true);

        Log.e(TAG,"onVideoArgusChangeListener:channel="+nResloutType+" fpd="+nFpsType
                +" videosize="+nDisplayRatio+" autotype="+nAudioVideoType);
        // A new bean is filled and sent on the UI thread. Only these four ids are set on it before
        // native_setDecodeDisplayInfo receives it.
        AudioAndVedioBean b = new AudioAndVedioBean();
        b.setnDisplayId(nResloutType);//覆层参数
        b.setFpsID(nFpsType);//帧率参数
        b.setNresId(nDisplayRatio);//分辨率参数
        b.setnAudioId(nAudioVideoType);//音频参数
        jnimediaCodecControl.native_setDecodeDisplayInfo(b);
    }

    @Override
    public void onAudioArgusChangeListener(int nAudioType) {
        // Only restores the main buttons. No audio setting is sent from here.
        showMainActionView(true);
    }


    @Override
    public void onVideoAudioDialogCloseListener() {
        showMainActionView(true);
        videoAudioChangeDialog  = null;

    }

    //PWM设置
    @Override
    public void onPwmDrictionChangeListener(int pwmIndex, int isIn, int vPwmValue) {

        // Forwards pwmIndex, isIn and vPwmValue unchanged to the native actuator call, then logs
        // them.
        jnimediaCodecControl.native_sink_SetActuator(pwmIndex, isIn,vPwmValue);
        Log.e(TAG,"onPwmSwitchListener: "+pwmIndex+"    ____   "+isIn+"    ____   "+vPwmValue);
    }

    @Override
    public void onPwmSwitchListener(int pwmIndex,int isIn,int vPwmValue) {
        // With no codec control, a toast asks the user to connect the device first, and nothing is
        // sent.
        if (jnimediaCodecControl==null){

            Toast.makeText(this,"请先连接设备",Toast.LENGTH_LONG).show();

        }else{
            jnimediaCodecControl.native_sink_SetActuator(pwmIndex, isIn,vPwmValue);

        }
        Log.e(TAG,"onPwmSwitchListener: "+pwmIndex+"    ____   "+isIn+"    ____   "+vPwmValue);
    }

    @Override
    public void onPwmDialogClose() {
        // Clears the dialog reference and brings back the main buttons.
        pwmControlDialog  = null;
        showMainActionView(true);
    }


    private int getScreenWidth() {
        // Display metrics follow the current orientation, so in landscape the width is the longer
        // side.
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Forwards the buffer index, length, timestamp and flag to the codec control. Exceptions are
     * logged and swallowed, and 0 is returned whether or not forwarding succeeded.
     */
    public int  Ondata_h264(int inBuffer, int length,long timeUs, int flag) {

        Log.d(TAG, "Java ondata is called. use buffer " + inBuffer + " " + length + "bytes");
        try {

            jnimediaCodecControl.Ondata_h264(inBuffer, length, timeUs,flag);

        } catch (Exception e) {
            Log.e(TAG, "onData got exception0 , but ignor " + e.toString());
        }
        return 0;


    }


    public void setVideoRecevieData(byte[] recevieData, int read, int size){

        //首字节为 -1 的数据不写入
        if(recevieData[0] == -1){
            return;
        }
        writeFile(recevieData);

    }


    //设置接收socket数据
    public void setParamRecevieData(byte[] bytesOfReceiveData) {
        Log.d("native_socket", "setRecevieData");
        // Each byte is cast straight to char, with sign extension. For example 0x41 becomes 'A',
        // while a negative byte such as 0xC3 becomes U+FFC3, so multi-byte text does not decode.
        char[] character = new char[bytesOfReceiveData.length];
        for (int i = 0; i < bytesOfReceiveData.length; i++) {
            character[i] = (char) bytesOfReceiveData[i];
        }
        Log.d("native_socket", String.valueOf(character));
        // Posted as message 11 so that any TextView update happens on the Handler's thread.
        Message message = new Message();
        message.what = 11;
        Bundle bundle = new Bundle();
        bundle.putString("data", String.valueOf(character));
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so handleMessage
     * runs on that thread's looper. Codes: 33 resolution label, 11 socket text, 22 signal and
     * channel, 99 surface visibility. Any other code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 33:
                    int data_res_width = msg.getData().getInt("data_res_width");
                    Log.e(TAG,"handleMessage----------------data_res_width--------------------------"+data_res_width);
                    // Only a width of exactly 1920 shows "HD". Any other width, such as 3840 or
                    // 1280, shows "4K".
                    if (data_res_width == 1920){
                        main_resolution_ratio.setText("HD");
                    }else{
                        main_resolution_ratio.setText("4K");
                    }

                    break;
                case 11:
                    // no view of the main screen shows the socket text
                    if (readText != null)
                        readText.setText(msg.getData().getString("data"));
                    break;
                case 22:
                    int data_signal = msg.getData().getInt("data_signal");
                    String data_channel = msg.getData().getString("data_channel");
                    main_channel.setText("CH " + data_channel);
                    // The percentage is shown in five bands of 20. For example 50 gives signal3,
                    // and the 0 posted for a "0.0" reply gives signal1.
                    if (data_signal < 20) {
                        main_signal.setImageResource(R.mipmap.signal1);
                    } else if (data_signal >= 20 && data_signal < 40) {
                        main_signal.setImageResource(R.mipmap.signal2);
                    } else if (data_signal >= 40 && data_signal < 60) {
                        main_signal.setImageResource(R.mipmap.signal3);
                    } else if (data_signal >= 60 && data_signal < 80) {
                        main_signal.setImageResource(R.mipmap.signal4);
                    } else if (data_signal >= 80) {
                        main_signal.setImageResource(R.mipmap.signal5);
                    }
                    break;

                case 99:
                    int visibility = msg.getData().getInt("data");
                    set_Surface_visibility(visibility);
                    break;

            }
        }
    };


    //写入文件
    private FileOutputStream outputStream = null;
    /**
     * The save flag is checked on every packet. When it turns off, the file is closed. When it
     * turns on again, the first packet opens a new timestamped file. A write error is printed and
     * that packet is lost, but the stream stays open.
     */
    private void writeFile(byte[] recevieData) {
        if (VideoParamsUtil.instance().isNeedSaveVideo()) {
            if (outputStream == null) {
                openOutVideoFile();
            }

            try {
                if (outputStream != null) {
                    outputStream.write(recevieData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            closeOutStream();
        }
    }
    private void openOutVideoFile() {
        Log.d("SSQQLL", "openOutVideoFile");
        String currentTime = DateUtil.getCurrentTime();
        File videoFile;
        // DECODE_H264 records raw H.264, and any other type records H.265. The type comes from
        // VideoParamsUtil, not from mTcpStreamType directly.
        if (VideoParamsUtil.instance().getVideoType() == TcpStreamPlayApi.DECODE_H264) {
            videoFile = new File(Environment.getExternalStorageDirectory() + "/video_" + currentTime + ".h264");
        } else {
            videoFile = new File(Environment.getExternalStorageDirectory() + "/video_" + currentTime + ".h265");
        }
        // FileOutputStream creates or truncates the file anyway, so a createNewFile failure only
        // prints a trace.
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // If opening fails, outputStream stays null, and writeFile tries to open a new file
            // again on the next packet.
            outputStream = new FileOutputStream(videoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputStream = null;
        }
    }

    /**
     * Safe to call repeatedly: a null stream returns at once. Flush and close are tried
     * separately, so a failed flush still closes the file. Nulling the field makes the next save
     * open a new file.
     */
    private void closeOutStream() {
        if (outputStream == null) {
            return;
        }
        Log.d("SSQQLL", "closeOutStream");
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
    }



    /**
     * Return codes: 0 on success, -1 when the display parameters report failure, -2 when the
     * encoder parameters fail, and -3 on any exception, including a null bean. On -1 the bean is
     * stored with connect_status 0. On -2 it is not stored at all.
     */
    public int doConnect_device_for_para_jiemaban_88() {

        int nRet = 0;
        Log.d("doConnect()", "sonThread: ${Thread.currentThread().id}");


        try {
            AudioAndVedioBean audioAndVedioBean = jnimediaCodecControl.native_GetDisplayPara();

            Log.d("doConnect()", "runnable $audioAndVedioBean");
            audioAndVedioBean.setConnect_status(1);

            if (!audioAndVedioBean.isSuccessed) {

                audioAndVedioBean.connect_status = 0;
                GApp.set_audioAndVedioBean(audioAndVedioBean);
                nRet = -1;
                Log.d("doConnect()", "get para fail !");
                return -1;
            }


            int fpsId = 0;
            // The encoder frame rate is queried only for a single-channel board. Exactly 60 fps
            // gives fpsId 1, and anything else, such as 30 or 59, gives 0. Boards with more
            // channels always get 0.
            if (audioAndVedioBean.nChnNum == 1) {
                VideoEncInfo videoEncInfo = jnimediaCodecControl.native_GetVideoEncPara();
                Log.e("doConnect()", "if (audioAndVedioBean.nChnNum == 1)");
                if (!videoEncInfo.isSuccessed) {
                    nRet = -2;
                    return nRet;
                }

                if (videoEncInfo.nFramerate == 60){
                    fpsId = 1;
                }
                else{
                    fpsId = 0;
                }
            }
            else {
                Log.e("doConnect()", "if (audioAndVedioBean.nChnNum == 1)  else");
                fpsId = 0;
            }

            audioAndVedioBean.setFpsID(fpsId);
            GApp.set_audioAndVedioBean(audioAndVedioBean);

            return nRet;
        } catch (Exception e) {
            nRet = -3;
            return nRet;
        }

    }

    public int get_para_jiemaban_88() {

        int nRet = 0;

        // Makes up to four attempts back to back, with no delay, and stops at the first
        // non-negative code. If all four fail, it shows a toast and returns -1.
        for (int i = 0; i < 4; i++) {
            nRet  = doConnect_device_for_para_jiemaban_88();
            if (nRet >=0 )
            {
                break;
            }
            else
            {
                continue;
            }
        }
        if (nRet < 0)
        {
            Toast.makeText(this, "获取解码板设备参数失败", Toast.LENGTH_LONG).show();
            return -1;
        }
        else
        {
            return 0;
        }

    }



    /**
     * Changes only the window alpha. Unlike setWindowAlph, it adds no keep-screen-on flag.
     */
    public  void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp =getWindow().getAttributes();
        lp.alpha=bgAlpha;

        getWindow().setAttributes(lp);
    }

    private void takePhoto() {
        Log.e("takePhoto() ","1");
        // The status bar and action buttons are hidden before capture is requested. The capture
        // itself happens in onActivityResult once the user grants screen recording for
        // EVENT_SCREENSHOT.
        rl_status.setVisibility(View.INVISIBLE);
        isStatulayoutShowing=false;
        rl_action_button.setVisibility(View.INVISIBLE);

        mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), EVENT_SCREENSHOT);

    }




    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG,"onStop------------");
    }
    @Override
    public void onCodeBoardVideoFormateListener(int format_type, int nReswidth) {
       Log.e(TAG,"onCodeBoardVideoFormateListener------------");
        // The format broadcast is sent only while the video-format dialog is open. It is aimed at
        // an explicit component and requires the receiver to hold the named permission.
        if (videoFormateDialog!=null){
            Log.e(TAG,"if(videoFormateDialog != null)------------"+format_type);
            Intent intent = new Intent("com.belririo.androidjnitsocket.videoformat");
            intent.putExtra("format_type", format_type);
            intent.setComponent(new ComponentName("com.belririo.androidjnitsocket", "com.belririo.androidjnitsocket.view.VideoFormateDialog"));
            sendBroadcast(intent, "com.belririo.androidjnitsocket.RECV_MYBC");
        }
        // The width is always posted as message 33, so the HD/4K label is updated on the Handler's
        // thread, whether or not the dialog is open.
        Message message = new Message();
        message.what = 33;
        Bundle bundle = new Bundle();
        bundle.putInt("data_res_width",nReswidth);
        message.setData(bundle);
        handler.sendMessage(message);
    }






    @Override
    public void onInfoShowLogoListener( int visibility) {
        try {
            // visibility goes straight to View.setVisibility, so it must be VISIBLE, INVISIBLE or
            // GONE.
            Message message = new Message();
            // Posted as message 99, so set_Surface_visibility runs on the Handler's thread. Any
            // exception here is ignored.
            message.what = 99;
            Bundle bundle = new Bundle();
            bundle.putInt("data",visibility);
            message.setData(bundle);
            handler.sendMessage(message);}catch (Exception e){}
    }


    @Override
    public void onDestroy() {
        // The socket is closed before the decoder is stopped. The recording file is closed next.
        if (jnimediaCodecControl != null) {
            jnimediaCodecControl.native_closeSocket();
            jnimediaCodecControl.stop_clear_mediacodec();
        }
        closeOutStream();
        // This joins the polling thread on the UI thread. It waits until the loop next sees the
        // cleared flag, which can mean sitting out a 1 s or 1.5 s sleep plus a wifi query.
        unInit_get_signal_power();
        super.onDestroy();


        Log.e(TAG,"onDestroy------------");

    }




    /**
     * Does nothing without a codec control. Both listed exceptions are printed and swallowed.
     */
    public void stop_mediacodec() {


        if (jnimediaCodecControl != null) {
            try {
                jnimediaCodecControl.stop_mediacodec();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public void resume_mediacodec() {
        if (jnimediaCodecControl != null) {
            try {
                Log.e(TAG,"resume_mediacodec() ");

                // The codec is restarted with three calls in this order: resume_mediacodec,
                // start_mediacode, begin_mediacodec_work. Only IllegalStateException is caught.
                jnimediaCodecControl.resume_mediacodec();
                jnimediaCodecControl.start_mediacode();
                jnimediaCodecControl.begin_mediacodec_work();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }




    public void goToDesktop(){
        // Opens the home screen without finishing this activity, so the socket, the decoder and
        // the polling thread keep running in the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onPause() {
        // Pause and resume only log. Decoding and polling continue while the activity is in the
        // background.
        super.onPause();

        Log.e(TAG,"onPause------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume------------");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * This is a request code for startActivityForResult. It only happens to share the value 22
     * with the Handler's signal message code.
     */
    public static final int EVENT_SCREENSHOT = 22;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private Image image;
    private  SurfaceHolder mSurfaceHolder;
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Only a granted screenshot request is handled. Any other result, including a cancel, is
        // ignored without calling super.
        if (requestCode == EVENT_SCREENSHOT && resultCode == RESULT_OK){
            super.onActivityResult(requestCode, resultCode, intent);
            Log.e(TAG, "captureScreen...");
            //图片显示定义宽高
            DisplayMetrics displayMetrics = new DisplayMetrics();
            //取系统服务中的 window 实例
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            //获取window 的默认显示
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            int windowWidth = displayMetrics.widthPixels;
            int windowHeight = displayMetrics.heightPixels;
            Log.e(TAG, "displayMetrics width="+windowWidth+", height="+windowHeight);

            // The reader matches the display size in RGBA_8888 and holds at most two images. The
            // auto-mirror virtual display then renders the screen into the reader's surface.
            ImageReader mImageReader = ImageReader.newInstance(windowWidth, windowHeight, PixelFormat.RGBA_8888, 2);
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
            VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    windowWidth, windowHeight, displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);

            // 注意，要获取当前屏幕显示，应在Virtual Display 创建后 再延迟一段时间(100ms左右)再读取 acquireLatestImage()，否则返回为 null
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        image = mImageReader.acquireLatestImage();
                        if (image != null) {
                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer bb = planes[0].getBuffer();
                            int width=image.getWidth();
                            int height=image.getHeight();
                            Log.e(TAG, "image width="+width+", height="+height);
                            int pixelStride = planes[0].getPixelStride();//每个像素的间距
                            int rowStride = planes[0].getRowStride();//总宽度
                            // Rows can be wider than the image. For example, with width 1080,
                            // pixelStride 4 and rowStride 4352, the padding is 4352 - 4320 = 32
                            // bytes, or 8 pixels, so the bitmap is 1088 wide and takes the buffer
                            // as it is.
                            int rowPadding = rowStride - pixelStride * width;
                            //这里创立一个空的bitmap
                            Bitmap mBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            mBitmap.copyPixelsFromBuffer(bb);
                            // Scaling to the same width and height yields a bitmap of identical
                            // size, padding columns included.
                            Bitmap bitmap = Bitmap.createScaledBitmap(
                                    mBitmap,mBitmap.getWidth(),mBitmap.getHeight(),false);
                            if(bitmap!=null){

                                Log.e(TAG,  "photo success!");
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                //参数如果为100那么就不压缩
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                byte[] datas = baos.toByteArray();
                                ByteArrayInputStream isBm = new ByteArrayInputStream(datas);
                                String filename="photo_"+System.currentTimeMillis()+".jpeg";
                                // The file goes in a Camera folder under FileConstant.mp4FilePath,
                                // with a millisecond timestamp in its name. The mkdirs result is
                                // not checked, so a failure shows up when the file is opened.
                                File f = new File(FileConstant.mp4FilePath + "Camera" + File.separator);
                                Log.e("TAG", "if (shouldTakePic)2:" + f);
                                f.mkdirs();
                                f = new File(f, filename);
                                try (FileOutputStream fos = new FileOutputStream(f)) { //创建文件
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    while ((len = isBm.read(buffer)) > 0) {
                                        //将Buffer中的数据写到outputStream对象中
                                        fos.write(buffer, 0, len);
                                    }
                                    isBm.close();

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        Log.e(TAG,  "photo error："+e.toString());
                    } finally {
                        // Runs whether capture succeeded, found no image or threw. It releases the
                        // image, the reader, the virtual display and the projection, so each
                        // screenshot needs a new grant.
                        if (image != null) {
                            image.close();
                        }
                        if (mImageReader != null) {
                            mImageReader.close();
                        }

                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }
                        mImageReader.setOnImageAvailableListener(null, null);

                        mediaProjection.stop();
                    }
                }
            }, 100);
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so the activity is not finished. The home screen is
        // shown instead, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    //退出监听事件
    long exitTime = 0;
    public void exit() {
        goToDesktop();
    }

    /**
     * Kills every listed process whose pid differs from its own, then its own process.
     * System.exit(0) follows as the last step.
     */
    public void killAppProcess() {
        ActivityManager mActivityManager = (ActivityManager)
                this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList =
                mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : mList) {
            if (runningAppProcess.pid != (Process.myPid())) {
                Process.killProcess(runningAppProcess.pid);
            }
        }
        // 杀死该应用进程
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public void set_Surface_visibility(int visibility) {
        try {
            // Any exception from setVisibility is swallowed. The value comes from
            // onInfoShowLogoListener by way of message 99.
            mTextureView_Surface.setVisibility(visibility);
            Log.e("MainActivity", "set_Surface_visibility(int inval)------------");
        }
        catch (Exception e){}
    }
    Thread get_signal_power_Thread = null;
    /**
     * The polling loop's run flag. It is set before the thread starts and cleared by
     * unInit_get_signal_power to end the loop.
     */
    boolean isInitilized_telnet = false;
    private void init_get_signal_power() {
        isInitilized_telnet = true;
        get_signal_power_Thread = new Thread(get_signal_power_Task);
        get_signal_power_Thread.start();
    }

    boolean mb_has_get_wifi_info = false;
    /**
     * Acts only if the poller was started. It clears the flag, waits for the thread to finish, and
     * only then calls exit_get_wifi_signal_power, so the thread is no longer querying at that
     * point.
     */
    private void unInit_get_signal_power() {
        try {
            if (isInitilized_telnet)//说明线程已运行
            {
                isInitilized_telnet = false;
                try {
                    if (get_signal_power_Thread != null)
                        get_signal_power_Thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gApp.exit_get_wifi_signal_power();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private final Runnable get_signal_power_Task = new Runnable() {
        @Override
        public void run() {
            try {
                // 上一次的信道与发射功率等级在解析失败时沿用
                String channel_name = "auto";
                // These persist across rounds, so a failed parse or an unknown channel keeps the
                // previous value. The first round starts from CHIOSE_HIGHT and "auto".
                int power_level = TransmissionDialog.CHIOSE_HIGHT;

                while (true) {   //不断接收
                    if (!isInitilized_telnet) {

                        Log.e("get_signal_power_Task", "The receive thread has exited.");
                        break;
                    } else {
                        try {
                            // Each round asks for all info in one comma-separated reply. Index 1
                            // is the raw power, index 2 the channel number and index 3 the signal
                            // in dBm.
                            String str = gApp.get_wifi_signal_info(GApp.Wifi_get_info_type.ALL);
                            String[] str_list = str.split(",");
                            // A reply of "0.0" means no link data. This posts signal 0 with the
                            // last channel, stores level Max, and tries again after 1 s.
                            if (str.equals("0.0")) {
                                // On a "0.0" reply, the power level Max is stored, and the last
                                // known channel is posted with zero signal.
                                SPutils.setParam(MainActivity.this,"transmission_name",TransmissionDialog.CHIOSE_HIGHT);
                                Message message = new Message();
                                message.what = 22;
                                Bundle bundle = new Bundle();

                                bundle.putInt("data_signal", 0);
                                bundle.putString("data_channel", channel_name);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                Thread.sleep(1000L);

                                continue;

                            }

                            try {
                                power_level = Integer.parseInt(str_list[1].trim());
                                // Maps the raw power value to a TransmissionDialog level. Up to 23
                                // gives Min, 24 to 27 gives Nomal, and above 27 gives Max; for
                                // example 25 gives Nomal. After a failed parse the previous level
                                // is kept.
                                if (power_level <=23) {
                                    power_level = TransmissionDialog.CHIOSE_MIN;

                                } else if (power_level <=27 && power_level>23) {
                                    power_level = TransmissionDialog.CHIOSE_NOMAL;

                                } else if (power_level >27){
                                    power_level = TransmissionDialog.CHIOSE_HIGHT;
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Same channel table as get_wifi_info. An unknown value keeps the
                                // last channel instead of resetting it to "auto".
                                if (str_list[2].trim().equals("36")) {
                                    channel_name = "1";
                                } else if (str_list[2].trim().equals("40")) {
                                    channel_name = "2";
                                } else if (str_list[2].trim().equals("44")) {
                                    channel_name = "3";
                                } else if (str_list[2].trim().equals("48")) {
                                    channel_name = "4";
                                } else if (str_list[2].trim().equals("149")) {
                                    channel_name = "5";
                                } else if (str_list[2].trim().equals("153")) {

                                    channel_name = "6";
                                } else if (str_list[2].trim().equals("157")) {
                                    channel_name = "7";
                                } else if (str_list[2].trim().equals("161")) {
                                    channel_name = "8";
                                } else if (str_list[2].trim().equals("165")) {
                                    channel_name = "9";
                                } else if (str_list[2].trim().equals("Auto")) {
                                    channel_name = "auto";
                                }
                                // A dBm field of 28 or more characters skips the round before the
                                // sleep, so the next query follows at once.
                                if (str_list[3].trim().length()>=28)
                                {
                                    continue;
                                }
                                // 信号强度百分比，由 dBm 值换算
                                int signal_strength = 0;
                                // If parsing fails or the reply has fewer than four fields,
                                // control jumps to the outer catch. That skips storing, posting
                                // and sleeping, so the loop queries again immediately.
                                float signal_dbm = Float.parseFloat(str_list[3].trim());
                                // Every reading below -84 dBm, and exactly 0, gives 0%. For
                                // example -84.5 gives 0.
                                if (signal_dbm <= -85 || signal_dbm < -84 || signal_dbm == 0) {
                                    signal_strength = 0;
                                } else if (signal_dbm >= -40) {
                                    signal_strength = 100;
                                } else if (signal_dbm < -40 && signal_dbm >= -90) {
                                    // The cast applies to (signal_dbm + 90) before the doubling, so
                                    // the result is always even. Examples: -84 gives 12, -60 gives
                                    // 60, -40.5 gives (int)49.5 = 49, so 98. Values of -40 and
                                    // above are 100.
                                    signal_strength = (int) (signal_dbm + 90) * 2;
                                }

                                // Power level and channel are stored only after a full successful
                                // parse. They use the keys "transmission_name" and "channel_name".
                                SPutils.setParam(MainActivity.this,"transmission_name",power_level);
                                SPutils.setParam(MainActivity.this,"channel_name",channel_name);
                                SPutils.setParam(MainActivity.this,"transmission_name",power_level);

                                Message message = new Message();
                                message.what = 22;
                                Bundle bundle = new Bundle();
                                bundle.putString("data_channel", channel_name);

                                bundle.putInt("data_signal", signal_strength);
                                message.setData(bundle);

                                handler.sendMessage(message);
                                try {
                                    // Refreshes whichever of the two dialogs is open from this
                                    // worker thread. Exceptions from the refresh are ignored, so
                                    // polling continues.
                                    if (transmissionDialog!=null){
                                        transmissionDialog.setRadioBtnChecked();
                                    }
                                    if (channelSettingDialog!=null){
                                        channelSettingDialog.set_channel_display();
                                    }

                                }catch (Exception e){}

                                // A normal round waits 1.5 s. A "0.0" round waits 1 s.
                                Thread.sleep(1500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    };

    private  void choosePicture(){

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(TAG,"onSurfaceTextureAvailable ");
        // Each time the texture becomes available, a new Surface is wrapped around it and passed
        // to the codec control as its output.
        jnimediaCodecControl.config_only_surfaceHolder(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Size changes are only logged. The decoder keeps the same Surface and the view keeps its
        // screen-sized layout.
        Log.e(TAG,"onSurfaceTextureSizeChanged ");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.e(TAG,"onSurfaceTextureDestroyed ");

        // Returning true lets TextureView release the SurfaceTexture; the codec's Surface on it is
        // released with the codec.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * When run, it checks that the codec control reports a created decoder, then configures it
     * with mCurrentHolder and starts decoding work, on this thread instead of the UI thread.
     */
    private class MyThread extends Thread{
        public MyThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
            if (jnimediaCodecControl.has_create_mediacodec()) {
                jnimediaCodecControl.config_surfaceHolder(mCurrentHolder);

                jnimediaCodecControl.begin_mediacodec_work();}
        }
    }
    public void takeScreenShot(){
    }

}
