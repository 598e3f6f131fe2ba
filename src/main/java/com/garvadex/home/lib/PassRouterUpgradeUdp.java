/*
 * Periodically broadcasts a UDP discovery command and marks which known switches answer. run only
 * posts message 1 to a Handler bound to the thread that constructed the object, and that Handler
 * re-posts itself every five minutes. Each sweep clears isRound on every entry of Config.hswitchs,
 * broadcasts a date, time and zone command to port 8888, and reads replies until a 50-second
 * receive timeout. Each reply is parsed as JSON; a matching serial number records the sender's IP,
 * sets isRound and asks Config.mainHandler to refresh.
 */
package com.garvadex.home.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvadex.home.actions.Config;

import java.io.IOException;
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

public class PassRouterUpgradeUdp extends Thread {
	private DatagramSocket udpSocket;
	private DatagramPacket packet;
	private DatagramPacket recpacket;
	private String mAddress;
	private String str;
	private String result;
	private TimeZone timeZone;
	private byte[] msgs;
	private Handler shand;
	/**
	 * Destination UDP port of the broadcast.
	 */
	private int port = 8888;
	/**
	 * While this is true, a receive timeout does not notify shand.
	 */
	private boolean mIsClose = true;

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper;
	 * construct this object on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Clearing the flags first means switches that do not answer this
							// sweep show as not found.
							for (int j = 0; j < Config.hswitchs.size(); j++) {
								Config.hswitchs.get(j).isRound =false;

							}

							udpSocket = new DatagramSocket();
							InetAddress serverAddress = InetAddress
									.getByName(Config.BROADCAST_ADDRESS);

							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd");
							String date = sDateFormat.format(new Date());

							SimpleDateFormat sTimeFormat = new SimpleDateFormat(
									"HH:mm:ss");
							String time = sTimeFormat.format(new Date());

							Calendar cal = Calendar.getInstance(Locale
									.getDefault());

							int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
							// The zone is whole hours plus 12, e.g. UTC+8 gives 28,800,000 ms /
							// 3,600,000 + 12 = 20, and UTC-5 gives 7.
							int zone = zoneOffset / 60 / 60 / 1000 + 12;

							// Produces text like "00dv=all,<yyyy-MM-dd>,<HH:mm:ss>,20;".
							String cmd = String.format("00dv=all,%s,%s,%d;",
									date, time, zone);
							byte[] data = cmd.getBytes();

							packet = new DatagramPacket(data, data.length,
									serverAddress, port);

							// Every reply restarts the wait, so a sweep ends 50 seconds after the
							// last reply.
							udpSocket.setSoTimeout(50000);

							udpSocket.send(packet);

							msgs = new byte[1024];
							recpacket = new DatagramPacket(msgs, msgs.length);
							for (int i = 0; i < Config.hswitchs.size(); i++) {
								Config.hswitchs.get(i).isRound = false;

							}
							socket(udpSocket, recpacket);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				// Schedules the next sweep 300,000 ms later whether or not the current one has
				// finished; a new sweep replaces the shared udpSocket field.
				handler.sendEmptyMessageDelayed(1, 5 * 60 * 1000);
				break;
			default:
				break;
			}
		};
	};

	public void run() {
		// The thread ends right after posting; all later sweeps are driven by the Handler's own
		// rescheduling.
		handler.sendEmptyMessage(1);

	};

	/**
	 * Handles one datagram and then calls itself for the next, so each reply adds a stack frame
	 * until receive throws, usually on timeout, which closes the socket.
	 */
	public void socket(DatagramSocket udpSocket, DatagramPacket recpacket) {

		try {
			udpSocket.receive(recpacket);
			System.out.println("IP==" + recpacket.getAddress().getHostAddress());
			// The first byte of each reply is dropped before parsing.
			result = new String(recpacket.getData(), recpacket.getOffset() + 1,
					recpacket.getLength() - 1);
			praseResult(result, recpacket.getAddress().getHostAddress());
			Log.i("周围的设备", result);
			socket(udpSocket, recpacket);
		} catch (IOException e) {
			udpSocket.close();
			e.printStackTrace();
			if (!mIsClose) {
				shand.sendEmptyMessage(Config.TIME_OUT);
			}

		}

	}

	private void praseResult(String result, String ip) {

		try {
			// The reply is URL-decoded and given an opening brace, e.g.
			// "\"response\":0,\"data\":{\"sn\":\"X1\"}}" becomes a complete JSON object.
			JSONObject dataJson = new JSONObject("{"
					+ URLDecoder.decode(result, "UTF-8"));
			try {
				// Only response 0 is handled; every switch whose sn matches gets marked and
				// triggers its own refresh message.
				if (dataJson.getInt("response") == 0) {
					String sn = dataJson.getJSONObject("data").getString("sn");
					for (int i = 0; i < Config.hswitchs.size(); i++) {
						if (sn.equals(Config.hswitchs.get(i).sn)) {
							Config.hswitchs.get(i).isRound = true;
							Config.hswitchs.get(i).controlIp = ip;
							Config.mainHandler.sendEmptyMessage(Config.UDP_REFRESHMAIN);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
}
