/*
 * Sets up the shared native codec control and the bean objects at application start and exposes
 * them through static getters. It also reads and changes the streaming board's Wi-Fi settings over
 * one shared telnet session. The reader methods are guarded by the mb_wifi_mux flag, so a caller
 * arriving while another read is running gets "0.0" at once instead of waiting.
 * mb_telnet_has_connect lets readers reuse one login across calls. The setters log in afresh,
 * apply a uci change, commit and reboot, then repeat the sequence on AP_IP and call
 * exit_get_wifi_signal_power so the next reader logs in again.
 */
package com.belririo.androidjnitsocket;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belririo.androidjnitsocket.bean.AudioAndVedioBean;
import com.belririo.androidjnitsocket.bean.VideoBean;
import com.belririo.androidjnitsocket.utils.VideoParamsUtil;

public class GApp extends Application  {

	/**
	 * Created once in onCreate and stays null if that construction threw, so callers of
	 * get_jniMediaCodecControl must check for null.
	 */
	private static JniMediaCodecControl mjniMediaCodecControl;

	/**
	 * Set after a successful login so readers skip connect; only exit_get_wifi_signal_power clears
	 * it.
	 */
	public boolean mb_telnet_has_connect = false;

	
	private TelnetUtils telnet;

	
	private static Context context;

	public static String xjip = "192.168.42.1";

	public static String getXjip() {
		return xjip;
	}

	public static void setXjip(String xjip2) {
		xjip = xjip2;
	}

	public static AudioAndVedioBean maudioAndVedioBean;
	public static VideoBean mVideoBean;

	/**
	 * Copies field by field into the existing bean instead of replacing it, so references handed
	 * out earlier by get_audioAndVedioBean see the new values; onCreate must have run first or the
	 * target is null.
	 */
	public static void set_audioAndVedioBean(AudioAndVedioBean audioAndVedioBean) {

		maudioAndVedioBean.setFpsID(audioAndVedioBean.getFpsID());
		maudioAndVedioBean.setnAudioId(audioAndVedioBean.getnAudioId());
		maudioAndVedioBean.setnChnNum(audioAndVedioBean.getnChnNum());
		maudioAndVedioBean.setnDisplayId(audioAndVedioBean.getnDisplayId());
		maudioAndVedioBean.setNresId(audioAndVedioBean.getNresId());
		maudioAndVedioBean.setConnect_status(audioAndVedioBean
				.getConnect_status());

	}

	public static AudioAndVedioBean get_audioAndVedioBean() {
		return maudioAndVedioBean;
	}

	/**
	 * Reader busy flag: set on entry and cleared on every later return path, so one command
	 * sequence at a time uses the telnet session.
	 */
	boolean mb_wifi_mux = false;


	@Override
	public void onCreate() {
		super.onCreate();
		try{
			Log.e("GApp","onCreate()-------------------------------------------");


		// The beans are built before the native control, so they exist even if
		// JniMediaCodecControl construction throws.
		maudioAndVedioBean = new AudioAndVedioBean();
		mVideoBean = new VideoBean();
		
		context = getApplicationContext();

			mjniMediaCodecControl = new JniMediaCodecControl(context);
			telnet = new TelnetUtils();

		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public void onTerminate() {
		if (mjniMediaCodecControl != null){
			mjniMediaCodecControl.native_closeApp();
		}
		super.onTerminate();
		Log.e("GApp", "onTerminate------------");
	}

	public static JniMediaCodecControl get_jniMediaCodecControl() {
		return mjniMediaCodecControl;
	}

	public static Context getContext() {
		return context;
	}

	public enum Wifi_get_info_type{
		ALL,
		PASSWORD,
		MAC,
		CHANNEL,
		POWER,
		SIGNAL
	}

	// Quotes a value for the remote shell so it is passed as one literal argument
	private static String shellQuote(String value) {
		// Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen); ab'c becomes 'ab'\''c'. A null value becomes 'null' through
		// String.valueOf.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	// The poller logs in to the board again; a setting also calls it when done, as it moved the shared telnet
	public void exit_get_wifi_signal_power(){
		this.mb_telnet_has_connect = false;
		mb_wifi_mux = false;
	}

	/**
	 * Returns the MAC address of the first listed station, taken as the 18 characters before "(on
	 * wlan0)" and trimmed; "Station aa:bb:cc:dd:ee:ff (on wlan0)" yields "aa:bb:cc:dd:ee:ff". If
	 * the marker is absent, indexOf gives -1, substring throws, and the result stays "0.0".
	 */
	public String get_wifi_remote_MAC(){

		if (mb_wifi_mux)
			return "0.0";
		mb_wifi_mux = true;

		String res = "0.0";

		try{

			if ( ! mb_telnet_has_connect){
				boolean done = telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>");

				Thread.sleep(200);

				if (done) {
					mb_telnet_has_connect = true;
				}else{
					mb_wifi_mux = false;
					// After a failed login the method waits 800 ms before returning "0.0", which
					// slows down a caller that polls in a loop.
					Thread.sleep(800);
					return "0.0";// 不发数据
				}
			}

			try {

				// The trailing \r ends the command line for the remote shell.
				String commandStr = "iw dev wlan0 station dump |egrep \"Station|signal|tx bitrate|rx bitrate\"\r";

				String  shellcommandResultSignal_pre;

				shellcommandResultSignal_pre = telnet.sendCommand(commandStr);

				int uppos = shellcommandResultSignal_pre.indexOf("(on wlan0)");
				res = shellcommandResultSignal_pre.substring(uppos -18, uppos).trim();


				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


		}catch (Exception e){
			e.printStackTrace();
		}

		mb_wifi_mux = false;

		return res;
	}






	/**
	 * Returns the text between "signal avg:" and "tx bitrate:", cut at the first "[". For "signal
	 * avg: -45 [-47, -49] dBm" this gives "-45 " with a trailing space, because trim runs before
	 * the cut. A missing marker throws inside the outer try, and the method returns "0.0".
	 */
	public String get_wifi_signal_power_test(){
		String res = "0.0";

		if (mb_wifi_mux)
			return res;
		mb_wifi_mux = true;

		try{

			if ( ! mb_telnet_has_connect){
				boolean done = telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>");

				Thread.sleep(200);

				if (done) {
					mb_telnet_has_connect = true;
				}else{
					mb_wifi_mux = false;
					Thread.sleep(800);
					return "0.0";// 不发数据
				}
			}

			String commandStr = "iw dev wlan0 station dump |egrep \"Station|signal|tx bitrate|rx bitrate\"\r";

			String  shellcommandResultSignal_pre;
			String  shellcommandResultSignal;

			shellcommandResultSignal_pre = telnet.sendCommand(commandStr);

			int uppos = shellcommandResultSignal_pre.indexOf("signal avg:");


			shellcommandResultSignal = shellcommandResultSignal_pre.substring(uppos + 11, shellcommandResultSignal_pre.indexOf("tx bitrate:")).trim();
			shellcommandResultSignal = shellcommandResultSignal.substring(0, shellcommandResultSignal.indexOf("["));
			res = shellcommandResultSignal;

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		mb_wifi_mux = false;

		return res;
	}

	/**
	 * The ALL type joins MAC, power, channel and signal with commas in that order, for example
	 * "aa:bb:cc:dd:ee:ff,20,6,-45 ". Any other type returns only its own field. Power and channel
	 * each send their own iwinfo command.
	 */
	public String get_wifi_signal_info(Wifi_get_info_type wifi_get_info_type){

		String res = "0.0";

		if (mb_wifi_mux)
			return res;
		mb_wifi_mux = true;

		try{


			if ( ! mb_telnet_has_connect){
				boolean done = telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>");

				Thread.sleep(200);

				if (done) {
					mb_telnet_has_connect = true;
				}else{
					mb_wifi_mux = false;
					Thread.sleep(800);
					return "0.0";// 不发数据
				}
			}

			// collected separately so a failure part-way returns "0.0"
			String info = "0.0";

			if (Wifi_get_info_type.MAC == wifi_get_info_type || Wifi_get_info_type.ALL == wifi_get_info_type) {
			try {

				String commandStr = "ifconfig\r";

				String  shellcommandResultSignal_pre;

                shellcommandResultSignal_pre = telnet.sendCommand(commandStr);

				// Empty ifconfig output ends the call with "0.0" and releases the busy flag
				// itself, because this return skips the release at the end.
				if (shellcommandResultSignal_pre.trim().length() <= 0) {
					mb_wifi_mux = false;
					return "0.0";
				}

				// The MAC is read at fixed offsets: 22 characters starting 38 characters after the
				// first "wlan0", then trimmed. It depends on the exact layout of ifconfig output.
				int start_pos = shellcommandResultSignal_pre.indexOf("wlan0") + 38;

				info = shellcommandResultSignal_pre.substring(start_pos, start_pos + 22).trim();


				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}




			if (Wifi_get_info_type.POWER == wifi_get_info_type || Wifi_get_info_type.ALL == wifi_get_info_type) {
			try {

				String commandStr = "iwinfo wlan0 info\r";
				String shellcommandResultSignal_pre;
				String shellcommandResultSignal;

				shellcommandResultSignal_pre =telnet.sendCommand(commandStr);

				// Scans forward until the next character is 'd'. For "Tx-Power: 20 dBm", uppos
				// points at the space after the colon, downpos stops one past "20", and the
				// trimmed substring is "20". With no 'd' the scan runs off the end and throws, and
				// the outer catch returns "0.0".
				int uppos = shellcommandResultSignal_pre.indexOf("Tx-Power:") + 9;
				int downpos = uppos + 2;
				while (shellcommandResultSignal_pre.charAt(downpos + 1) != 'd')
					downpos++;

				shellcommandResultSignal = shellcommandResultSignal_pre.substring(uppos, downpos).trim();

				if (Wifi_get_info_type.ALL == wifi_get_info_type) {
					info = info + ',';
					info+=shellcommandResultSignal;
				}else{
					info = shellcommandResultSignal;
				}




				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}






			if (Wifi_get_info_type.CHANNEL == wifi_get_info_type || Wifi_get_info_type.ALL == wifi_get_info_type){
			try {

				String commandStr = "iwinfo wlan0 info\r";

				String shellcommandResultSignal_pre;
				String shellcommandResultSignal;

				shellcommandResultSignal_pre = telnet.sendCommand(commandStr);

				// The scan stops before "(". In "Channel: 6 (2.437 GHz)" it stops at once, giving
				// "6". With "Channel: 11 (" it moves one step further, giving "11".
				int uppos = shellcommandResultSignal_pre.indexOf("Channel:") + 8;
				int downpos = uppos + 2;
				while (shellcommandResultSignal_pre.charAt(downpos + 1) != '(')
					downpos++;

				shellcommandResultSignal = shellcommandResultSignal_pre.substring(uppos, downpos).trim();

				if (Wifi_get_info_type.ALL == wifi_get_info_type) {
					info = info + ',';
					info+=shellcommandResultSignal;
				}else{
					info = shellcommandResultSignal;
				}

				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}



			if (Wifi_get_info_type.SIGNAL == wifi_get_info_type || Wifi_get_info_type.ALL == wifi_get_info_type){

				try {

					String commandStr = "iw dev wlan0 station dump |egrep \"Station|signal|tx bitrate|rx bitrate\"\r";

					String shellcommandResultSignal_pre;
					String shellcommandResultSignal;

					shellcommandResultSignal_pre = telnet.sendCommand(commandStr);

					int uppos = shellcommandResultSignal_pre.indexOf("signal avg:");
					shellcommandResultSignal = shellcommandResultSignal_pre.substring(uppos + 11, shellcommandResultSignal_pre.indexOf("tx bitrate:")).trim();
					shellcommandResultSignal = shellcommandResultSignal.substring(0, shellcommandResultSignal.indexOf("["));

					if (Wifi_get_info_type.ALL == wifi_get_info_type) {
						info = info + ',';
						info+=shellcommandResultSignal;
					}else{
						info = shellcommandResultSignal;
					}

					try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
			info = "0.0";
		}
	}

			res = info;


		}catch (Exception e){
			e.printStackTrace();
		}

		mb_wifi_mux = false;

		return res;
	}



    /**
     * Returns 0 on success, -1 if the first login fails, -2 if the login to AP_IP fails, and -3 on
     * any exception. Every path ends with exit_get_wifi_signal_power, which clears both telnet
     * flags.
     */
    public int set_wifi_password(String password){

		int res = 0;

		try{

			if ( ! telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -1;// 不发数据
			}
			mb_telnet_has_connect = true;// logged in to the board, so the poller does not log in again meanwhile

			Thread.sleep(200);

			String  commandStr;
			// Quoting keeps spaces or shell characters in the password as one uci value.
			commandStr = "uci set wireless.@wifi-iface[0].key="+shellQuote(password)+"\r";
			telnet.sendCommand(commandStr);
			Thread.sleep(200);

			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);
			Thread.sleep(200);

			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);

			// The second login goes to AP_IP rather than TCP_IP, and the same set, commit and
			// reboot sequence is sent there.
			if ( ! telnet.connect(VideoParamsUtil.instance().AP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -2;// 不发数据
			}


			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "uci set wireless.@wifi-iface[0].key="+shellQuote(password)+"\r";
			telnet.sendCommand(commandStr);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);







		}catch (Exception e){
			e.printStackTrace();
			exit_get_wifi_signal_power();
			return -3;
		}

		exit_get_wifi_signal_power();

		return res;
	}

	/**
	 * Same two-host sequence and return codes as set_wifi_password, applied to
	 * wireless.radio0.channel.
	 */
	public int set_wifi_channel(String channel){
		int res = 0;


		try{

			if ( ! telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -1;// 不发数据
			}
			mb_telnet_has_connect = true;// logged in to the board, so the poller does not log in again meanwhile

			Thread.sleep(200);

			String  commandStr;


			commandStr = "uci set wireless.radio0.channel=" + shellQuote(channel) + "\r";
			telnet.sendCommand(commandStr);
			Thread.sleep(200);
			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);
			Thread.sleep(200);

			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);

			if ( ! telnet.connect(VideoParamsUtil.instance().AP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -2;// 不发数据
			}


			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "uci set wireless.radio0.channel=" + shellQuote(channel) + "\r";
			telnet.sendCommand(commandStr);

			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}

			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);

			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}

			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);


		}catch (Exception e){
			e.printStackTrace();
			exit_get_wifi_signal_power();
			return -3;
		}

		exit_get_wifi_signal_power();

		return res;





	}

	/**
	 * Same two-host sequence and return codes as set_wifi_password, applied to
	 * wireless.radio0.txpower.
	 */
	public int set_wifi_power(String power){
		int res = 0;


		try{

			if ( ! telnet.connect(VideoParamsUtil.instance().TCP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -1;// 不发数据
			}
			mb_telnet_has_connect = true;// logged in to the board, so the poller does not log in again meanwhile

			Thread.sleep(200);

			String  commandStr;


			commandStr = "uci set wireless.radio0.txpower=" + shellQuote(power) + "\r";
			telnet.sendCommand(commandStr);

			Thread.sleep(200);
			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);
			Thread.sleep(200);

			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);

			if ( ! telnet.connect(VideoParamsUtil.instance().AP_IP, 23, "root", "<telnet-password>")) {
				exit_get_wifi_signal_power();
				return -2;// 不发数据
			}


			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "uci set wireless.radio0.txpower=" + shellQuote(power) + "\r";
			telnet.sendCommand(commandStr);

			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}

			commandStr = "uci commit\r";
			telnet.sendCommand(commandStr);

			try{

				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}


			commandStr = "reboot\r";
			telnet.sendCommand(commandStr);




		}catch (Exception e){
			e.printStackTrace();
			exit_get_wifi_signal_power();
			return -3;
		}

		exit_get_wifi_signal_power();

		return res;

	}

    public void connectTCB() {
    }


}
