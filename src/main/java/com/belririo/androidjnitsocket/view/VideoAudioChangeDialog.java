/*
 * Shows a full-screen dialog with a two-page pager, with audio source buttons on page 0 and video
 * channel, frame rate and resolution labels on page 1, and reports every choice to one registered
 * listener. showRightDialog builds the views, wires the clicks and then seeds the selection from
 * the app's stored audio/video bean through UpdateVideoData. The current channel, frame rate and
 * size codes live in public static fields, so they outlast any one dialog and are shared by every
 * instance, while the audio code belongs to each instance. Each change sends all four current
 * codes together through onVideoArgusChangeListener. Closing, whether by a back button or a
 * cancel, goes through close.
 */
package com.belririo.androidjnitsocket.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.belririo.androidjnitsocket.GApp;
import com.belririo.androidjnitsocket.R;
import com.belririo.androidjnitsocket.bean.AudioAndVedioBean;

import java.util.ArrayList;

public class VideoAudioChangeDialog implements View.OnClickListener {

    /**
     * Text of the last chosen labels, set on click; the string keeps the label's padding, so a 60
     * fps pick stores "  60  ".
     */
    public static String VIDEO_CHANNEL = "";
    public static String VIDEO_FPS = "";
    public static String VIDEO_SIZE = "";
    /**
     * Numeric codes sent to the listener. They start at -1000 and keep that value until a label
     * click, select-all or a connected UpdateVideoData sets them; being static, they carry over
     * into the next dialog.
     */
    public static int mi_VIDEO_CHANNEL = -1000;
    public static int mi_VIDEO_FPS = -1000;
    public static int mi_VIDEO_SIZE = -1000;
    private static final String TAG = "VideoAudioChangeDialog";
    Context mContext;
    private Button bt_audiocenter;
    private Button bt_audio1;
    private Button bt_audio2;
    private Button bt_audio3;
    private Button bt_audio4;
    private Button bt_videolable_select_all;
    private boolean isSelectAll = false;
    /**
     * Audio code of this instance: 1 to 4 for the numbered buttons, -1 for the center button, or
     * the id reported to UpdateVideoData; it starts at 0, which highlights no button.
     */
    private int AUDIO_TYPE = 0;
    private ImageView iv_connect_statu;
    private TextView tv_connectstatu_china;
    private TextView tv_connectstatu_english;

    /**
     * Call this before anything else: mContext is stored first because initlistener inflates the
     * two pages with it. The cancel listener routes touch-outside and back-key cancels through
     * close, so the listener hears about every close.
     */
    public void showRightDialog(final Context context) {
        mContext = context;
        inflate = LayoutInflater.from(context).inflate(R.layout.pop_video_audio_change, null);
        initlistener(inflate);
        dialog = new Dialog(context, R.style.DialogRight);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelled -> close());
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //下面的两个参数分别指定了对话框的位置和宽高
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    private ImageView img_av;
    private TextView tv_audio_video;
    private ImageView img_audio_left;
    private ImageView img_audio_right;

    private ViewPager mViewPage;
    private ArrayList<View> pageview;

    /**
     * Root view of the dialog; the parameter of initlistener shadows it.
     */
    private View inflate;

    /**
     * Looks up the header and status views before building the pages, because initVideoView ends
     * by calling UpdateVideoData, which writes to the status views. The audio page is set up
     * before the video page for the same reason: UpdateVideoData calls setAudioBtBg, which needs
     * the audio buttons. Pages are added in that order, so index 0 is audio and 1 is video,
     * matching the arrow clicks and onPageSelected.
     */
    private void initlistener(View inflate) {
        img_av = inflate.findViewById(R.id.img_av);
        tv_audio_video = inflate.findViewById(R.id.bt_audio_video_change);
        img_audio_left = inflate.findViewById(R.id.img_audio_left);
        img_audio_left.setOnClickListener(this);
        img_audio_right = inflate.findViewById(R.id.img_audio_right);
        img_audio_right.setOnClickListener(this);
        mViewPage = inflate.findViewById(R.id.mviewPager);
        iv_connect_statu = inflate.findViewById(R.id.iv_connectstatu);
        tv_connectstatu_china = inflate.findViewById(R.id.tv_connectstatu_china);
        tv_connectstatu_english = inflate.findViewById(R.id.tv_connectstatu_english);

        View pop_audio = LayoutInflater.from(mContext).inflate(R.layout.pop_audio, null);
        View pop_video = LayoutInflater.from(mContext).inflate(R.layout.pop_video, null);

        initAudioView(pop_audio);
        initVideoView(pop_video);

        pageview = new ArrayList<View>();
        pageview.add(pop_audio);
        pageview.add(pop_video);
        //数据适配器
        mViewPage.setAdapter(mPagerAdapter);
        mViewPage.setCurrentItem(0);
        mViewPage.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Serves the two prebuilt page views from pageview instead of inflating one per position, so
     * each page keeps its selections; pageview must be filled before the adapter is set, as
     * initlistener does, because getCount reads it.
     */
    public PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is the
            // match test.
            return view == object;
        }

        @Override
        public int getCount() {
            return pageview.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageview.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageview.get(position));
            return pageview.get(position);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_audio_back:
                close();
                break;
            case R.id.bt_video_back:
                close();
                break;
            case R.id.bt_audio1:
                AUDIO_TYPE = 1;
                setAudioBtBg(AUDIO_TYPE);
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            case R.id.bt_audio2:
                AUDIO_TYPE = 2;
                setAudioBtBg(AUDIO_TYPE);
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            case R.id.bt_audio3:
                AUDIO_TYPE = 3;
                setAudioBtBg(AUDIO_TYPE);
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            case R.id.bt_audio4:
                AUDIO_TYPE = 4;
                setAudioBtBg(AUDIO_TYPE);
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            case R.id.bt_audiocenter:
                // The center button sends -1; setAudioBtBg then shows all four numbered buttons
                // unpressed.
                AUDIO_TYPE = -1;
                setAudioBtBg(AUDIO_TYPE);
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            // Select-all clears every channel label and sends channel code 6, the same code that
            // UpdateVideoData treats as select-all.
            case R.id.bt_videolable_select_all:
                isSelectAll = true;
                setBt_videolable_select_all(true);
                mLabelsView.clearAllSelect();
                mi_VIDEO_CHANNEL = 6;
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
                break;
            case R.id.img_audio_left:
                if (mViewPage.getCurrentItem() != 0) {
                    mViewPage.setCurrentItem(0, true);
                }
                break;
            case R.id.img_audio_right:
                if (mViewPage.getCurrentItem() != 1) {
                    mViewPage.setCurrentItem(1, true);
                }
                break;
        }
    }

    //处理音频源背景
    public void setAudioBtBg(int audio_type) {
        // Only the button whose number equals audio_type gets its pressed image, so codes outside
        // 1 to 4, such as -1 or 0, leave all four plain; the center button gets the same image
        // whatever the code.
        bt_audio1.setBackgroundResource(audio_type == 1 ? R.mipmap.audio1_pressed : R.mipmap.audio1);
        bt_audio2.setBackgroundResource(audio_type == 2 ? R.mipmap.audio2_pressed : R.mipmap.audio2);
        bt_audio3.setBackgroundResource(audio_type == 3 ? R.mipmap.audio3_pressed : R.mipmap.audio3);
        bt_audio4.setBackgroundResource(audio_type == 4 ? R.mipmap.audio4_pressed : R.mipmap.audio4);
        bt_audiocenter.setBackgroundResource(R.mipmap.vioce_off);
    }


    /**
     * 视频界面
     */
    private LabelsView mLabelsView;
    LabelsView videofpslabelsview;
    LabelsView videosizelabelsview;
    // 标签数据源
    private ArrayList<String> videolables;
    private ArrayList<String> videoFpslables;
    private ArrayList<String> videoSizelables;


    /**
     * Last connect status given to UpdateVideoData; 1 means connected.
     */
    int mi_connect_status = 0;

    // 设置全选按钮状态
    public void setBt_videolable_select_all(boolean isSelect) {
        // Only the text color changes: the highlight color while select-all is active, the normal
        // text color otherwise.
        bt_videolable_select_all.setTextColor(isSelect ? mContext.getResources().getColor(R.color.videolable_textcolor) : mContext.getResources().getColor(R.color.textcolor));
    }

    /**
     * initVideoData must run before setLabels, since the three label lists are created there. Each
     * label view has its own click handler that maps the position to a code, stores it and reports
     * all four codes.
     */
    private void initVideoView(View inflate) {
        initVideoData();
        mLabelsView = inflate.findViewById(R.id.labelsview);
        videofpslabelsview = inflate.findViewById(R.id.videofpslabelsview);
        videosizelabelsview = inflate.findViewById(R.id.videosizelabelsview);

        bt_videolable_select_all = inflate.findViewById(R.id.bt_videolable_select_all);
        bt_videolable_select_all.setOnClickListener(this);
        inflate.findViewById(R.id.bt_video_back).setOnClickListener(this);
        mLabelsView.setLabels(videolables, new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
        //单选监听
        mLabelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                Log.e(TAG, "onLabelClick:   " + position);
                // A single channel pick cancels select-all. The position is not the code: the
                // combined CH1 CH2 label at position 2 sends 4, CH3 at 3 sends 2 and CH4 at 4
                // sends 3, while positions 0, 1 and 5 send their own number.
                isSelectAll = false;
                setBt_videolable_select_all(isSelectAll);
                VIDEO_CHANNEL = videolables.get(position);
                if (position == 0) {
                    mi_VIDEO_CHANNEL = 0;
                } else if (position == 1) {
                    mi_VIDEO_CHANNEL = 1;
                } else if (position == 2) {
                    mi_VIDEO_CHANNEL = 4;
                } else if (position == 3) {
                    mi_VIDEO_CHANNEL = 2;
                } else if (position == 4) {
                    mi_VIDEO_CHANNEL = 3;
                } else if (position == 5) {
                    mi_VIDEO_CHANNEL = 5;
                }

                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
            }
        });

        videofpslabelsview.setLabels(videoFpslables, new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
        //单选监听
        videofpslabelsview.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                Log.e(TAG, "videoFpslables:   " + position);
                VIDEO_FPS = videoFpslables.get(position);
                // The frame rate code equals the label position, 0 or 1.
                if (position == 0) {
                    mi_VIDEO_FPS = 0;
                } else if (position == 1) {
                    mi_VIDEO_FPS = 1;
                }
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
            }
        });

        videosizelabelsview.setLabels(videoSizelables, new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
        //单选监听
        videosizelabelsview.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                Log.e(TAG, "onLabelClick:   " + position);
                VIDEO_SIZE = videoSizelables.get(position);
                // The size code equals the label position, 0 or 1.
                if (position == 0) {
                    mi_VIDEO_SIZE = 0;
                } else if (position == 1) {
                    mi_VIDEO_SIZE = 1;
                }
                if (mVideoAudioChangeDialogListener != null) {
                    mVideoAudioChangeDialogListener.onVideoArgusChangeListener(mi_VIDEO_CHANNEL, mi_VIDEO_FPS, mi_VIDEO_SIZE, AUDIO_TYPE);
                }
            }
        });
        // Seeds the selection from the stored bean. Each id is reduced to its last decimal digit,
        // so an nDisplayId of 12 arrives as 2 and selects CH3.
        AudioAndVedioBean audioAndVedioBean = GApp.get_audioAndVedioBean();
        UpdateVideoData(audioAndVedioBean.getConnect_status(), audioAndVedioBean.getnDisplayId() % 10, audioAndVedioBean.getFpsID() % 10, audioAndVedioBean.getNresId() % 10, audioAndVedioBean.getnAudioId() % 10);
    }

    //初始化Video数据源
    private void initVideoData() {
        // Label order fixes the positions used by the click handlers and by UpdateVideoData, so
        // reordering a list changes which code each label sends.
        videolables = new ArrayList<>();
        videolables.clear();
        videolables.add("CH1");
        videolables.add("CH2");
        videolables.add("CH1 CH2");
        videolables.add("CH3");
        videolables.add("CH4");
        videolables.add("CH3 CH4");
        videoFpslables = new ArrayList<>();
        videoFpslables.add("  30  ");
        videoFpslables.add("  60  ");
        videoSizelables = new ArrayList<>();
        videoSizelables.add("1080p");
        videoSizelables.add("  4k  ");
    }

    /**
     * Only a connect_status of 1 changes the stored codes and selections; any other status only
     * switches the status icon and texts, leaving codes and selections as they were. This method
     * never calls the listener.
     */
    public void UpdateVideoData(int connect_status, int DisplayId, int FpsID, int NresId, int AudioId) {
        mi_connect_status = connect_status;
        if (mi_connect_status == 1) {
            //已连接
            iv_connect_statu.setImageResource(R.mipmap.status_connected);
            tv_connectstatu_china.setText("连接状态:已连接");
            tv_connectstatu_english.setText("Status:conneted");
            // 已连接
            mi_VIDEO_SIZE = NresId;
            AUDIO_TYPE = AudioId;
            setAudioBtBg(AUDIO_TYPE);

            mi_VIDEO_FPS = FpsID;
            Log.e(TAG, "videoAudioChangeDialog: AudioId=" + AudioId + ",FpsID=" + mi_VIDEO_FPS + ",DisplayId=" + DisplayId + ",NresId=" + NresId);
            // The reported DisplayId is the channel code that is sent back. It is turned into the
            // label position that sends it. For example, DisplayId 2 selects position 3 ("CH3")
            // and DisplayId 4 selects position 2 ("CH1 CH2"). Ids 0, 1, 5 and 6 pass through
            // unchanged.
            mi_VIDEO_CHANNEL = DisplayId;
            int position;
            if (DisplayId == 2) {
                position = 3;
            } else if (DisplayId == 3) {
                position = 4;
            } else if (DisplayId == 4) {
                position = 2;
            } else {
                position = DisplayId;
            }
            // The frame rate and size ids are used directly as label positions, as in the click
            // handlers.
            videofpslabelsview.setSelects(mi_VIDEO_FPS);
            videosizelabelsview.setSelects(NresId);

            // Code 6 highlights select-all and leaves no single channel label selected. A
            // DisplayId above 6 changes no channel label, though mi_VIDEO_CHANNEL still takes it.
            if (DisplayId == 6) {//must initial select
                setBt_videolable_select_all(true);
                mLabelsView.clearAllSelect();
            } else if (DisplayId < 6) {
                mLabelsView.setSelects(position);
            }
        } else {
            iv_connect_statu.setImageResource(R.mipmap.status_disconnect);
            tv_connectstatu_china.setText("连接状态:未连接");
            tv_connectstatu_english.setText("Status:disconnet");
        }

    }

    /**
     * 音频界面
     */
    private void initAudioView(View inflate) {
        // The back button and the five audio buttons share this instance's onClick.
        inflate.findViewById(R.id.bt_audio_back).setOnClickListener(this);
        bt_audio1 = inflate.findViewById(R.id.bt_audio1);
        bt_audio1.setOnClickListener(this);
        bt_audio2 = inflate.findViewById(R.id.bt_audio2);
        bt_audio2.setOnClickListener(this);
        bt_audio3 = inflate.findViewById(R.id.bt_audio3);
        bt_audio3.setOnClickListener(this);
        bt_audio4 = inflate.findViewById(R.id.bt_audio4);
        bt_audio4.setOnClickListener(this);
        bt_audiocenter = inflate.findViewById(R.id.bt_audiocenter);
        bt_audiocenter.setOnClickListener(this);
    }

    private Dialog dialog;


    /**
     * 关闭窗口
     */
    public void close() {
        // The null check and the reset to null make a second call do nothing, so the listener
        // hears only one close. The listener runs before dismiss; dismiss does not fire the cancel
        // listener, so close does not re-enter itself.
        if (dialog != null) {
            if (mVideoAudioChangeDialogListener != null) {
                mVideoAudioChangeDialogListener.onVideoAudioDialogCloseListener();
            }
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The single listener; every report is skipped while it is null.
     */
    public VideoAudioChangeDialog.VideoAudioChangeDialogListener mVideoAudioChangeDialogListener;

    public void setVideoAudioChangeDialogListener(VideoAudioChangeDialog.VideoAudioChangeDialogListener videoAudioChangeDialogListener) {
        mVideoAudioChangeDialogListener = videoAudioChangeDialogListener;
    }

    /**
     * Callbacks for the host: a close notice, and the full set of current codes after each change.
     */
    public interface VideoAudioChangeDialogListener {
        //关闭对话框
        void onVideoAudioDialogCloseListener();

        //实时监听音频源
        void onAudioArgusChangeListener(int audio);

        //实时监听视频源
        void onVideoArgusChangeListener(int VIDEO_CHANNEL, int mi_VIDEO_FPS, int mi_VIDEO_SIZE, int AUDIO_TYPE);
    }

    /**
     * Inner class so it can reach the header views; only page selection is handled.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.e(TAG, "onPageSelected: " + position);
            // Position 0 shows the audio header; any other position shows the video header.
            img_av.setImageResource(position == 0 ? R.mipmap.audioimg : R.mipmap.videoimg);
            tv_audio_video.setText(position == 0 ? "Audio Source/音频源" : "Video Source/视频源");
        }

    }
}
