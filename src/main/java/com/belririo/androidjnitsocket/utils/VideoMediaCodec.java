/*
 * Wraps a single MediaCodec video decoder for H.264 or H.265 at a fixed 1920x1080. The constructor
 * picks the MIME type from the stream type, creates the decoder and builds a format, but does not
 * configure it. config_surfaceHolder or config_only_surfaceHolder then configures the decoder onto
 * a surface and starts it. start and stop move it between running and stopped, and mCodecIsOpen
 * mirrors that state under the object's lock. MediaCodec accepts configure only while
 * unconfigured, so every reconfigure path (change_holder, set_mediacodec_parameter,
 * set_mediacodec_parameter_for_photo) needs a prior stop. set_mediacodec_meta bundles that stop,
 * reconfigure and restart sequence.
 */
package com.belririo.androidjnitsocket.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 解码器操作
 */
public class VideoMediaCodec {
    private static final String TAG = "VideoMediaCodec";
    /**
     * Stays null when the constructor's type matches neither decode constant or decoder creation
     * throws; both configure methods check for this and return early.
     */
    private MediaCodec mCodec = null;
    private Context mContext;
    /**
     * FrameRate starts at 60 and is overwritten by set_mediacodec_parameter. Later formats built
     * by change_holder and the photo path use the new value.
     */
    private int mTcpStreamType, FrameRate = 60;
    /**
     * Set by config_surfaceHolder and change_holder. set_mediacodec_parameter_for_photo reads its
     * surface when noSurface is false.
     */
    private SurfaceHolder mHolder;
    /**
     * The most recently built shared format. config_only_surfaceHolder configures with it as is
     * and returns when it is null.
     */
    MediaFormat mediaformat;
    /**
     * Every format in this class uses these dimensions; the width and height passed to
     * set_mediacodec_parameter are not applied.
     */
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1080;

    byte[] header_sps = {0, 0, 0, 1, 103, 66, 0, 42, -107, -88, 30, 0, -119, -7, 102, -32, 32, 32, 32, 64};
    byte[] header_pps = {0, 0, 0, 1, 104, -50, 60, -128, 0, 0, 0, 1, 6, -27, 1, -105, -128};

    /**
     * True from a successful start in any configure path until stop() sets it false. It is read
     * and written under this object's lock.
     */
    private boolean mCodecIsOpen = false;

    /**
     * Any type other than DECODE_H265 or DECODE_H264 leaves both mCodec and mediaformat null, so
     * the later configure calls log and return.
     */
    public VideoMediaCodec(int tcpStreamType, Context context) {
        mContext = context;
        mTcpStreamType = tcpStreamType;
        switch (mTcpStreamType) {
            case TcpStreamPlayApi.DECODE_H265:
                initialCodecH265();
                break;
            case TcpStreamPlayApi.DECODE_H264:
                initialCodecH264();
                break;
            default:
                break;
        }
    }

    public MediaCodec get_mediacodec() {
        return getCodec();
    }

    /**
     * Reading under the lock makes the value written by stop() or a start path on another thread
     * visible here.
     */
    public boolean get_codecIsOpen() {
        synchronized (this) {
            return mCodecIsOpen;
        }
    }

    public boolean check_if_MediaCodec_null() {
        if (mCodec == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codec-specific data passed to the format as csd-0 and csd-1. They are filled only while
     * useSpsPPs is true.
     */
    private ByteBuffer mCSD0;
    private ByteBuffer mCSD1;
    /**
     * With this false, every csd block below is skipped and no csd buffers are set on any format.
     */
    private boolean useSpsPPs = false;

    /**
     * Creates the HEVC decoder and its format without configuring it. If createDecoderByType
     * throws IOException, the exception is printed and mCodec and mediaformat stay unassigned.
     */
    private void initialCodecH265() {
        try {
            mCodec = MediaCodec.createDecoderByType("video/hevc");
            mediaformat = MediaFormat.createVideoFormat("video/hevc", VIDEO_WIDTH, VIDEO_HEIGHT);
            if (useSpsPPs) {
                byte[] header_sps = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x1F, (byte) 0xAC, (byte) 0xB4, 0x02, (byte) 0x80, 0x2D, (byte) 0xC8};
                byte[] header_pps = {0, 0, 0, 1, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF, (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};
                SPutils Sputils = new SPutils();
                byte[] sps = (byte[]) Sputils.readObject(mContext, "video_sps");
                byte[] pps = (byte[]) Sputils.readObject(mContext, "video_pps");
                // Parameter sets stored through SPutils under video_sps and video_pps take
                // precedence; only when sps is null do the local arrays supply the csd.
                if (sps != null) {
                    mCSD0 = ByteBuffer.wrap(sps);
                    mCSD1 = ByteBuffer.wrap(pps);
                } else {
                    mCSD0 = ByteBuffer.wrap(header_sps);
                    mCSD1 = ByteBuffer.wrap(header_pps);
                    // clear() sets position to 0 and limit to capacity, so the codec reads each
                    // whole array.
                    mCSD0.clear();
                    mCSD1.clear();
                }
                mediaformat.setByteBuffer("csd-0", mCSD0);
                mediaformat.setByteBuffer("csd-1", mCSD1);
            }

            mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
            // The bit rate of 16000 is in bits per second.
            mediaformat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            mediaformat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initialCodecH265 with the AVC MIME type.
     */
    private void initialCodecH264() {
        try {
            mCodec = MediaCodec.createDecoderByType("video/avc");
            mediaformat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
            if (useSpsPPs) {
                byte[] header_sps = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x1F, (byte) 0xAC, (byte) 0xB4, 0x02, (byte) 0x80, 0x2D, (byte) 0xC8};
                byte[] header_pps = {0, 0, 0, 1, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF, (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};
                SPutils Sputils = new SPutils();
                byte[] sps = (byte[]) Sputils.readObject(mContext, "video_sps");
                byte[] pps = (byte[]) Sputils.readObject(mContext, "video_pps");
                if (sps != null) {
                    mCSD0 = ByteBuffer.wrap(sps);
                    mCSD1 = ByteBuffer.wrap(pps);
                } else {
                    mCSD0 = ByteBuffer.wrap(header_sps);
                    mCSD1 = ByteBuffer.wrap(header_pps);
                    mCSD0.clear();
                    mCSD1.clear();
                }
                mediaformat.setByteBuffer("csd-0", mCSD0);
                mediaformat.setByteBuffer("csd-1", mCSD1);
            }

            mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
            mediaformat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            mediaformat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder is stored before the null check, so change_holder and the photo path can use it
     * even when this returns early. The format is rebuilt for the current stream type, configured
     * onto the holder's surface, and then started. Any exception is printed and leaves
     * mCodecIsOpen unchanged, including configure being rejected because the codec was not stopped
     * first.
     */
    public void config_surfaceHolder(SurfaceHolder holder) {
        mHolder = holder;
        Surface surface = mHolder.getSurface();
        if (mCodec == null) {
            Log.e(TAG, "if(mCodec == null )");
            return;
        } else {
            Log.e(TAG, "if(mCodec !== null )");
        }
        try {
            switch (mTcpStreamType) {
                case TcpStreamPlayApi.DECODE_H265:
                    mediaformat = MediaFormat.createVideoFormat("video/hevc", VIDEO_WIDTH, VIDEO_HEIGHT);
                    if (useSpsPPs) {
                        byte[] header_sps = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x1F, (byte) 0xAC, (byte) 0xB4, 0x02, (byte) 0x80, 0x2D, (byte) 0xC8};
                        byte[] header_pps = {0, 0, 0, 1, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF, (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};

                        SPutils Sputils = new SPutils();
                        byte[] sps = (byte[]) Sputils.readObject(mContext, "video_sps");
                        byte[] pps = (byte[]) Sputils.readObject(mContext, "video_pps");
                        if (sps != null) {
                            mCSD0 = ByteBuffer.wrap(sps);
                            mCSD1 = ByteBuffer.wrap(pps);
                        } else {
                            mCSD0 = ByteBuffer.wrap(header_sps);
                            mCSD1 = ByteBuffer.wrap(header_pps);
                            mCSD0.clear();
                            mCSD1.clear();
                        }
                        mediaformat.setByteBuffer("csd-0", mCSD0);
                        mediaformat.setByteBuffer("csd-1", mCSD1);
                    }

                    mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                    mediaformat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    mediaformat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
                    mCodec.configure(mediaformat, surface, null, 0);
                    break;
                case TcpStreamPlayApi.DECODE_H264:
                    mediaformat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
                    if (useSpsPPs) {
                        byte[] header_sps = {0, 0, 0, 1, 0x67, 0x64, 0x00, 0x1F, (byte) 0xAC, (byte) 0xB4, 0x02, (byte) 0x80, 0x2D, (byte) 0xC8};
                        byte[] header_pps = {0, 0, 0, 1, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF, (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};

                        SPutils Sputils = new SPutils();
                        byte[] sps = (byte[]) Sputils.readObject(mContext, "video_sps");
                        byte[] pps = (byte[]) Sputils.readObject(mContext, "video_pps");
                        if (sps != null) {
                            mCSD0 = ByteBuffer.wrap(sps);
                            mCSD1 = ByteBuffer.wrap(pps);
                        } else {
                            mCSD0 = ByteBuffer.wrap(header_sps);
                            mCSD1 = ByteBuffer.wrap(header_pps);
                            mCSD0.clear();
                            mCSD1.clear();
                        }
                        mediaformat.setByteBuffer("csd-0", mCSD0);
                        mediaformat.setByteBuffer("csd-1", mCSD1);
                    }

                    mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                    mediaformat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    mediaformat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
                    mCodec.configure(mediaformat, surface, null, 0);
                    break;
            }
            // The flag is set only after start returns inside the same lock, so get_codecIsOpen
            // never reports true for a start that threw.
            synchronized (this) {
                start();
                mCodecIsOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface is stored before any early return; it is what set_mediacodec_parameter
     * configures onto and what stop_clear_mediacodec releases. Unlike config_surfaceHolder, this
     * reuses the existing mediaformat instead of rebuilding it, so mediaformat must already have
     * been built by the constructor or an earlier configure path.
     */
    public void config_only_surfaceHolder(Surface surface) {
        msurface = surface;
        if (mCodec == null) {
            Log.e(TAG, "if(mCodec == null )");
            return;
        } else {
            Log.e(TAG, "if(mCodec !== null )");
        }
        if (mediaformat == null) {
            Log.e(TAG, "if(mediaformat == null )");
            return;
        } else {
            Log.e(TAG, "if(mediaformat !== null )");
        }
        if (surface == null) {
            Log.e(TAG, "if(surface == null )");
            return;
        } else {
            Log.e(TAG, "if(surface !== null )");
        }
        try {
            // Both cases configure identically; the switch only keeps out stream types other than
            // the two decode constants.
            switch (mTcpStreamType) {
                case TcpStreamPlayApi.DECODE_H265:
                    mCodec.configure(mediaformat, surface, null, 0);
                    break;
                case TcpStreamPlayApi.DECODE_H264:
                    mCodec.configure(mediaformat, surface, null, 0);
                    break;
            }
            synchronized (this) {
                start();
                Log.e(TAG, "start(); ");
                mCodecIsOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts without configuring, so it assumes an earlier configure call; otherwise start throws
     * and the flag stays as it was.
     */
    public void start_mediacode() {
        synchronized (this) {
            start();
            Log.e(TAG, "start(); ");
            mCodecIsOpen = true;
        }

    }

    public MediaFormat getMediaformat() {
        return mediaformat;
    }

    /**
     * Stops through stop() so the flag is cleared, then releases the decoder and the surface
     * stored by config_only_surfaceHolder. mCodec keeps pointing at the released decoder, so
     * check_if_MediaCodec_null still returns false afterwards.
     */
    public void stop_clear_mediacodec() {
        try {
            if (mCodec != null) {
                Log.e(TAG, "stop_clear_mediacodec ");
                stop();
                mCodec.release();
                msurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the decoder stopped but not released, which is the state every reconfigure path in
     * this class needs. An IllegalStateException from stop is printed.
     */
    public void stop_mediacodec() {
        try {
            if (mCodec != null) {
                Log.e(TAG, "stop_mediacodec ");
                stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures for the current stream type and does not start. The codec must already be
     * stopped, because configure is rejected in any other state.
     */
    public void change_holder(SurfaceHolder holder) {
        mHolder = holder;
        // Any stream type other than DECODE_H265 selects AVC here.
        MediaFormat locMediaFormat = MediaFormat.createVideoFormat(mTcpStreamType == TcpStreamPlayApi.DECODE_H265 ? "video/hevc" : "video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
        locMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
        // The format is local, so mediaformat keeps its previous value for
        // config_only_surfaceHolder.
        mCodec.configure(locMediaFormat, mHolder.getSurface(), null, 0);

    }

    /**
     * type 0 selects AVC and type 1 selects HEVC; any other value only updates FrameRate. For
     * example, with the current type DECODE_H265 and type 0, the old decoder is released, an AVC
     * decoder is created, mTcpStreamType becomes DECODE_H264, and the new decoder is configured.
     * The decoder must be stopped or newly created before this is called, and nothing here starts
     * it.
     */
    public void set_mediacodec_parameter(int type, int width, int height, int frame_rate) {
        FrameRate = frame_rate;
        Log.e(TAG, "set_mediacodec_parameter --------1----------------");
        if (type == 0) {
            Log.e(TAG, "set_mediacodec_parameter --------2----------------");
            if (mTcpStreamType != TcpStreamPlayApi.DECODE_H264) {
                try {
                    mCodec.release();
                    mCodec = MediaCodec.createDecoderByType("video/avc");
                    Log.e(TAG, "set_mediacodec_parameter --------21----------------");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Updating the stream type keeps later configure paths building the matching MIME
                // type.
                mTcpStreamType = TcpStreamPlayApi.DECODE_H264;
            }
            Log.e(TAG, "set_mediacodec_parameter --------22----------------");
            MediaFormat locMediaFormat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
            locMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
            // Configures onto the surface stored by config_only_surfaceHolder. The format is
            // local, so mediaformat is not replaced.
            mCodec.configure(locMediaFormat, msurface, null, 0);
        } else if (type == 1) {
            Log.e(TAG, "set_mediacodec_parameter --------3----------------");
            if (mTcpStreamType != TcpStreamPlayApi.DECODE_H265) {
                try {
                    mCodec.release();
                    mCodec = MediaCodec.createDecoderByType("video/hevc");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTcpStreamType = TcpStreamPlayApi.DECODE_H265;
                Log.e(TAG, "set_mediacodec_parameter --------31----------------");
            }

            MediaFormat locMediaFormat = MediaFormat.createVideoFormat("video/hevc", VIDEO_WIDTH, VIDEO_HEIGHT);
            locMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
            mCodec.configure(locMediaFormat, msurface, null, 0);
            Log.e(TAG, "set_mediacodec_parameter --------32----------------");
        }
    }
    /**
     * When noSurface is true, the codec is configured without a surface, so decoded frames come
     * back in output buffers instead of being rendered. When it is false, the holder stored by
     * config_surfaceHolder or change_holder is used. This replaces mediaformat and does not start
     * the codec.
     */
    public void set_mediacodec_parameter_for_photo(boolean noSurface) {
        Log.e(TAG, "set_mediacodec_parameter --------1----------------");
            // Stream types other than the two decode constants configure nothing.
            if (mTcpStreamType == TcpStreamPlayApi.DECODE_H264) {
                Log.e(TAG, "set_mediacodec_parameter --------22----------------");
                mediaformat = MediaFormat.createVideoFormat("video/avc", VIDEO_WIDTH, VIDEO_HEIGHT);
                mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                if (noSurface) {
                    mCodec.configure(mediaformat, null, null, 0);
                } else {
                    mCodec.configure(mediaformat, mHolder.getSurface(), null, 0);
                }

            } else if (mTcpStreamType == TcpStreamPlayApi.DECODE_H265) {
                Log.e(TAG, "set_mediacodec_parameter --------3----------------");
                mediaformat = MediaFormat.createVideoFormat("video/hevc", VIDEO_WIDTH, VIDEO_HEIGHT);
                mediaformat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                if (noSurface) {
                    mCodec.configure(mediaformat, null, null, 0);
                } else {
                    mCodec.configure(mediaformat, mHolder.getSurface(), null, 0);
                }
                Log.e(TAG, "set_mediacodec_parameter --------32----------------");
            }
    }

    /**
     * Calls mCodec.stop directly rather than stop(), so mCodecIsOpen is not changed. After a type
     * switch the returned decoder is a new instance, so callers should use the return value rather
     * than an older reference. Any exception in the stop, configure and start sequence is printed
     * and the current mCodec is still returned.
     */
    public MediaCodec set_mediacodec_meta(int type, int width, int height, int frame_rate) {
        try {
            mCodec.stop();
            set_mediacodec_parameter(type, width, height, frame_rate);
            mCodec.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCodec;
    }

    public MediaCodec getCodec() {
        return mCodec;
    }

    /**
     * Does not take the lock or set mCodecIsOpen; the start paths in this class do both around
     * this call.
     */
    public void start() {
        mCodec.start();
    }

    /**
     * The flag is cleared before stopping.
     */
    public synchronized void stop() {
        mCodecIsOpen = false;
        // If stop throws, the flag has already been cleared.
        mCodec.stop();
    }

    public void surfaceDestrory() {
    }

    /**
     * Clears mCodecIsOpen and leaves the stored surface untouched.
     */
    public void release() {
        try {
            Log.e(TAG, " release() ");
            // Both calls share one try, so an exception from stop skips release and is only
            // printed.
            stop();
            mCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Written only by config_only_surfaceHolder and read by set_mediacodec_parameter and
     * stop_clear_mediacodec.
     */
    private Surface msurface;
}
