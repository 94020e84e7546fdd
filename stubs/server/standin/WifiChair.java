package standin;

import com.broadcom.neeze.Neeze;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Stand-in for the RT8610S Wi-Fi massage chair during provisioning (not served: a device). It
 * listens on UDP Neeze.PORT of the stand-in address for the datagram the Neeze stand-in sends
 * ({"ssid","password","ip"}). While in pairing mode, a datagram with a non-empty SSID and password
 * makes it join that Wi-Fi: it reports itself online to the cloud's device API (DeviceApi, its mac
 * is its product id) and answers the phone at ip:10255 with the JSON NotifyMessage parses
 * ({"ip","port","hostName","mac"}). It then leaves pairing mode, as the chair does.
 */
public class WifiChair {
    public static final String HOST_NAME = "RT8610S";
    public static final String MAC = "ACCF23A1B2C3";
    private static final int PHONE_PORT = 10255;

    private static DatagramSocket socket;
    private static volatile boolean pairing;

    /** Starts listening (once) and puts the chair into pairing mode. */
    public static synchronized void start(String ip) throws SocketException {
        DeviceApi.register(MAC);
        pairing = true;
        if (socket != null) {
            return;
        }
        final DatagramSocket s = new DatagramSocket(new InetSocketAddress(ip, Neeze.PORT));
        socket = s;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                        handle(s, new String(packet.getData(), 0, packet.getLength(), "utf-8"));
                    } catch (IOException e) {
                        // closed by stop()
                    } catch (JSONException e) {
                        System.out.println("WifiChair: not a provisioning datagram: " + e.getMessage());
                    }
                }
            }
        }, "WifiChair");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** The chair loses power: the cloud sees it offline. */
    public static void powerOff() {
        DeviceApi.setOnline(MAC, false, null);
    }

    private static void handle(DatagramSocket s, String text) throws JSONException, IOException {
        JSONObject json = new JSONObject(text);
        String ssid = json.optString("ssid", "");
        String password = json.optString("password", "");
        int ip = json.getInt("ip");
        if (!pairing || ssid.isEmpty() || password.isEmpty()) {
            return;
        }
        pairing = false;
        DeviceApi.setOnline(MAC, true, ssid);
        JSONObject reply = new JSONObject();
        reply.put("ip", s.getLocalAddress().getHostAddress());
        reply.put("port", s.getLocalPort());
        reply.put("hostName", HOST_NAME);
        reply.put("mac", MAC);
        byte[] data = reply.toString().getBytes("utf-8");
        InetAddress phone = InetAddress.getByAddress(new byte[]{
                (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        s.send(new DatagramPacket(data, data.length, phone, PHONE_PORT));
    }
}
