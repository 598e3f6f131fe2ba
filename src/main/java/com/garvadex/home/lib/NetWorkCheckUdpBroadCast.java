/*
 * Sends one UDP registration query carrying a registration id to a fixed server and reports the
 * reply to a Handler. SearchDev stores the port and id in fields and starts a worker thread. That
 * thread sends a "V3"-prefixed JSON payload, waits up to 30 seconds for one reply, and posts it as
 * message 100, or posts an empty message 101 on any socket, lookup or I/O failure. The socket and
 * packet fields live on the outer object, so concurrent calls share them.
 */
package com.garvadex.home.lib;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkCheckUdpBroadCast {
	private DatagramSocket udpSocket;
	private DatagramPacket packet;
	private DatagramPacket recpacket;
	private String mRegId;
	private String mAddress;
	private int mPort;
	
	
	/**
	 * The fields are assigned before start(), so the new thread sees their values.
	 */
	public void SearchDev(Handler handler,String ip,int port,String regId){
		NetWorkCheckThead netWorkCheckThead=new NetWorkCheckThead(handler);
		mAddress=ip;
		mRegId=regId;
		mPort=port;
		netWorkCheckThead.start();
		
		
	}
	private class NetWorkCheckThead extends Thread{
		private Handler shand;
		private String result;

		public NetWorkCheckThead(Handler handler) {
			this.shand=handler;
		}
		public String newJson(String regid) {
			JSONObject mJsonObject=new JSONObject();
			try {
				mJsonObject.put("cmd", "1");
				mJsonObject.put("regid", regid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mJsonObject.toString();
		}

		public void run() {
			try {
				udpSocket = new DatagramSocket();
				InetAddress seAddress = InetAddress
						.getByName("server.vendor.example");

				// Payload is "V3" followed by JSON such as {"cmd":"1","regid":"abc"}, encoded with
				// the platform default charset.
				byte[] data1 = ("V3" + newJson(mRegId)).getBytes();
				packet = new DatagramPacket(data1, data1.length, seAddress,
						mPort);
				// A receive timeout throws an IOException subclass, so a silent server ends up as
				// message 101.
				udpSocket.setSoTimeout(30000);
				udpSocket.send(packet);
				byte[] msgs = new byte[1024];
				recpacket = new DatagramPacket(msgs, msgs.length);
				udpSocket.receive(recpacket);

				// The first two reply bytes are skipped, e.g. a 10-byte reply becomes an
				// 8-character string.
				result = new String(recpacket.getData(),
						recpacket.getOffset() + 2, recpacket.getLength() - 2);
				System.out.println("result==" + result);
				
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 100;
				shand.sendMessage(msg);

			} catch (SocketException e) {
				e.printStackTrace();
				shand.sendEmptyMessage(101);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				shand.sendEmptyMessage(101);
			} catch (IOException e) {
				e.printStackTrace();
				shand.sendEmptyMessage(101);
			} finally {
				// Runs on success and on every caught failure.
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
			

		}
		
	}

}
