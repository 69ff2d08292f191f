/*
 * Bridges native code and a Java listener. Methods such as setVideoRecevieData, Ondata_h264,
 * SetMetaChanged and SetAudioMetaChanged pass their arguments unchanged to the networkInteface
 * given at construction and return its result. The native declarations let Java drive the socket,
 * decoder buffer queue, MP4 writer, display and encoder settings, and log setup. The static block
 * only writes a log line.
 */
package com.belririo.androidjnitsocket;

import android.content.res.AssetManager;
import android.util.Log;

import com.belririo.androidjnitsocket.bean.AudioAndVedioBean;

import java.nio.ByteBuffer;

public class JniOpration {


	static {
		Log.d("SINK", "loaded jni");
	}
	
	private networkInteface mListener;
	private static final String TAG = "JniOpration";

	/**
	 * Callback contract implemented by the consumer. The forwarding methods call it without a null
	 * check, so constructing with a null listener makes them throw NullPointerException.
	 */
	public interface networkInteface {
		int onData(int av_channel, int FrameType, long timestamp, int cacheID, byte[] data, int len);
		int Ondata_h264(int inBuffer, int length, long timeUs, int flag);
		int onMetaChanged(int codec, int nwidth, int nheight, int nFrameRate);
		int SetAudioMetaChanged(int av_channel, int nFormat, int nSample,int nChannel, int nCodecID);
		void set_surface_visibility(int visibility);
	}

	public JniOpration(networkInteface nwInterface) {
		mListener = nwInterface;
	}
	
	public JniOpration(networkInteface nwInterface, String ip, int port) {
		mListener = nwInterface;
	}
	
	public int setVideoRecevieData(int av_channel, int FrameType, long timestamp,int cacheID, byte[] data, int len) {
		return mListener.onData(av_channel, FrameType, timestamp, cacheID, data,
				len);
		
	}

	public int Ondata_h264(int inBuffer, int length, long timeUs, int flag) {
		return mListener.Ondata_h264(inBuffer, length, timeUs, flag);
	}

	public int SetMetaChanged(int codec, int nwidth, int nheight, int nFrameRate) {
		return mListener.onMetaChanged(codec, nwidth, nheight, nFrameRate);
	}

	public int onAudioMetaChanged(int a1, int a2, int a3, int a4) {
		return 0;
	}

	public int SetAudioMetaChanged(int av_channel, int nFormat, int nSample,int nChannel, int nCodecID) {
		return mListener.SetAudioMetaChanged(av_channel, nFormat, nSample, nChannel, nCodecID);
	}

	public int onAudioData(byte[] a1, long a2, int a3) {
		return 0;
	}

	/**
	 * The listener method returns void, so this method reports 0 whatever the listener does.
	 */
	public int set_surface_visibility(int visible_flag) {
		mListener.set_surface_visibility(visible_flag);
		return 0;
	}



	public native void native_sendData(byte[] bytes);
	
	public native void native_sink_MP4EncoderHelper_begin(String path,int nwidth,int nheight);
	public native void native_sink_MP4EncoderHelper_end();
	public native int native_sink_MP4EncoderHelper_writeH264Data(byte[] data_h264,int size_h264);
	/**
	 * Hands a ByteBuffer to native code together with a player ID; native_sink_enqueDecoderBuffer
	 * later takes a buffer count.
	 */
	public native void native_sink_registerInputBuffers(ByteBuffer bytebuf,int playerID);
	public native int native_sink_SetActuator(int pwmIndex,int isIn,int vPwmValue);
	public native int native_sink_enqueDecoderBuffer(int num);
	public native void native_closeApp();

	public native int native_setDecodeDisplayInfo(AudioAndVedioBean audioAndVedioBean); //设置decode初始化信息

	public native AudioAndVedioBean native_GetDisplayPara(); //获取已经启动的显示信息
	public native int native_SetVideoEncPara(int nBitrate);
	public native VideoEncInfo native_GetVideoEncPara();
	public native void native_setNativeAssetManager(AssetManager _assetManager);

	public native AudioAndVedioBean native_createAudioAndVedioBean();  //若java->C，需要Beank，则在这里创建
	
	/**
	 * The host and port go straight to native code; neither constructor keeps them in a field.
	 */
	public native void native_initSocket(String hostStr, int hostport);
	public native void native_closeSocket();

	public native  String native_initLogutils(String filesPath);

}
