/*
 * Holds the ip, port, hostName and mac from a device notification. parseMessage builds it from the
 * bytes of one datagram that carries a JSON object. The fields are set only in the constructor and
 * are read through the getters.
 */
package com.iflytek.smartconfig.message;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotifyMessage implements Serializable{


    private static final long serialVersionUID = 1L;

    private String ip;
    private int port;
    private String hostName;
    private String mac;

    public NotifyMessage(String ip, int port, String hostName, String mac) {
        this.ip = ip;
        this.port = port;
        this.hostName = hostName;
        this.mac = mac;

    }


    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public int getPort() {
        return port;
    }


    public static NotifyMessage parseMessage(byte[] buff, int off, int len) {
        NotifyMessage msg = null;

        String ip;
        int port;
        String hostName;
        String mac;

        if (buff != null) {
            try {
                JSONTokener tok = new JSONTokener(new String(
                        buff, off, len, "utf-8"));
                JSONObject jsonReq = new JSONObject(tok);
                ip = jsonReq.getString("ip");
                port = jsonReq.getInt("port");
                hostName = jsonReq.getString("hostName");
                mac = jsonReq.getString("mac");
                msg = new NotifyMessage(ip, port, hostName, mac);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }


}
