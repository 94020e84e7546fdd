/*
 * Callback that NetReceiver calls on each connectivity broadcast except the first.
 */
package com.cyveto.mj.videoplugin.interfaces;

public interface INetReceiverListener {
	public void receiver();
}
