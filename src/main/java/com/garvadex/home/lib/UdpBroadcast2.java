/*
 * Broadcasts the same search command as UdpBroadcast but keeps receiving replies until one
 * matches, then reports it to a Handler. SearchDev starts a SearDevThread, which sends from an
 * ephemeral port to port 8888 and passes the socket to socket(). socket() receives one packet and
 * routes it to PraseResult when an sn was given, or to PraseResult2 otherwise. Each non-matching
 * or unparsable reply calls socket() again, so the search goes on packet by packet. mIsClose is
 * false while a search runs; closeUdpSocket sets it true before closing, which keeps the resulting
 * receive failure from being reported as Config.TIME_OUT.
 */
package com.garvadex.home.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

@SuppressLint("DefaultLocale")
public class UdpBroadcast2 {
	private static final String TAG = "UdpBroadcase";
	private String mAddress;
	private int port =8888;
	private DatagramPacket packet;
	private DatagramSocket udpSocket;
	private DatagramPacket recpacket;
	private TimeZone timeZone;
	private SearDevThread searDevThread;
	private Context mContext;
	private byte[] msgs;
	/**
	 * Set by each SearDevThread constructor, so the newest search's handler gets all messages,
	 * including those from an earlier thread still running.
	 */
	private Handler shand;
	/**
	 * Read only by PraseResult2 and set only by the four-argument SearchDev.
	 */
	private String snModel; 
	public UdpBroadcast2(Context context) {
		mContext = context;
	}
	/**
	 * An empty sn makes socket() use PraseResult2's model match; any other value requires an exact
	 * sn match in PraseResult.
	 */
	String mSn ="";
	public void SearchDev(Handler handler,String address,String sn) {
		searDevThread = new SearDevThread(handler);
		mAddress = address;
		searDevThread.start();
		mSn=sn;
	}
	
	public void SearchDev(Handler handler,String address,String sn,String snModel) {
		searDevThread = new SearDevThread(handler);
		mAddress = address;
		searDevThread.start();
		mSn=sn;
		this.snModel =snModel; 
	}
	public void closeUdpSocket(){
		if(udpSocket != null && !udpSocket.isClosed()){
			
			// Set before closing so that the thread's receive, failing on the closed socket, skips
			// the TIME_OUT message.
			mIsClose =true;
			udpSocket.disconnect();
			
			udpSocket.close();
			
		}
	}
	
	
	private boolean mIsClose =true;
	

	public void setClose(boolean isclose){
		
		this.mIsClose =isclose;
	}
	private class SearDevThread extends Thread {
		private String result;

		public SearDevThread(Handler handler) {
			// Runs on the calling thread inside SearchDev, so the search is marked open before the
			// thread starts.
			mIsClose =false;
			shand = handler;
		}

		@Override
		public void run() {
			try {
				udpSocket = new DatagramSocket();
				InetAddress serverAddress = InetAddress.getByName(mAddress);
				
						// 发送日期、时间和对应时区
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String date = sDateFormat.format(new Date());
						SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm:ss");
						String time = sTimeFormat.format(new Date());
						int zoneOffset = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET);
						int zone = zoneOffset / 60 / 60 / 1000;
						String cmd = String.format("00dv=all,%s,%s,%d;", date, time, 12+zone);
						
						byte[] data = cmd.getBytes();
						packet = new DatagramPacket(data, data.length,serverAddress, port);
						// Applies to each receive on its own, so a stream of non-matching replies
						// can keep the search going past ten seconds.
						udpSocket.setSoTimeout(10000);
						udpSocket.send(packet);
				// 发送结束

				// 接受服务器反馈数据
				msgs= new byte[1024];
				recpacket = new DatagramPacket(msgs, msgs.length);
			//socket == 接收广播 ，匹配sn或者snModel
				socket(udpSocket,recpacket);
				
			} catch (Exception e) {
				e.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
				}
				if(!mIsClose){
				shand.sendEmptyMessage(Config.TIME_OUT);
				}
			}
		
			}
		
		//数据接收，解析后如果不匹配则继续接收
		public void socket(DatagramSocket udpSocket2, DatagramPacket recpacket2) {
			try {
				udpSocket2.receive(recpacket2);
				// As in UdpBroadcast, the first byte is dropped, and the parse methods put "{" in
				// its place.
				result = new String(recpacket2.getData(),recpacket2.getOffset() + 1, recpacket2.getLength() - 1);
		        
		        // The printed address is the one from before this reply, because it is updated
		        // only on a match.
		        System.out.println(UrlCombin.revogiDeviceURL+"==result==="+result);
		        //返回数据解析
		       if("".equals(mSn)){
		    	   PraseResult2(result,recpacket2.getAddress().getHostAddress());
		       }else{
		        PraseResult(result,recpacket2.getAddress().getHostAddress());
		       }
		        
			} catch (IOException e1) {
				// A timeout is a SocketTimeoutException, which is an IOException, so it ends the
				// receive loop here; TIME_OUT is posted only if the search was not closed on
				// purpose.
				udpSocket2.close();
				e1.printStackTrace();
				if(!mIsClose){
				shand.sendEmptyMessage(Config.TIME_OUT);
				}
			}
		}
		
		//解析返回数据，如果Sn不匹配，则继续接收数据，否则匹配。
			public void PraseResult(String result,String address) {
			
			// Matches only replies whose response is 0 and whose data.sn equals mSn exactly. On a
			// match it closes the socket and sends SEARCH_DEVICE with the data object; every other
			// reply, including malformed JSON, goes back to socket() for the next packet.
			try {
				JSONObject dataJson = new JSONObject("{"+ URLDecoder.decode(result, "UTF-8"));
				int resp = dataJson.getInt("response");
				if (resp == 0) {
					JSONObject json = dataJson.getJSONObject("data");
					String sn = json.getString("sn");
					
						if (mSn.equals(sn)) {
							Config.sn = sn;
							UrlCombin.revogiDeviceURL=address;
							Message msg = Message.obtain();
							udpSocket.close();
							msg.obj = json;
							msg.what = Config.SEARCH_DEVICE;
						shand.sendMessage(msg);
					  }else{
						socket(udpSocket,recpacket);
					  }
				}else{
					socket(udpSocket,recpacket);
				}
			} catch (JSONException e) {
			e.printStackTrace();
			socket(udpSocket,recpacket);
			} catch( UnsupportedEncodingException e2){
			 // An encoding error ends the loop without sending any message to the handler.
			 e2.printStackTrace();
			}
		}
			
			//模糊匹配，未匹配则继续接收

			public void PraseResult2(String result,String address2) {
						// Once the search has been closed, the reply is ignored and no further
						// receive is started.
						System.out.println("isClose=="+mIsClose);
					if(!mIsClose){	
						try {
						JSONObject dataJson = new JSONObject("{"+ URLDecoder.decode(result, "UTF-8"));
						int resp = dataJson.getInt("response");
						if (resp == 0) {
							JSONObject json = dataJson.getJSONObject("data");
							String sn = json.getString("sn");
					
						// Accepts an sn that begins with "SWP", whose fourth character equals
						// snModel and whose regid is absent or empty, since optString returns ""
						// for a missing key; e.g. sn "SWP1..." matches snModel "1". An sn shorter
						// than four characters or a null snModel throws an exception not caught
						// here, which reaches run's catch and posts TIME_OUT unless the search was
						// closed.
						if (sn.substring(0, 3).equals("SWP")&& "".equals(json.optString("regid")) && snModel.equals(sn.substring(3,4))) {
							
								Config.sn = sn;
								Config.sigalWifiSSID = json.getString("name");
								UrlCombin.revogiDeviceURL=address2;
								Message msg = Message.obtain();
								msg.what = Config.SEARCH_DEVICE;
								// Unlike PraseResult, a match here sends the reply's "ver" string
								// rather than the data object and leaves the socket open.
								msg.obj =json.getString("ver");
								shand.sendMessage(msg);
							
						  }else{
								socket(udpSocket,recpacket);
						  }
					   }else{
							socket(udpSocket,recpacket);
					   }
						} catch (UnsupportedEncodingException | JSONException e) {
							e.printStackTrace();
							socket(udpSocket,recpacket);
						}
					}
			}
	}

}
