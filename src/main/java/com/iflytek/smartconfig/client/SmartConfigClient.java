package com.iflytek.smartconfig.client;

import com.broadcom.neeze.Neeze;
import com.iflytek.pro.RecvRemoteHelper;
import com.iflytek.smartconfig.listener.RecvListener;

/**
 * Static entry points over the shared RecvRemoteHelper instance.
 */
public class SmartConfigClient {

    /**
     * 设置接收超时时间
     */
    public static void setRecvTimeOut(int timeOuts){
        // Value is in milliseconds and shared by every listen session.
        RecvRemoteHelper.getInstance().setTimeout(timeOuts);
    }

    /**
     * 获取错误信息说明
     */
    public static String getErrorDescription(int errorCode){
        // Returns null for any code other than 2001, 2002 or 2003.
        return RecvRemoteHelper.getErrorMessage(errorCode);
    }

    /**
     * 开始发送ssid,password
     */
    public static void send(String ssid,String password,int timeOuts){
        Neeze.a(ssid,password,timeOuts);
    }

    /**
     * 开始监听
     */
    public static void startListen(RecvListener recvListener){
        // Only one listen session runs at a time. Another call while it runs (before stopListen or
        // its timeout) reports 2003.
        RecvRemoteHelper.getInstance().startRecv(recvListener);
    }

    /**
     * 停止监听
     */
    public static void stopListen(){
        RecvRemoteHelper.getInstance().stop();
    }
    /**
     * 设置发送数据包的时间间隔
     */
    public static void setPacketInterval(int millSeconds){
        Neeze.SetPacketInterval(millSeconds);
    }


}
