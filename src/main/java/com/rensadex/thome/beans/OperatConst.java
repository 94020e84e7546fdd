package com.rensadex.thome.beans;

/**
 * Declares no members.
 */
public class OperatConst {
	
}
