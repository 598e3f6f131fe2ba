// Stands in for the smart-link library: sends the Wi-Fi name and password over UDP to the broadcast-address setting until a plug answers.
package com.hiflying.smartlink;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * The linker of both library versions. start() sends {"ssid","password"} once a second to
 * PORT at the address of the system property broadcast.address. The first plug that answers
 * gives onLinked with the answer's source address, then onCompleted; no answer within
 * TIME_OUT gives onTimeOut. stop() ends the current link without any callback.
 */
public abstract class UdpSmartLinker implements ISmartLinker {
    /** UDP port on which a plug waiting to be linked takes the Wi-Fi name and password. */
    public static final int PORT = 8889;
    /** Milliseconds a link waits for a plug; well within the app's three-minute search. */
    private static final int TIME_OUT = 60000;
    private static final int INTERVAL = 1000;

    private OnSmartLinkListener listener;
    private Link link;

    protected UdpSmartLinker() {
    }

    @Override
    public synchronized void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String... ssid) throws Exception {
        stop();
        JSONObject json = new JSONObject();
        json.put("ssid", ssid[0]);
        json.put("password", password);
        link = new Link(json.toString().getBytes("UTF-8"));
        link.start();
    }

    @Override
    public synchronized void stop() {
        if (link != null) {
            link.socket.close();
            link = null;
        }
    }

    /** Ends the link l if it is still the current one, and gives the listener to call. */
    private synchronized OnSmartLinkListener end(Link l) {
        if (link != l) {
            return null;
        }
        link = null;
        return listener;
    }

    private class Link extends Thread {
        final DatagramSocket socket;
        private final byte[] data;

        Link(byte[] data) throws SocketException {
            this.data = data;
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(INTERVAL);
            setDaemon(true);
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + TIME_OUT;
            byte[] buffer = new byte[1024];
            String moduleIP = null;
            while (moduleIP == null && System.currentTimeMillis() < end) {
                try {
                    InetAddress address = InetAddress.getByName(System.getProperty("broadcast.address", "255.255.255.255"));
                    socket.send(new DatagramPacket(data, data.length, address, PORT));
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    moduleIP = reply.getAddress().getHostAddress();
                } catch (SocketTimeoutException e) {
                    // no plug yet: send again
                } catch (IOException e) {
                    if (socket.isClosed()) {
                        return;
                    }
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e1) {
                        return;
                    }
                }
            }
            socket.close();
            OnSmartLinkListener l = end(this);
            if (l == null) {
                return;
            }
            if (moduleIP != null) {
                l.onLinked(new SmartLinkedModule(moduleIP));
                l.onCompleted();
            } else {
                l.onTimeOut();
            }
        }
    }
}
