/*
 * Sends one UDP search command to a given address and reports the first reply to a Handler.
 * SearchDev stores the target address and starts a SearDevThread. That thread binds local port
 * 8890, sends a date, time and zone command to port 8888 and waits up to three seconds for one
 * packet. It then records the sender's host address on UrlCombin and passes the reply to
 * PraseResult. A failed send or receive posts Config.TIME_OUT; otherwise the handler gets one
 * Config.SEARCH_DEVICE message, which carries the reply's "data" object only when it parsed with
 * response 0.
 */
package com.garvadex.home.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garvadex.home.actions.Config;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UdpBroadcast {
	private static final String TAG = "UdpBroadcase";
	private String mAddress;
	private int port =8888;
	private DatagramPacket packet;
	private DatagramSocket udpSocket;
	private DatagramPacket recpacket;
	private TimeZone timeZone;
	private SearDevThread searDevThread;
	private Context mContext;

	public UdpBroadcast(Context context) {
		mContext = context;
	}

	public void SearchDev(Handler handler,String address) {
		searDevThread = new SearDevThread(handler);
		// Set before start(), so the thread reads the address given to this call.
		mAddress = address;
		searDevThread.start();
	}

	private class SearDevThread extends Thread {
		private Handler shand;
		private String result;

		public SearDevThread(Handler handler) {
			shand = handler;
		}

		@Override
		public void run() {
			try {
				// A fixed local port; the socket is closed on every path through run, so a later
				// search can bind it again.
				udpSocket = new DatagramSocket(8890);
			
				InetAddress serverAddress = InetAddress.getByName(mAddress);
				
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String date = sDateFormat.format(new Date());
						SimpleDateFormat sTimeFormat = new SimpleDateFormat(
								"HH:mm:ss");
						String time = sTimeFormat.format(new Date());
						int zoneOffset = Calendar.getInstance(
								Locale.getDefault()).get(Calendar.ZONE_OFFSET);
						// ZONE_OFFSET is the raw offset in milliseconds, without daylight saving.
						// Integer division keeps whole hours, so UTC+8 gives 8 and UTC+5:30 gives
						// 5, which are sent as 12+zone, i.e. 20 or 17.
						int zone = zoneOffset / 60 / 60 / 1000;
						String cmd = String.format("00dv=all,%s,%s,%d;",
								date,time,12+zone);
						byte[] data = cmd.getBytes();
						packet = new DatagramPacket(data, data.length,
								serverAddress, port);
						udpSocket.setSoTimeout(3000);
						udpSocket.send(packet);
				
				// 发送结束

				// 接受服务器反馈数据
				byte[] msg = new byte[1024];
				recpacket = new DatagramPacket(msg, msg.length);
				udpSocket.receive(recpacket);
				// The first byte of the reply is skipped, and PraseResult puts "{" in its place
				// before parsing.
				result = new String(recpacket.getData(),
						recpacket.getOffset() + 1, recpacket.getLength() - 1);
				UrlCombin.revogiDeviceURL = recpacket.getAddress().getHostAddress();
		        System.out.println(UrlCombin.revogiDeviceURL+"==result==="+result);
			} catch (Exception e) {
				e.printStackTrace();
				// 释放端口，否则下次搜索无法再绑定
				if (udpSocket != null) {
					udpSocket.close();
				}
				shand.sendEmptyMessage(Config.TIME_OUT);

				return;
			}

			udpSocket.close();
			// 解析返回数据
			PraseResult(result);
		}

		public void PraseResult(String result) {
			Message msg = Message.obtain();
			msg.what = Config.SEARCH_DEVICE;
			try {
				// The reply is URL-decoded and prefixed with "{", e.g.
				// "\"response\":0,\"data\":{...}}" becomes a complete JSON object.
				JSONObject dataJson = new JSONObject("{"
						+ URLDecoder.decode(result, "UTF-8"));
				int resp = dataJson.getInt("response");
				if (resp != 0) {
					// This return still runs the finally block, so a nonzero response or a parse
					// error sends SEARCH_DEVICE with a null obj.
					return;
				} else {
					JSONObject json = dataJson.getJSONObject("data");
					// Stores the device's sn and name in static Config fields for other code to
					// read.
					Config.sn = json.getString("sn");
					Config.sigalWifiSSID = json.getString("name");
					msg.obj = json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				shand.sendMessage(msg);
			}

		}
	}

}
