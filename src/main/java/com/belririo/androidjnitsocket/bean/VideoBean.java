/*
 * Holds video encoding settings as package-private int fields, each paired with a public getter
 * and setter that stores any value without a range check. Defaults are 1920 by 1080, frame rate
 * 25, channel 0, codec 0, bitrate 4000, key frame interval 50, rate control 0, quality 4 and
 * profile 1; no field is derived from another, so changing FRAMERATE leaves KEYGOP at its own
 * value.
 */
package com.belririo.androidjnitsocket.bean;

public class VideoBean {
    int WIDTH = 1920;
    //宽
    public int getWIDTH() {
        return WIDTH;
    }
    /**
     * Zero or negative widths are stored as given; the same holds for every setter here.
     */
    public void setWIDTH(int value) {
        this.WIDTH = value;
    }
    int HEIGHT = 1080;
    //高
    public int getHEIGHT() {
        return HEIGHT;
    }
    public void setHEIGHT(int value) {
        this.HEIGHT = value;
    }
    int FRAMERATE = 25;
    //帧率
    public int getFRAMERATE() {
        return FRAMERATE;
    }
    public void setFRAMERATE(int value) {
        this.FRAMERATE = value;
    }
    int CHN = 0;
    //通道号 默认0
    public int getCHN() {
        return CHN;
    }
    public void setCHN(int value) {
        this.CHN = value;
    }
    int CODEC = 0;//编码方式 默认0
    public int getCODEC() {
        return CODEC;
    }
    public void setCODEC(int value) {
        this.CODEC = value;
    }



    int BITRATE = 4000;// 码率 默认4000
    public int getBITRATE() {
        return BITRATE;
    }
    public void setBITRATE(int value) {
        this.BITRATE = value;
    }


    int KEYGOP = 50;// 关键帧间隔
    public int getKEYGOP() {
        return KEYGOP;
    }
    public void setKEYGOP(int value) {
        this.KEYGOP = value;
    }


    int RC = 0;// 码率控制 默认0

    /**
     * 码率控制
     */
    public int getRC() {
        return RC;
    }
    public void setRC(int value) {
        this.RC = value;
    }


    int QUALITY = 4;//编码质量 默认4

    /**
     * 编码质量
     */
    public int getQUALITY() {
        return QUALITY;
    }
    public void setQUALITY(int value) {
        this.QUALITY = value;
    }


    int PROFILE = 1;//编码使用的profile 默认 1

    /**
     * 编码使用的profile
     */
    public int getPROFILE() {
        return PROFILE;
    }
    public void setPROFILE(int value) {
        this.PROFILE = value;
    }
}
