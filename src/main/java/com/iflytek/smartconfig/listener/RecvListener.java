package com.iflytek.smartconfig.listener;

import com.iflytek.smartconfig.message.NotifyMessage;

/**
 * Callbacks of a listen session started by SmartConfigClient.startListen. They are called on the
 * receive thread. Error codes are the keys of RecvRemoteHelper.ERROR_MESSAGES.
 */
public interface RecvListener {

    void onReceived(NotifyMessage notifyMessage);

    void onReceiveTimeOut();

    void onError(int errorCode);
}
