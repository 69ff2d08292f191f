/*
 * Bridges the native board link and a video decoder. JniOpration is built with this object as its
 * callback, so frames arrive in onData and stream formats in onMetaChanged. The screen drives the
 * decoder through create_VideoMediaCodec, the surface calls and the stop calls.
 * create_VideoMediaCodec must run first, because the other decoder methods dereference
 * mVideoMediaCodec. The last reported format is kept in fields so it can be applied once a surface
 * exists or on resume. A worker started by begin_mediacodec_work renders decoded output, taking
 * the same lock as the input side for each step.
 */
package com.belririo.androidjnitsocket;

import android.content.Context;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belririo.androidjnitsocket.bean.AudioAndVedioBean;
import com.belririo.androidjnitsocket.utils.TcpStreamPlayApi;
import com.belririo.androidjnitsocket.utils.VideoMediaCodec;

import java.nio.ByteBuffer;

/**
 * Joins the board link (JniOpration), the decoder (VideoMediaCodec) and the main screen.
 * Frames and stream formats arrive on the native receive thread; decoder calls hold this
 * object's lock.
 */
public class JniMediaCodecControl implements JniOpration.networkInteface {
    private static final String TAG = "JniMediaCodecControl";

    /**
     * Built with this object as its callback target, so every native event returns through the
     * networkInteface methods below.
     */
    private final JniOpration mJniOpration = new JniOpration(this);
    private VideoMediaCodec mVideoMediaCodec;
    private JniMediacodecControlListener mListener;
    private Thread mWorkThread;
    /**
     * Volatile so the worker's loop sees the false written by stop_work without taking the lock.
     */
    private volatile boolean mWorking = false;

    // the current stream: codec 0 H.264, 1 H.265; width stays 0 until the board reports a format
    private int mCodecType, mWidth, mHeight, mFrameRate = 60;

    /**
     * Both callbacks run on the thread that calls onMetaChanged or set_surface_visibility, not on
     * the main thread, and without this object's lock held.
     */
    public interface JniMediacodecControlListener {
        void onCodeBoardVideoFormateListener(int format_type, int nReswidth);

        void onInfoShowLogoListener(int visibility);
    }

    public JniMediaCodecControl(Context context) {
    }

    public void setJniMediacodecControlListener(JniMediacodecControlListener listener) {
        mListener = listener;
    }

    /**
     * Maps the caller's type to the 0/1 numbering that onMetaChanged uses; any type other than
     * DECODE_H265 counts as H.264 (0). It must precede every other decoder call, since
     * mVideoMediaCodec starts null.
     */
    public synchronized void create_VideoMediaCodec(int type, Context context) {
        mCodecType = type == TcpStreamPlayApi.DECODE_H265 ? 1 : 0;
        mVideoMediaCodec = new VideoMediaCodec(type, context);
    }

    /**
     * Lets callers check that both the wrapper and its MediaCodec exist before calling methods
     * that dereference them.
     */
    public boolean has_create_mediacodec() {
        return mVideoMediaCodec != null && !mVideoMediaCodec.check_if_MediaCodec_null();
    }

    /**
     * Configures and starts the decoder on the view's surface, then applies a stream format the
     * board reported before the surface existed.
     */
    public synchronized void config_only_surfaceHolder(Surface surface) {
        mVideoMediaCodec.config_only_surfaceHolder(surface);
        // mWidth > 0 means onMetaChanged has already run. For example, a 3840-wide format reported
        // before the view had a surface is replayed here right after configuring.
        if (mWidth > 0 && mVideoMediaCodec.get_codecIsOpen()) {
            mVideoMediaCodec.set_mediacodec_meta(mCodecType, mWidth, mHeight, mFrameRate);
        }
    }

    public synchronized void config_surfaceHolder(SurfaceHolder holder) {
        mVideoMediaCodec.config_surfaceHolder(holder);
    }

    public synchronized void start_mediacode() {
        mVideoMediaCodec.start_mediacode();
    }

    public synchronized void resume_mediacodec() {
        // Replays the stored format. If the board never reported one, width and height are 0 and
        // the frame rate is 60.
        mVideoMediaCodec.set_mediacodec_parameter(mCodecType, mWidth, mHeight, mFrameRate);
    }

    public void stop_mediacodec() throws InterruptedException {
        // Runs before taking the lock because the worker takes the same lock on each pass. Joining
        // while holding it would leave the worker blocked at its synchronized block and the join
        // would never return.
        stop_work();
        synchronized (this) {
            mVideoMediaCodec.stop_mediacodec();
        }
    }

    public void stop_clear_mediacodec() {
        try {
            // An interrupted join is only logged; the decoder is still stopped and cleared below.
            stop_work();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            mVideoMediaCodec.stop_clear_mediacodec();
        }
    }

    /**
     * If join is interrupted, the exception leaves before mWorkThread is cleared, so a later
     * begin_mediacodec_work returns without starting a worker.
     */
    private void stop_work() throws InterruptedException {
        mWorking = false;
        if (mWorkThread != null) {
            mWorkThread.join();
            mWorkThread = null;
        }
    }

    /**
     * Starts the worker that renders decoded frames to the surface while the decoder is open.
     */
    public void begin_mediacodec_work() {
        // A second call while a worker exists does nothing; stop_work nulls the field so a new
        // worker can be started.
        if (mWorkThread != null) {
            return;
        }
        mWorking = true;
        mWorkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (mWorking) {
                    int index = -1;
                    // The lock is held for one dequeue and release only, so onData and
                    // onMetaChanged can run between passes.
                    synchronized (JniMediaCodecControl.this) {
                        try {
                            if (mVideoMediaCodec.get_codecIsOpen()) {
                                // A timeout of 0 returns at once. A negative index (no output yet,
                                // or a format or buffer change notice) renders nothing and leads
                                // to the sleep below.
                                index = mVideoMediaCodec.getCodec().dequeueOutputBuffer(info, 0);
                                if (index >= 0) {
                                    // true sends the buffer to the surface the codec was
                                    // configured with.
                                    mVideoMediaCodec.getCodec().releaseOutputBuffer(index, true);
                                }
                            }
                        } catch (IllegalStateException e) {
                            // Thrown when the codec is not executing at that moment; the loop logs
                            // it and keeps polling.
                            Log.e(TAG, "worker: " + e);
                        }
                    }
                    // The worker sleeps only after an empty pass, so a backlog of decoded frames
                    // is drained without pauses; the sleep happens outside the lock.
                    if (index < 0) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker without clearing mWorking or
                            // mWorkThread.
                            return;
                        }
                    }
                }
            }
        }, "mediacodec_work");
        mWorkThread.start();
    }

    /**
     * A frame received from the board: put in a free decoder input buffer and queued.
     */
    @Override
    public synchronized int onData(int av_channel, int FrameType, long timestamp, int cacheID, byte[] data, int len) {
        try {
            MediaCodec codec = mVideoMediaCodec.getCodec();
            // Waits up to 10000 microseconds for a free input buffer while holding the lock. If
            // none frees, -1 tells the native caller the frame was not queued.
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                return -1;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            // clear sets position 0 and limit to capacity, so remaining is the buffer's full size.
            // A 100000-byte frame in a 65536-byte buffer queues its first 65536 bytes.
            buffer.clear();
            // the buffer goes back to the decoder even when the frame is larger than it
            int size = Math.min(len, buffer.remaining());
            buffer.put(data, 0, size);
            // The native timestamp is passed unchanged as the presentation time, with no flags.
            codec.queueInputBuffer(index, 0, size, timestamp, 0);
            return 0;
        } catch (RuntimeException e) {
            Log.e(TAG, "onData: " + e);
            return -1;
        }
    }

    /**
     * Queues an input buffer that is already filled.
     */
    @Override
    public synchronized int Ondata_h264(int inBuffer, int length, long timeUs, int flag) {
        // No catch here, so decoder exceptions reach the native caller. inBuffer must be an index
        // dequeued from this same codec.
        mVideoMediaCodec.getCodec().queueInputBuffer(inBuffer, 0, length, timeUs, flag);
        return 0;
    }

    /**
     * A new stream format from the board, codec first (0 H.264, 1 H.265).
     */
    @Override
    public int onMetaChanged(int codec, int nwidth, int nheight, int nFrameRate) {
        // The four fields change together under the lock, so config_only_surfaceHolder and
        // resume_mediacodec never read a half-updated format.
        synchronized (this) {
            mCodecType = codec;
            mWidth = nwidth;
            mHeight = nheight;
            mFrameRate = nFrameRate;
            // With the decoder closed the format is only stored; config_only_surfaceHolder applies
            // it once a surface arrives.
            if (mVideoMediaCodec.get_codecIsOpen()) {
                mVideoMediaCodec.set_mediacodec_meta(codec, nwidth, nheight, nFrameRate);
            }
        }
        // The listener is called after the lock is released, so a slow UI callback does not hold
        // up decoder calls.
        if (mListener != null) {
            mListener.onCodeBoardVideoFormateListener(codec, nwidth);
        }
        return 0;
    }

    @Override
    public int SetAudioMetaChanged(int av_channel, int nFormat, int nSample, int nChannel, int nCodecID) {
        return 0;
    }

    @Override
    public void set_surface_visibility(int visibility) {
        if (mListener != null) {
            mListener.onInfoShowLogoListener(visibility);
        }
    }

    /**
     * The methods from here on delegate straight to JniOpration and add no state.
     */
    public void native_initSocket(String host, int port) {
        mJniOpration.native_initSocket(host, port);
    }

    public void native_closeSocket() {
        mJniOpration.native_closeSocket();
    }

    public void native_closeApp() {
        mJniOpration.native_closeApp();
    }

    public AudioAndVedioBean native_GetDisplayPara() {
        return mJniOpration.native_GetDisplayPara();
    }

    public VideoEncInfo native_GetVideoEncPara() {
        return mJniOpration.native_GetVideoEncPara();
    }

    public int native_setDecodeDisplayInfo(AudioAndVedioBean audioAndVedioBean) {
        return mJniOpration.native_setDecodeDisplayInfo(audioAndVedioBean);
    }

    public int native_sink_SetActuator(int pwmIndex, int isIn, int vPwmValue) {
        return mJniOpration.native_sink_SetActuator(pwmIndex, isIn, vPwmValue);
    }

    public int sink_SetVideoEncPara(int nBitrate) {
        return mJniOpration.native_SetVideoEncPara(nBitrate);
    }
}
