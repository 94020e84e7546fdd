package com.rensadex.thome.beans;

/**
 * Declares no members or fields.
 */
public class Wifi_bean {
	
}
