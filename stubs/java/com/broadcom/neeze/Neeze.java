package com.broadcom.neeze;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for Broadcom Neeze (not served: a jar plus a native encoder inside the iFlytek
 * SmartConfig SDK). The real encoder hides SSID and password in the lengths of LAN broadcast
 * packets. This one sends them plainly as one UDP datagram of JSON {"ssid","password","ip"} to
 * PORT on the phone's own LAN address (on this machine that is a loopback address, where the
 * Wi-Fi chair stand-in listens). The chair answers the phone on UDP 10255.
 */
public class Neeze {
    public static final int PORT = 10256;
    private static int packetInterval = 10;

    /**
     * @param ip the sender IP as WifiInfo.getIpAddress() packs it (first octet in the low byte)
     */
    public static void a(String ssid, String password, int ip) {
        DatagramSocket socket = null;
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", ssid);
            json.put("password", password);
            json.put("ip", ip);
            byte[] data = json.toString().getBytes("utf-8");
            InetAddress address = InetAddress.getByAddress(new byte[]{
                    (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(data, data.length, address, PORT));
            Thread.sleep(packetInterval);
        } catch (JSONException e) {
            Log.i("Neeze", "a: " + e);
        } catch (IOException e) {
            Log.i("Neeze", "a: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public static void SetPacketInterval(int ms) {
        packetInterval = ms;
    }
}
