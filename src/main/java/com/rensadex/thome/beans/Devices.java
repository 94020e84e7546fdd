/*
 * Model name strings, held as interface constants.
 */
package com.rensadex.thome.beans;

public interface Devices {

	public static final String RT8600s = "RT8600S"; 
	public static final String RT8610s = "RT8610S"; 
	public static final String RT7700T = "RT7700T"; 
}
