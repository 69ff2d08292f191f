/*
 * Single shared object holding connection settings, a screen ratio, a view size, two save flags
 * and the selected decode type. All of these are plain mutable fields read and written by callers.
 */
package com.belririo.androidjnitsocket.utils;

/**
 * 存储设置
 */
@SuppressWarnings("all")
public class VideoParamsUtil {
    private static VideoParamsUtil instance;

    public String TCP_IP = "192.168.15.52";
    public String TCP_PORT = "1008";
    public String AP_IP = "192.168.2.1";
    /**
     * The float literal 9f forces float division, giving 0.5625 instead of integer 0.
     */
    public float SCREEN_RATE=9f/16;
    public int height=300,width=300;

    private VideoParamsUtil() {

    }

    /**
     * Created on the first call and returned on every call after that.
     */
    public static VideoParamsUtil instance() {
        if (instance == null) {
            instance = new VideoParamsUtil();
        }
        return instance;
    }
    private boolean isNeedSaveVideo=false;
    private boolean isNeedSaveVideoShot=false;

    public boolean isNeedSaveVideo() {
        return isNeedSaveVideo;
    }

    public boolean isNeedSaveVideoShot() {
        return isNeedSaveVideoShot;
    }

    public void setNeedSaveVideoShot(boolean needSaveVideoShot) {
        isNeedSaveVideoShot = needSaveVideoShot;
    }

    public void setNeedSaveVideo(boolean needSaveVideo) {
        isNeedSaveVideo = needSaveVideo;
    }
    /**
     * Defaults to DECODE_H264 (101), the same constant VideoMediaCodec's constructor accepts.
     */
    private int videoType=TcpStreamPlayApi.DECODE_H264;

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
