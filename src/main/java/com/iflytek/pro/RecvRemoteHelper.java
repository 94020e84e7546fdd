/*
 * Waits on UDP port 10255 for device notifications and passes each decoded message, or an error
 * code, to a RecvListener on a background thread. Callers use the one shared instance from
 * getInstance: startRecv binds the socket and starts RecvThread, and stop interrupts the thread
 * and closes the socket. The thread loops while the shared mRecvingSmcfg flag holds, and it ends
 * by itself once the static timeout has passed since it started.
 */
package com.iflytek.pro;

import android.util.Log;

import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;

public class RecvRemoteHelper {

    /**
     * Descriptions for the codes passed to onError; getErrorMessage returns null for any code not
     * listed here.
     */
    public static final HashMap<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>();

    static {
        ERROR_MESSAGES.put(2003, "正在等待结果");
        ERROR_MESSAGES.put(2001, "端口异常");
        ERROR_MESSAGES.put(2002, "扫描超时");
    }

    public static String getErrorMessage(int errorCode){
        return ERROR_MESSAGES.get(errorCode);
    }

    public static RecvRemoteHelper instance = null;
    private RecvThread recvThread;
    private boolean mRecvingSmcfg = false;
    private DatagramSocket socket = null;


    /**
     * Receive window in milliseconds. It is static and read by the loop on each pass, so
     * setTimeout also changes a thread that is already running.
     */
    private static int timeout = 60000;

    private RecvRemoteHelper() {
    }

    public static RecvRemoteHelper getInstance() {
        if (instance == null) {
            instance = new RecvRemoteHelper();
        }

        return instance;
    }

    //启动线程等待消息
    public void startRecv(RecvListener recvListener) {
        // While a receiver thread is still running, a second call only reports 2003. The existing
        // thread and its listener stay unchanged. A thread that ended by its timeout no longer counts.
        mRecvingSmcfg = true;
        if (recvThread != null && recvThread.isAlive()) {
            if (recvListener != null) {
                recvListener.onError(2003);
            }
            return;
        }

        try {
            // Binding fails if the port is already in use; the caller then gets 2001 and no thread
            // starts.
            socket = new DatagramSocket(10255);
        } catch (SocketException e) {
            e.printStackTrace();
            if (recvListener != null) {
                recvListener.onError(2001);
            }
            recvThread = null;
            return;
        }
        recvThread = new RecvThread(socket);
        recvThread.setListener(recvListener);
        recvThread.start();
    }

    //中止接受消息的线程
    public void stop() {
        if (recvThread != null) {
            recvThread.stopThread();
            recvThread = null;
        }

        if (socket != null) {
            // Closing the socket wakes a receive that is blocked in the thread. The interrupt is
            // already set, so the following sleep throws at once and the loop ends.
            socket.close();
        }

    }

    private class RecvThread extends Thread {
        private DatagramSocket socket;
        private RecvListener listener;

        public RecvThread(DatagramSocket socket) {
            super("RecvSmartCfgThread");
            this.socket = socket;
        }

        public void stopThread() {
            this.interrupt();
            mRecvingSmcfg = false;
        }

        public void setListener(RecvListener listener) {
            this.listener = listener;
        }


        @Override
        public void run() {
            super.run();
            // The timeout counts from the start of the thread, so received packets do not extend
            // it.
            long startTime = System.currentTimeMillis();
            while (mRecvingSmcfg) {
                //接收
                byte buff[] = new byte[1024];
                DatagramPacket dp = new DatagramPacket(buff, buff.length);

                try {
                    // Each receive waits only for the time left: with a 60000 ms timeout and 45000
                    // ms gone, it waits 15000 ms. Zero or less becomes 10 ms, because setSoTimeout
                    // treats 0 as waiting forever and rejects negative values.
                    int readTimeout = (int) (timeout - (System.currentTimeMillis() - startTime));
                    if(readTimeout <= 0 ) readTimeout = 10;
                    socket.setSoTimeout(readTimeout);
                    Log.d("RecvRemoteHelper", "mRecvSmcfgSocket | receive");
                    socket.receive(dp);

                    //to object
                    NotifyMessage msg = NotifyMessage
                            .parseMessage(dp.getData(), 0, dp.getLength());
                    if (listener != null) {
                        if (msg != null) {
                            listener.onReceived(msg);
                        } else {
                            listener.onError(2001);
                        }
                    }

                    DebugLog.debug("RecvRemoteHelper", "receive smartConfigConnect acknowledgement.");

                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    // stopThread() interrupted this thread: it ends here, even if a newer session
                    // has set the shared flag again.
                    e.printStackTrace();
                    break;
                }

                // This check also runs after a receive times out, which throws an IOException that
                // is caught above. The listener hears of the timeout once, and then the thread
                // ends.
                if(System.currentTimeMillis() - startTime > timeout) {
                    if (listener != null) {
                        listener.onReceiveTimeOut();
                        Log.e("RecvRemoteHelper", "RecvSmartCfgThread | onReceiveTimeOut ");
                    }
                    break;
                }
            }
            // When the loop ends, the thread closes its socket, which frees the port for a later
            // startRecv.
            socket.close();
            DebugLog.debug("RecvRemoteHelper", "close udp socket.");
        }
    }

    public void setTimeout(int _timeout) {
        timeout = _timeout;
    }

}
