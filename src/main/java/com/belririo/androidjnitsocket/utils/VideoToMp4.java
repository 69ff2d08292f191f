/*
 * Runnable that keeps a byte array with an offset and length given at construction, alongside
 * fields typed for parameter sets, a codec, a muxer and a track index.
 */
package com.belririo.androidjnitsocket.utils;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
class VideoToMp4 implements Runnable {
    byte[] sps;
    byte[] pps;
    Map<Integer, Integer> map = new HashMap<>();
    int save_x = 0;
    int time = 0;
    MediaCodec mediaCodec = null;
    byte[] save;
    int offset, length;
    MediaMuxer mediaMuxer;
    int trackIndex;

    public VideoToMp4(byte[] temp, int offset, int length) {
        // The array is kept by reference, so later writes by the caller are visible through save.
        this.save = temp;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void run() {
    }
}
