/*
 * Holds one set of display, audio, resolution, channel, fps and connection values as public
 * mutable fields, each also exposed through a getter and setter pair that reads or writes the
 * field with no checks. The id fields start at -1000, fpsID at -10000, nChnNum and connect_status
 * at 0 and isSuccessed at false until something writes them.
 */
package com.belririo.androidjnitsocket.bean;

public class AudioAndVedioBean {
    // 播放通道号
    public int nDisplayId = -1000;
    // 音频通道号
    public int nAudioId = -1000;
    // 分辨率类型
    public int nresId = -1000;
    // 是否确定播放成功
    public boolean isSuccessed = false;
    /**
     * Starts at 0 while the other ids start negative, so an unset channel count reads as zero.
     */
    public int nChnNum = 0;
    // 连接成功的fpsID
    public int fpsID = -10000;

    // 连接状态
    public int connect_status = 0;

    public int getConnect_status() {
        return connect_status;
    }

    public void setConnect_status(int connect_status) {
        this.connect_status = connect_status;
    }

    @Override
    public String toString() {
        // Lists every field except connect_status.
        return "AudioAndVedioBean{" +
                "nDisplayId=" + nDisplayId +
                ", nAudioId=" + nAudioId +
                ", nresId=" + nresId +
                ", isSuccessed=" + isSuccessed +
                ", nChnNum=" + nChnNum +
                ", fpsID=" + fpsID +
                '}';
    }

    public int getnDisplayId() {
        return nDisplayId;
    }

    public void setnDisplayId(int nDisplayId) {
        this.nDisplayId = nDisplayId;
    }

    public int getnAudioId() {
        return nAudioId;
    }

    public void setnAudioId(int nAudioId) {
        this.nAudioId = nAudioId;
    }

    public int getNresId() {
        return nresId;
    }

    public void setNresId(int nresId) {
        this.nresId = nresId;
    }

    public boolean isSuccessed() {
        return isSuccessed;
    }

    public void setSuccessed(boolean successed) {
        isSuccessed = successed;
    }

    public int getnChnNum() {
        return nChnNum;
    }

    public void setnChnNum(int nChnNum) {
        this.nChnNum = nChnNum;
    }

    public int getFpsID() {
        return fpsID;
    }

    public void setFpsID(int fpsID) {
        this.fpsID = fpsID;
    }
}
