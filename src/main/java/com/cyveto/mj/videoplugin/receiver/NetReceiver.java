/*
 * Listens for connectivity-change broadcasts and passes each one after the first to an optional
 * INetReceiverListener. The caller registers and unregisters it against the Context given to the
 * constructor, and may set the listener at any time. With no listener set, broadcasts are dropped.
 */
package com.cyveto.mj.videoplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cyveto.mj.videoplugin.interfaces.INetReceiverListener;

public class NetReceiver extends BroadcastReceiver {

	/**
	 * Once true it stays true for this object's life, so registering again does not skip another
	 * first broadcast.
	 */
	private boolean initialized = false;
	private INetReceiverListener forward;
	private Context context;
	
	public NetReceiver(Context context){
		this.context = context;
		initialized = false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The first broadcast arrives right after registering; ignore it
		if (!initialized){
			initialized = true;
		}else{
			if (forward != null){
				forward.receiver();
			}
		}
	}
	
	public void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this,intentFilter);
	}
	
	/**
	 * Call only after registerReceiver, because Android throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void unregisterReceiver(){
		context.unregisterReceiver(this);
	}
	
	public void setINetReceiverListener(INetReceiverListener forward){
		this.forward = forward;
	}

}
