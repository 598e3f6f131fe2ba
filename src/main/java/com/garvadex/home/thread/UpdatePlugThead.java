/*
 * Uploads a firmware image to a device over UDP in numbered packets, one at a time, waiting for a
 * JSON reply after each. The handler drives a state machine: message 0 picks the next packet
 * number and size, 1 hands the send-and-receive runnable to a single-thread executor, 100 parses
 * the reply, and UPDATE_PLUG either advances or rolls back. After a non-200 reply or a receive
 * timeout, start and sum are rolled back by the last packet and the same packet is resent a second
 * later; more than five consecutive failures of either kind end the update. Construction opens the
 * socket and immediately queues the first packet, so the listener must be set before the first
 * reply arrives.
 */
package com.garvadex.home.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garvadex.home.lib.UrlCombin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePlugThead {
	private final int UPDATE_PLUG = 0X1001;//升级设备 
	private final int PRASE_FAILURE = 0X1002;
	private final int REQUEST_TIMEOUT = 0X1003;
	public UpdatePlugListenr mUpdatePlugListenr;
	/**
	 * Index of the next firmware byte to send; advanced per byte by the runnable and rolled back
	 * by tempStart on failure.
	 */
	int start = 0;
	private final int TIME_OUT = 10000;
	/**
	 * Packets 1 to length carry data and packet length+1 is the end packet; e.g. length 3 with
	 * remainder 452 sends 1024, 1024 and 452 bytes, then packet 4.
	 */
	private int length;
	private DatagramSocket udpSocket;
	int packetSize=0;//包大小
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private int remainder;
	private String mSn;
	byte[] firmware;
	/**
	 * Running sum of every data byte sent; the end packet carries its low 16 bits.
	 */
	int sum = 0;
	int cruuentPckage = 0;
	int tempStart = 0;
	InetAddress serverAddress = null;
	DatagramPacket packet = null;
	private DatagramPacket recPacket = null;
	private Context mContext;
	private String results;
	/**
	 * Byte sum of the packet built last, kept so a failure can subtract it from sum.
	 */
	private int checkSum;
	private int mFailureCount = 0;
	private int mTimeOut = 0;
	private int mNum;
	/**
	 * Firmware size; above 250000 it selects the header with a four-byte packet number.
	 */
	private long arrayCount = 0;

	public UpdatePlugThead(String sn, byte[] binFileBytes, int length, int remainder, Context context){
		System.out.println("AP and PLC升级。。。");
		mSn = sn;
		mContext = context;
		firmware = binFileBytes;
		this.remainder = remainder;
		this.length = length;
		arrayCount = firmware.length;
		initSocket();//开启UDP
		handler.sendEmptyMessage(0);
	}

	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PLUG://升级设备
					int code = (Integer)msg.obj;
					if(code==200){
						// A difference of 1 means the acknowledged packet was the end packet.
						if(cruuentPckage-length==1){//发送结束包了
							udpSocket.close();
							packetSize=0;//包大小
							System.out.println("checkSum=="+sum);
							mUpdatePlugListenr.updateSuccess(mNum);
						}else{//还没发结束包。。
							mFailureCount = 0;
							mTimeOut=0;
							sendEmptyMessage(0);
							System.out.println("sum=="+sum);
							mUpdatePlugListenr.updating(mNum);
						}
					}else{//发送失败
						// Packet number is left unchanged and message 1 is sent rather than 0, so
						// the resend rebuilds the same packet from the rolled-back start.
						mFailureCount++;
						sum = sum - checkSum;//重新计算从开线的check_sum
						mTimeOut=0;//超时时间重置为0
						start = start - tempStart;
						System.out.println("发送失败mFailureCount=="+mFailureCount);
						// The sixth consecutive non-200 reply gives up.
						if(mFailureCount>5){
							System.out.println("sum=="+sum);
							sendEmptyMessage(PRASE_FAILURE);
						}else{
							sendEmptyMessageDelayed(1, 1000);//每秒发一次包
						}
					}
					break;
				case PRASE_FAILURE://解析失败
					udpSocket.close();
					System.out.println("count=="+count);
					mUpdatePlugListenr.updateFailure();
					break;
				case REQUEST_TIMEOUT://请求超时
					mFailureCount = 0;//连续发送失败次数
					sum = sum - checkSum;//重新计算从开线的check_sum
					start = start - tempStart;
					mTimeOut++;
					isTimeOut=false;//判断是超时的判断条件
					if(mTimeOut>5){
						sendEmptyMessage(PRASE_FAILURE);
					}else{
						sendEmptyMessageDelayed(1, 1000);//每秒发一次包
					}
					break;
				case 100:
					// The first reply byte is skipped and the rest decoded with the platform
					// default charset.
					results = new String(recPacket.getData(),recPacket.getOffset()+1,recPacket.getLength()-1);
					System.out.println(cruuentPckage+"==results=="+results);
					praseData(results);
					break;
				case 0:
					cruuentPckage ++;
					if(cruuentPckage-length>=1){
						System.out.println("发结束包之前的CheckSum==="+sum);
						// In single-number mode, offset is 0 and the packet is 27 bytes, whose
						// last index, 26, holds the sum's low byte.
						packetSize = offset+5;//发结束包的包长
						handler.sendEmptyMessage(1);
					}else{
						if(cruuentPckage<length){
							packetSize=1024;//包大小
						}else{
							// A remainder of 0 means the last data packet is full.
							if(remainder==0){
								packetSize=1024;//包大小
							}else{
								packetSize = remainder;//包大小
							}
							System.out.println("发送最后剩余的包、、、、、、、"+packetSize);
						}
						handler.sendEmptyMessage(1);
					}
					break;
				case 1:
					// Send and blocking receive run on the single worker thread, so only one
					// packet is in flight; results return through handler messages.
					executorService.execute(runnable);
					break;
			}
		};
	};
	
	
	int offset = 0;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			 byte[] data;
			 int npacket;
			// The multi mode uses header "81" plus sn and a big-endian packet number in bytes 18
			// to 21, and offset 3 shifts every later field; only 18 header bytes are copied, so
			// the header string must encode to at least 18 bytes.
			if(arrayCount>250000){//支持大固件升级,固件长度大于25万字节时
				isTimeOut = true;
				String temp = "81" + mSn;// 多包升级常量+sn
				byte[] cmd_body = temp.getBytes();
				data = new byte[25 + packetSize];
				System.arraycopy(cmd_body, 0, data, 0, 18);// 取前18个字节作为命令头
				data[18] = (byte) (cruuentPckage >> 24 & 0xff);// 第19个字节
				data[19] = (byte) (cruuentPckage >> 16 & 0xff);// 第20个字节
				data[20] = (byte) (cruuentPckage >> 8 & 0xff);// 第21个字节
				data[21] = (byte) (cruuentPckage & 0xff);// 第22个字节
				npacket = cruuentPckage;
				offset = 3;
			}else{
				String temp = "80" + mSn;// 单包升级常量+sn
				byte[] cmd_body = temp.getBytes();
				
				// 22 bytes plus payload: 19 header and number bytes, 2 length bytes and 1 checksum
				// byte.
				data = new byte[22 + packetSize];
				System.arraycopy(cmd_body, 0, data, 0, 18);// 取前18个字节作为命令头
				data[18] = (byte) cruuentPckage;// 第19个字节
				npacket = cruuentPckage;
			}
			// The end packet adds nothing to sum, so a resend of it rolls nothing back.
			checkSum = 0;
			tempStart = 0;
			if (npacket <= length) {// 如果packet序号不大于最后一包的序号
				// Length is big-endian, e.g. 1024 is written as 4 then 0.
				data[19 + offset] = (byte) (packetSize / 256);// 长度高位
				data[20 + offset] = (byte) (packetSize % 256);// 长度低位
				for (int i = 0; i < packetSize; i++) {// 数据
					data[21 + offset + i] = firmware[start];// 依次写入长度为packetSize的固件数据
					// Unsigned byte values are summed but only the low byte is sent, e.g. bytes
					// 0xFF and 0x02 give 257, sent as 0x01.
					checkSum += (short) (firmware[start] & 0xFF);
					start++;
					tempStart++;
				}
				System.out.println(sum+"-------------------"+cruuentPckage+"------------------------checkSum=="+checkSum);
				sum += checkSum;//全部数据校验和
				data[22 + offset + packetSize - 1] = (byte) ((checkSum) & 0xFF);// 最后一个字节为校验和
			} else {
				System.out.println("发送结束包....");
				data[19 + offset] = 0;// 长度高位
				data[20 + offset] = 0;// 长度低位
				// Total firmware length is written as four big-endian bytes.
				data[21 + offset] = (byte) ((firmware.length >> 24) & 0xFF);// 固件总长度
				data[22 + offset] = (byte) ((firmware.length >> 16) & 0xFF);
				data[23 + offset] = (byte) ((firmware.length >> 8) & 0xFF);
				data[24 + offset] = (byte) (firmware.length & 0xFF);
				data[25 + offset] = (byte) ((sum >> 8) & 0xFF);// 全部数据校验和
				data[26 + offset] = (byte) (sum & 0xFF);
			}
			try {
				// 发送UDP数据包
				packet = new DatagramPacket(data, data.length, serverAddress,8888);
				udpSocket.send(packet);
				// The receive waits up to TIME_OUT, set in initSocket; a timeout throws an
				// IOException and posts REQUEST_TIMEOUT.
				udpSocket.receive(recPacket);
				handler.sendEmptyMessage(100);
			} catch (IOException e) {
				 System.out.println("time_out.............");
				 handler.sendEmptyMessage(REQUEST_TIMEOUT);
				e.printStackTrace();
			}
		
		}
	};
	int count = 0;
	boolean isTimeOut = false;
	/**
	 * 解析revogi设备升级返回的json结果
	 */
	public void praseData(String results){
		Message msg = Message.obtain();
		int code = 0;
		try {
			// Text before the first brace is dropped; an empty or brace-less reply ends the
			// update.
			if(!"".equals(results)&&results.contains("{")){
				int start = results.indexOf("{");
				if(start!=-1){
					results = results.substring(start, results.length());
				}
				JSONObject dataJson = new JSONObject(results);
				code = dataJson.getInt("code");
				// This num is the value the listener callbacks receive.
				mNum = dataJson.getInt("num");
				msg.obj = code;
				msg.what = UPDATE_PLUG;
				handler.sendMessage(msg);
			}else{
				msg.what = PRASE_FAILURE;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onSetUpdatePlugLister(UpdatePlugListenr updatePlugListenr){
		mUpdatePlugListenr = updatePlugListenr;
	}
	
	/**
	 * shutdownNow interrupts the worker and drops queued sends.
	 */
	public void shutdown(){
		executorService.shutdownNow();
	}
	
	public interface UpdatePlugListenr{
		public void updateSuccess(int num);
		public void updating(int num);
		public void updateFailure();
	}
	
	/**
	 * 开启udp端口监听
	 */
	public void initSocket() {
		try {
			udpSocket = new DatagramSocket();
			//设置接收超时时间
			udpSocket.setSoTimeout(TIME_OUT);
			// The host is resolved once; every packet goes to port 8888 on it.
			serverAddress = InetAddress.getByName(UrlCombin.revogiDeviceURL);
			System.out.println(serverAddress+"==serverAddress=="+UrlCombin.revogiDeviceURL);
			
			// 接收缓冲区，发送数据后等待设备回复，规定时间内收不到回复则判定超时
			byte[] msg = new byte[1024];
			recPacket = new DatagramPacket(msg, msg.length);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}
}
