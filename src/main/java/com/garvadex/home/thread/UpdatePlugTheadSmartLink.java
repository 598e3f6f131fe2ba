/*
 * Uploads a firmware image to a device over UDP one packet at a time and reports progress to
 * UpdatePlugSmartLinkListenr. The Handler drives the steps. Message 0 sizes the next packet.
 * Message 1 hands the runnable to a single-thread executor, which builds the packet, sends it and
 * waits for the reply. Message 100 passes the reply to praseData, which posts UPDATE_PLUG or
 * PRASE_FAILURE. A packet must be acknowledged with code 200 before the next is sized; a bad code
 * or a timeout rolls back start and sum and resends the packet after one second, and after the
 * data packets an end packet carries the image length and running checksum.
 */
package com.garvadex.home.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garvadex.home.actions.Config;
import com.garvadex.home.lib.GetHttpAsyncTask;
import com.garvadex.home.lib.ICallback;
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

public class UpdatePlugTheadSmartLink {
	private final int	UPDATE_PLUG			= 0x1001;
	private final int	PRASE_FAILURE		= 0x1002;
	private final int	REQUEST_TIMEOUT		= 0x1003;

	/**
	 * Index of the next firmware byte; the worker advances it and the handler subtracts tempStart
	 * before a resend.
	 */
	int start = 0;
	/**
	 * Milliseconds receive() waits for each reply before the timeout path in case REQUEST_TIMEOUT runs.
	 */
	private final int TIME_OUT = 8000;

	/**
	 * cruuentPckage is 1 for the first send, so packets 1 to length carry data and packet length +
	 * 1 is the end packet.
	 */
	private int length;
	private int remainder;
	int packetSize = 0;
	private String results;
	private DatagramSocket udpSocket;

	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Running total of the unsigned data bytes sent; checkSum holds the last packet's share so a
	 * resend can undo it.
	 */
	int sum = 0;
	private int checkSum;
	int cruuentPckage = 0;
	byte[]  firmware;
	int tempStart = 0;

	InetAddress  serverAddress = null;
	DatagramPacket packet = null;
	private DatagramPacket recPacket  = null;

	private Context mContext;
	private String mSn;

	private int mFailureCount = 0;
	private int mNum;
	private int mTimeOut = 0;
	private long arrayCount = 0;

	/**
	 * The handler field is set before this body runs, and its no-argument Handler ties every case
	 * to the constructing thread's Looper, so this must be built on a thread that has one.
	 */
	public UpdatePlugTheadSmartLink(String sn, byte[] binFileBytes, int len, int rem, Context c) {
		System.out.println("smartLink。。。");
		mSn = sn;
		mContext = c;
		firmware = binFileBytes;
		remainder =  rem;
		length = len;
		arrayCount = firmware.length;
		initSocket();
		handler.sendEmptyMessage(0);

	}

	public void initSocket()  {
		try {
			udpSocket =new DatagramSocket();
			udpSocket.setSoTimeout(TIME_OUT);
			serverAddress = InetAddress.getByName(UrlCombin.revogiDeviceURL);
			System.out.println(serverAddress + "==serverAddress==" + UrlCombin.revogiDeviceURL);
			byte[] msg = new byte[1024];
			recPacket= new DatagramPacket(msg, msg.length);
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

    public void resetDevice(String sn) {
	    System.out.println("重启排插。。。。。。。");
	    String url = UrlCombin.combinUrl(UrlCombin.CMD_RESTART_DEVICE, UrlCombin.plcResetDevice(sn));
	    GetHttpAsyncTask asyncTask = new GetHttpAsyncTask(mContext, url, new ICallback() {
		    @Override
		    public void onFinished(Object result) {
			    System.out.println("重启成功。。。。。。。。。。。。。");
		    }

		    @Override
		    public void onError(Object error) {
			    System.out.println("重启失败。。。。。。。。。。。。。");
		    }
	    });
	    asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


	public UpdatePlugSmartLinkListenr	mUpdatePlugListenr;

	/**
	 * Set this before the first reply, because the handler calls the listener without a null
	 * check.
	 */
	public void onSetUpdatePlugSmartLinkListenr(UpdatePlugSmartLinkListenr l) {
		mUpdatePlugListenr = l;
	}

	public interface UpdatePlugSmartLinkListenr {
		void updateSuccess(int num);
		void updating(int num);
		void updateFailure();
	}

	public void shutdown() {
		executorService.shutdownNow();
	}

	/**
	 * Message codes: 0 advances to the next packet, 1 sends the current packet, 100 handles a
	 * reply, REQUEST_TIMEOUT handles a timeout, 102 resets the device.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PRASE_FAILURE:
				udpSocket.close();
				System.out.println("count==" + count);
				mUpdatePlugListenr.updateFailure();
				break;
			case UPDATE_PLUG:
				if ((int)msg.obj == 200) {
					// Only the end packet has cruuentPckage equal to length + 1, so its
					// acknowledgement ends the upgrade.
					if (cruuentPckage - length == 1) {
						udpSocket.close();
						packetSize = 0;
						System.out.println("checkSum==" + sum);
						mUpdatePlugListenr.updateSuccess(mNum);
						System.out.println("更新成功。。。。。。。。。");
						return;
					}
					mFailureCount = 0;
					mTimeOut = 0;
					handler.sendEmptyMessageDelayed(0, 50);
					mUpdatePlugListenr.updating(mNum);
				} else {
					// Undoing sum and start makes the resend copy the same bytes; the sixth
					// rejection since the last accepted packet or timeout fails the upgrade.
					mFailureCount++;
					sum -= checkSum;
					mTimeOut = 0;
					start -= tempStart;
					System.out.println("发送失败mFailureCount==" + mFailureCount);
					if (mFailureCount > 5) {
						System.out.println("sum==" + sum);
						handler.sendEmptyMessage(PRASE_FAILURE);
					} else {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
				break;
			case 100:	// reply received from the device
				results = new String(recPacket.getData(), recPacket.getOffset() + 1, recPacket.getLength() - 1);
				System.out.println(cruuentPckage + "==results==" + results);
				praseData(results);
				break;
			case 0:
				cruuentPckage++;
				if ((cruuentPckage - length) >= 1 ) {	//接下来发送结束包
					System.out.println("发结束包之前的CheckSum===" + sum);
					// For the end packet, packetSize 5 gives a 27-byte datagram; large images use
					// 8 and give 33 bytes.
					packetSize = 5 + offset;
					handler.sendEmptyMessage(1);
					return;
				}else if (cruuentPckage < length) {
					packetSize = 1024;
				} else {
					// Example: length 3 and remainder 452 send 1024, 1024 and 452 bytes as packets
					// 1 to 3, then the end packet as packet 4; remainder 0 would make packet 3
					// full.
					if (remainder == 0) {
						packetSize = 1024;
					} else {
						packetSize = remainder;
					}
					System.out.println("发送最后剩余的包、、、、、、、" + packetSize);
				}
				handler.sendEmptyMessage(1);
				break;
			case 1:
				executorService.execute(runnable);
				break;
			case 102:
				resetDevice(Config.sn);
				break;
			case REQUEST_TIMEOUT:
				// Up to five timeouts roll back and resend. After that the upgrade fails.
				if (mTimeOut < 5) {
					mFailureCount = 0;
					sum -= checkSum;
					start -= tempStart;
					System.out.println("超时从新发送");
					handler.sendEmptyMessageDelayed(1, 1000);
				}else {
					mTimeOut = 0;
					handler.sendEmptyMessage(PRASE_FAILURE);
				}
				break;
		}
		}
	};

	/**
	 * Cuts the text at its first brace, reads code and num, and posts code as UPDATE_PLUG's obj;
	 * text without a brace posts PRASE_FAILURE.
	 */
	public void praseData(String results) {
		Message msg = Message.obtain();
		try {
			if (!"".equals(results) && results.contains("{")) {
				int start = results.indexOf("{");
				if (start != -1) {
					results = results.substring(start, results.length());
				}
				JSONObject dataJson = new JSONObject(results);
				int code = dataJson.getInt("code");
				mNum = dataJson.getInt("num");
				msg.obj = code;
				msg.what = UPDATE_PLUG;
				handler.sendMessage(msg);
			} else {
				msg.what = PRASE_FAILURE;
				handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	int offset = 0;


	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			byte[] data;
			byte[] header;
			int npacket;
			if (arrayCount > 250000) {	// large images use a four-byte packet index
					data = new byte[25+packetSize];
					header = ("81" + mSn).getBytes();
					// The index takes four bytes, high byte first; offset 3 moves every later
					// field past the extra bytes.
					data[18] = (byte)((cruuentPckage>>24)&0xff);
					data[19] = (byte)((cruuentPckage>>16)&0xff);
					data[20] = (byte)((cruuentPckage>>8)&0xff);
					data[21] = (byte) (cruuentPckage&0xff);
					npacket = cruuentPckage;
					offset = 3;

			}else {
				data = new byte[22+packetSize];
			   header = ("80" + mSn).getBytes();
				data[18] = (byte)cruuentPckage;
				npacket = cruuentPckage;
			}
			// mSn must give at least 16 bytes, or copying 18 header bytes throws.
			System.arraycopy(header, 0, data, 0, 18);
			// The end packet adds nothing to sum, so a resend of it rolls nothing back.
			checkSum = 0;
			tempStart = 0;
			if (npacket <= length) {
				data[19 + offset] = (byte)(packetSize/256);//256*data[19+offset]+data[20+offset]
				data[20 + offset] = (byte)(packetSize%256);
				// Bytes are summed unsigned: 0xFF and 0x01 give checkSum 256, which is sent as its
				// low byte 0x00 after the payload.
				for (int i = 0; i < packetSize; i++) {
					data[21 + offset + i] = firmware[start];
					checkSum = checkSum + (short)(firmware[start] & 0xff);
					start++;
					tempStart++;
				}
				System.out.println(sum + "-------------------" + cruuentPckage + "------------------------checkSum==" + checkSum);
				sum += checkSum;
				data[22+packetSize - 1 + offset] = (byte)(checkSum&0xff);
			} else {	//发送最后的一个结束包
				System.out.println("发送结束包....");
				data[19+offset] = 0;
				data[20+offset] = 0;
				// The image length takes four bytes, then sum's low 16 bits take two, each with
				// the high byte first.
				data[21 + offset]= (byte) ((firmware.length>>24) & 0xFF );
				data[22+offset] =(byte)((firmware.length>>16) & 0xFF);
				data[23+offset] = (byte) ((firmware.length>>8) & 0xFF);
				data[24+offset] = (byte) (firmware.length & 0xFF);
				data[25+offset] = (byte)(sum>>8&0xff);
				data[26+offset] = (byte) ((sum&0xff));
			}

			try {
				// receive waits up to TIME_OUT; a timeout or a send error lands in the catch
				// below.
				packet = new DatagramPacket(data, data.length, serverAddress, 8888);
				udpSocket.send(packet);
				udpSocket.receive(recPacket);
				handler.sendEmptyMessage(100);
			} catch (IOException e) {
				System.out.println("time_out.............");
				mTimeOut++;
				handler.sendEmptyMessage(REQUEST_TIMEOUT);
				e.printStackTrace();
			}
		}
	};
	int count = 0;

	}
