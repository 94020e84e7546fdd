/*
 * Wraps a one-byte command in a five-byte frame: start byte, fixed byte, command, checksum, end
 * byte.
 */
package com.rensadex.thome.controllers;

public class ClsUnit {
	public final byte SOI = -16;
	public final byte EOI = -15;
	public final byte VOI = -125;

	public ClsUnit() {
	
	}

	public byte[] getData(byte commond) {
        byte[]data = new byte[5];
        data[0] = SOI;
        data[1] = VOI;
        data[2] = commond;
        // For example, command 0 gives the sum -125, which inverts to 124 and stays 124 after the
        // mask.
        byte checkNum = (byte) (~(byte) (data[1] + data[2]));
        checkNum = (byte) (checkNum & 127);
        data[3] = checkNum;
        data[4] = EOI;
        return data;
	}
}
