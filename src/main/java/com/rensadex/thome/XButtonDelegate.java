/*
 * Receives XButton events: sendMessage for presses, and popOverClick, whose nonzero return keeps
 * the popover closed.
 */
package com.rensadex.thome;

public interface XButtonDelegate {
	public void sendMessage(XButton sender);
	
	public int popOverClick(XButton sender);

}
