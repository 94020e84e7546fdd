/*
 * Holds the constants and per-instance state used for chair communication over Bluetooth: packet
 * command bytes, frame markers, numbered mode values, key codes, and parallel arrays that line up
 * button pictures, labels and the key codes behind them. Most key codes are written as
 * H10_KEY_POWER_SWITCH plus an offset, so each equals offset + 1, while some later ones are plain
 * literals. Static members are shared across the process. Each instance carries its own public int
 * fields that start at 0 and are changed by direct assignment, since the class has no methods.
 */
package com.rensadex.thome.beans;

import com.rensadex.thome.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Key codes, mode constants and chair state for the Bluetooth protocol.
 */
public class BluetoothTransfer {
	/**
	 * Typed as byte, so these drop into a byte[] packet without a cast; 0x00 to 0x02 fit a signed
	 * byte unchanged.
	 */
	public static final byte PACKET_MASTER_GET_COMMAND = (byte) 0x00;
	public static final byte PACKET_MASTER_ACK_COMMAND = (byte) 0x01;

	public static final byte PACKET_MASTER_SET_STATE = (byte) 0x02;
	
	/**
	 * Each mode is the previous plus one, giving NONE = 0 through AUTO_MODE_3D = 11. Inserting a
	 * name mid-chain renumbers every mode after it, which changes any value already stored or
	 * compared.
	 */
	public static final int AUTO_MODE_NONE = 0;
	public static final int AUTO_MODE_PLHF = AUTO_MODE_NONE + 1;
	public static final int AUTO_MODE_SSAM = AUTO_MODE_PLHF + 1;
	public static final int AUTO_MODE_QSAM = AUTO_MODE_SSAM + 1;
	public static final int AUTO_MODE_STGS = AUTO_MODE_QSAM + 1;
	public static final int AUTO_MODE_JJZD_UP = AUTO_MODE_STGS + 1;
	public static final int AUTO_MODE_JJZD_DOWN = AUTO_MODE_JJZD_UP + 1;
	public static final int AUTO_MODE_MANUAL = AUTO_MODE_JJZD_DOWN + 1;
	public static final int AUTO_MODE_SLEEP_1 = AUTO_MODE_MANUAL + 1;
	public static final int AUTO_MODE_SLEEP_2 = AUTO_MODE_SLEEP_1 + 1;
	public static final int AUTO_MODE_QSQY = AUTO_MODE_SLEEP_2 + 1;
	public static final int AUTO_MODE_3D = AUTO_MODE_QSQY + 1;
	
	/**
	 * Static, so every instance and thread shares one buffer, which stays null until some code
	 * assigns it.
	 */
	public static byte[] messageBuffer;
	/**
	 * One map for the whole process; HashMap is unsynchronized, so concurrent writers need outside
	 * locking.
	 */
	public static Map<String,Integer> signalValueMap = new HashMap<String,Integer>();
	
	/**
	 * Held as int, so SOI is 240 here. Stored into a byte, it needs a cast and reads back as -16.
	 * Neither marker is final, so an assignment anywhere changes it for every user.
	 */
	public static int SOI = 0xF0;
	public static int EOI = 0xF1;

	/**
	 * Base for the offsets below: a key written as POWER_SWITCH + n has value n + 1, for example
	 * LOCATE_FULL = 1 + 41 = 42 and ZERO_GRAVITY = 112.
	 */
	public final static  int H10_KEY_POWER_SWITCH					= 1;	

	public final static  int H10_KEY_LOCATE_FULL				= H10_KEY_POWER_SWITCH+ 41;	
	public final static  int H10_KEY_ZERO_GRAVITY				= H10_KEY_POWER_SWITCH+ 111;	
	public final static  int H10_KEY_LOCATE_PARTIAL					= H10_KEY_POWER_SWITCH+ 4;		
	
	/**
	 * These come to 59, 60 and 61, the same values as CHAIR_AUTO_3_1 to 3_3 below. A received code
	 * equal to one matches both names, and one switch cannot use both as case labels.
	 */
	public final static  int H10_KEY_ZERO_GRAVITY0				= H10_KEY_POWER_SWITCH+ 58;	
	public final static  int H10_KEY_ZERO_GRAVITY1				= H10_KEY_POWER_SWITCH+ 59;	
	public final static  int H10_KEY_ZERO_GRAVITY2				= H10_KEY_POWER_SWITCH+ 60;	
	
	/**
	 * CHAIR_AUTO_0 to 5 are 16 to 21, the codes listed in message_six.
	 */
	public final static  int H10_KEY_CHAIR_AUTO_0				= H10_KEY_POWER_SWITCH+ 15;
	public final static  int H10_KEY_CHAIR_AUTO_1				= H10_KEY_POWER_SWITCH+ 16;
	public final static  int H10_KEY_CHAIR_AUTO_2				= H10_KEY_POWER_SWITCH+ 17;
	public final static  int H10_KEY_CHAIR_AUTO_3				= H10_KEY_POWER_SWITCH+ 18;
	public final static  int H10_KEY_CHAIR_AUTO_4				= H10_KEY_POWER_SWITCH+ 19;
	public final static  int H10_KEY_CHAIR_AUTO_5				= H10_KEY_POWER_SWITCH+ 20;
	
	
	/**
	 * CHAIR_AUTO_0_1 and 0_2 come to 23 and 24, equal to CHAIR_AUTO_7 and CHAIR_AUTO_8 below.
	 */
	public final static  int H10_KEY_CHAIR_AUTO_0_1				= H10_KEY_POWER_SWITCH+ 22;
	public final static  int H10_KEY_CHAIR_AUTO_0_2				= H10_KEY_POWER_SWITCH+ 23;
	public final static  int H10_KEY_CHAIR_AUTO_0_3				= H10_KEY_POWER_SWITCH+ 24;
	public final static  int H10_KEY_CHAIR_AUTO_0_4				= H10_KEY_POWER_SWITCH+ 25;
	
	public final static  int H10_KEY_CHAIR_AUTO_1_1				= H10_KEY_POWER_SWITCH+ 26;
	public final static  int H10_KEY_CHAIR_AUTO_1_2				= H10_KEY_POWER_SWITCH+ 27;
	public final static  int H10_KEY_CHAIR_AUTO_1_3				= H10_KEY_POWER_SWITCH+ 28;
	public final static  int H10_KEY_CHAIR_AUTO_1_4				= H10_KEY_POWER_SWITCH+ 29;	

	public final static  int H10_KEY_CHAIR_AUTO_2_1				= H10_KEY_POWER_SWITCH+ 30;
	/**
	 * The sequence of this group breaks after 2_1 (31): 2_2 is 113, 2_3 is 114 and 2_4 is 58.
	 */
	public final static  int H10_KEY_CHAIR_AUTO_2_2				= H10_KEY_POWER_SWITCH+ 112;
	public final static  int H10_KEY_CHAIR_AUTO_2_3				= H10_KEY_POWER_SWITCH+ 113;
	public final static  int H10_KEY_CHAIR_AUTO_2_4				= H10_KEY_POWER_SWITCH+ 57;
	
	public final static  int H10_KEY_CHAIR_AUTO_3_1				= H10_KEY_POWER_SWITCH+ 58;
	public final static  int H10_KEY_CHAIR_AUTO_3_2				= H10_KEY_POWER_SWITCH+ 59;
	public final static  int H10_KEY_CHAIR_AUTO_3_3				= H10_KEY_POWER_SWITCH+ 60;
	public final static  int H10_KEY_CHAIR_AUTO_3_4				= H10_KEY_POWER_SWITCH+ 61;
	
	public final static  int H10_KEY_CHAIR_AUTO_4_1				= H10_KEY_POWER_SWITCH+ 62;
	public final static  int H10_KEY_CHAIR_AUTO_4_2				= H10_KEY_POWER_SWITCH+ 87;
	public final static  int H10_KEY_CHAIR_AUTO_4_3				= H10_KEY_POWER_SWITCH+ 88;
	public final static  int H10_KEY_CHAIR_AUTO_4_4				= H10_KEY_POWER_SWITCH+ 89;
	
	public final static  int H10_KEY_CHAIR_AUTO_5_1				= H10_KEY_POWER_SWITCH+ 90;
	public final static  int H10_KEY_CHAIR_AUTO_5_2				= H10_KEY_POWER_SWITCH+ 91;
	public final static  int H10_KEY_CHAIR_AUTO_5_3				= H10_KEY_POWER_SWITCH+ 92;
	public final static  int H10_KEY_CHAIR_AUTO_5_4				= H10_KEY_POWER_SWITCH+ 93;
	
	public final static  int H10_KEY_CHAIR_AUTO_6				= H10_KEY_POWER_SWITCH+ 21;
	/**
	 * CHAIR_AUTO_6_1, 7_1 and 8_1 come to 3, 9 and 10, the last three codes in message_nine_new.
	 * CHAIR_AUTO_6 to 8 are 22 to 24.
	 */
	public final static  int H10_KEY_CHAIR_AUTO_6_1				= H10_KEY_POWER_SWITCH+ 2;
	
	public final static  int H10_KEY_CHAIR_AUTO_7				= H10_KEY_POWER_SWITCH+ 22;
	public final static  int H10_KEY_CHAIR_AUTO_7_1				= H10_KEY_POWER_SWITCH+ 8;
	
	public final static  int H10_KEY_CHAIR_AUTO_8				= H10_KEY_POWER_SWITCH+ 23;
	public final static  int H10_KEY_CHAIR_AUTO_8_1				= H10_KEY_POWER_SWITCH+ 9;
	
	public final static  int H10_KEY_SPEED_1					= H10_KEY_POWER_SWITCH+ 45;
	public final static  int H10_KEY_SPEED_2					= H10_KEY_POWER_SWITCH+ 46;
	public final static  int H10_KEY_SPEED_3					= H10_KEY_POWER_SWITCH+ 47;
	public final static  int H10_KEY_SPEED_4					= H10_KEY_POWER_SWITCH+ 48;
	public final static  int H10_KEY_SPEED_5					= H10_KEY_POWER_SWITCH+ 49;
	public final static  int H10_KEY_SPEED_6					= H10_KEY_POWER_SWITCH+ 50;
	
	public final static  int H10_KEY_WIDTH_1					= H10_KEY_POWER_SWITCH+ 42;
	public final static  int H10_KEY_WIDTH_2					= H10_KEY_POWER_SWITCH+ 43;
	public final static  int H10_KEY_WIDTH_3					= H10_KEY_POWER_SWITCH+ 44;
	
	//揉敲压波调摩
	public final static  int H10_KEY_KNEAD						= H10_KEY_POWER_SWITCH+ 31;
	public final static  int H10_KEY_KNOCK						= H10_KEY_POWER_SWITCH+ 32;
	public final static  int H10_KEY_PRESS						= H10_KEY_POWER_SWITCH+ 33;
	public final static  int H10_KEY_SOFT_KNOCK					= H10_KEY_POWER_SWITCH+ 34;
	public final static  int H10_KEY_WAVELET					= H10_KEY_POWER_SWITCH+ 35;
	public final static  int H10_KEY_MUSIC						= H10_KEY_POWER_SWITCH+ 37;
	
	public final static  int H10_KEY_HEAT						= H10_KEY_POWER_SWITCH+ 38;
	
	//自动
	public final static  int H10_KEY_NECK_SHOULDER_AUTO			= H10_KEY_POWER_SWITCH+ 36;
	/**
	 * 1 + 608 = 609 does not fit in one byte, so key codes in general, here and in the groups
	 * below (up to 1585), need more than a byte.
	 */
	public final static  int H10_KEY_BACK_WAIST_AUTO			= H10_KEY_POWER_SWITCH+ 608;
	
	//时间
	public final static  int H10_KEY_WORK_TIME_10MIN			= H10_KEY_POWER_SWITCH+ 79;
	public final static  int H10_KEY_WORK_TIME_20MIN			= H10_KEY_POWER_SWITCH+ 80;
	public final static  int H10_KEY_WORK_TIME_30MIN			= H10_KEY_POWER_SWITCH+ 81;
	
	//速度
	public final static  int H10_KEY_3DSPEED_1					= H10_KEY_POWER_SWITCH+ 83;
	public final static  int H10_KEY_3DSPEED_2					= H10_KEY_POWER_SWITCH+ 84;
	public final static  int H10_KEY_3DSPEED_3					= H10_KEY_POWER_SWITCH+ 85;
	public final static  int H10_KEY_3DSPEED_4					= H10_KEY_POWER_SWITCH+ 86;
	/**
	 * 3DSPEED_5 is 79, below 3DSPEED_1 to 4 (84 to 87), so numeric order does not follow the
	 * suffix.
	 */
	public final static  int H10_KEY_3DSPEED_5					= H10_KEY_POWER_SWITCH+ 78;
	
	
	/**
	 * From here some codes are plain literals with no POWER_SWITCH offset. 3D_STRENGTH is 87, the
	 * same as 3DSPEED_4 (1 + 86), and ROLLER is 23, the same as CHAIR_AUTO_7.
	 */
	public final static  int H10_KEY_3D_STRENGTH				= 87;
	public final static  int H10_KEY_ROLLER						= 23;
	
	public final static  int H10_KEY_ROLLER_0					= 55;
	public final static  int H10_KEY_ROLLER_1					= 52;
	public final static  int H10_KEY_ROLLER_2					= 53;
	public final static  int H10_KEY_ROLLER_3					= 54;

	/**
	 * 3DMODE_1 and 3DMODE_1_normal share 57, while 3DMODE_2 (56) and 3DMODE_3 (95) differ from
	 * their _normal values (58, 59).
	 */
	public final static  int H10_KEY_3DMODE						= 61;
	public final static  int H10_KEY_3DMODE_1					= 57;
	public final static  int H10_KEY_3DMODE_1_normal			= 57;
	public final static  int H10_KEY_3DMODE_2					= 56;
	public final static  int H10_KEY_3DMODE_2_normal			= 58;
	public final static  int H10_KEY_3DMODE_3					= 95;
	public final static  int H10_KEY_3DMODE_3_normal			= 59;
	
	
	public final static  int H10_KEY_CHAIR_AUTO_2_5				= H10_KEY_POWER_SWITCH+ 7;
	public final static  int H10_KEY_CHAIR_AUTO_1_5				= H10_KEY_POWER_SWITCH+ 6;
	
	public final static  int H10_KEY_AIRBAG_AUTO				= H10_KEY_POWER_SWITCH+ 67;	
	
	//气囊部位
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_ARM		= H10_KEY_POWER_SWITCH+ 64;	
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_LEG		= H10_KEY_POWER_SWITCH+ 63;	
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_WAIST	= H10_KEY_POWER_SWITCH+ 65;	
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_BACK	= H10_KEY_POWER_SWITCH+ 66;	
	/**
	 * NECK is 118, the same as SHOULDER_BODY1 and BODY_ONE.
	 */
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_NECK	= H10_KEY_POWER_SWITCH+ 117;	
	/**
	 * 1 + 1040 = 1041.
	 */
	public final static  int H10_KEY_AIRBAG_LOCATE_PART_SHOULDER	= H10_KEY_POWER_SWITCH+ 1040;
	
	//气囊强度
	public final static  int H10_KEY_AIRBAG_STRENGTH_1			= H10_KEY_POWER_SWITCH+ 68;
	public final static  int H10_KEY_AIRBAG_STRENGTH_2			= H10_KEY_POWER_SWITCH+ 69;
	public final static  int H10_KEY_AIRBAG_STRENGTH_3			= H10_KEY_POWER_SWITCH+ 70;
	public final static  int H10_KEY_AIRBAG_STRENGTH_4			= H10_KEY_POWER_SWITCH+ 71;
	public final static  int H10_KEY_AIRBAG_STRENGTH_5			= H10_KEY_POWER_SWITCH+ 72;
	public final static  int H10_KEY_AIRBAG_STRENGTH_0			= H10_KEY_POWER_SWITCH+ 73;
	
	/**
	 * SHOULDER_BODY1 to 9 run from 118 to 126, equal one for one to the literal BODY_ONE to
	 * BODY_NINE below, so either name gives the same code.
	 */
	public final static  int H10_KEY_SHOULDER_BODY1 			= H10_KEY_POWER_SWITCH+ 117;
	public final static  int H10_KEY_SHOULDER_BODY2 			= H10_KEY_POWER_SWITCH+ 118;
	public final static  int H10_KEY_SHOULDER_BODY3				= H10_KEY_POWER_SWITCH+ 119;
	public final static  int H10_KEY_SHOULDER_BODY4				= H10_KEY_POWER_SWITCH+ 120;
	public final static  int H10_KEY_SHOULDER_BODY5				= H10_KEY_POWER_SWITCH+ 121;
	public final static  int H10_KEY_SHOULDER_BODY6				= H10_KEY_POWER_SWITCH+ 122;
	public final static  int H10_KEY_SHOULDER_BODY7				= H10_KEY_POWER_SWITCH+ 123;
	public final static  int H10_KEY_SHOULDER_BODY8				= H10_KEY_POWER_SWITCH+ 124;
	public final static  int H10_KEY_SHOULDER_BODY9				= H10_KEY_POWER_SWITCH+ 125;
	
	//按摩强度
	public final static  int H10_KEY_VIBRATE_STRENGTH_0			= H10_KEY_POWER_SWITCH+ 1520;	
	/**
	 * STRENGTH_1 to 3 step by 16 (1553, 1569, 1585), while STRENGTH_0 is 1521, 32 below
	 * STRENGTH_1.
	 */
	public final static  int H10_KEY_VIBRATE_STRENGTH_1			= H10_KEY_POWER_SWITCH+ 1552;	
	public final static  int H10_KEY_VIBRATE_STRENGTH_2			= H10_KEY_POWER_SWITCH+ 1568;	
	public final static  int H10_KEY_VIBRATE_STRENGTH_3			= H10_KEY_POWER_SWITCH+ 1584;	
	
	//腿部展开
	public final static  int H10_KEY_LEGSTRETCH_START			= H10_KEY_POWER_SWITCH+ 107;	
	public final static  int H10_KEY_LEGSTRETCH_STOP			= H10_KEY_POWER_SWITCH+ 108;	
	
	//腿部收缩
	public final static  int H10_KEY_LEGSHRINK_START			= H10_KEY_POWER_SWITCH+ 109;	
	public final static  int H10_KEY_LEGSHRINK_STOP				= H10_KEY_POWER_SWITCH+ 110;
	
	//行走
	public final static  int H10_KEY_WALK_UP_START				= H10_KEY_POWER_SWITCH+ 95;	
	public final static  int H10_KEY_WALK_UP_STOP				= H10_KEY_POWER_SWITCH+ 96;
	public final static  int H10_KEY_WALK_DOWN_START			= H10_KEY_POWER_SWITCH+ 97;	
	public final static  int H10_KEY_WALK_DOWN_STOP				= H10_KEY_POWER_SWITCH+ 98;
	
	//小腿活化	
	public final static  int H10_KEY_LEGPAD_UP_START			= H10_KEY_POWER_SWITCH+ 103;	
	public final static  int H10_KEY_LEGPAD_UP_STOP				= H10_KEY_POWER_SWITCH+ 104;	
	public final static  int H10_KEY_LEGPAD_DOWN_START			= H10_KEY_POWER_SWITCH+ 105;	
	public final static  int H10_KEY_LEGPAD_DOWN_STOP			= H10_KEY_POWER_SWITCH+ 106;
	
	//背部活化
	public final static  int H10_KEY_BACKPAD_UP_START			= H10_KEY_POWER_SWITCH+ 99;
	public final static  int H10_KEY_BACKPAD_UP_STOP			= H10_KEY_POWER_SWITCH+ 100;	
	public final static  int H10_KEY_BACKPAD_DOWN_START			= H10_KEY_POWER_SWITCH+ 101;	
	public final static  int H10_KEY_BACKPAD_DOWN_STOP			= H10_KEY_POWER_SWITCH+ 102;
	
		
	/**
	 * Written as literals, so they stay equal to SHOULDER_BODY1 to 9 only while both groups are
	 * edited together.
	 */
	public final static  int H10_KEY_BODY_ONE = 118;
	public final static  int H10_KEY_BODY_TWO = 119;
	public final static  int H10_KEY_BODY_THREE = 120;
	public final static  int H10_KEY_BODY_FOUR = 121;
	public final static  int H10_KEY_BODY_FIVE = 122;
	public final static  int H10_KEY_BODY_SIX = 123;
	public final static  int H10_KEY_BODY_SEVEN = 124;
	public final static  int H10_KEY_BODY_EIGHT = 125;
	public final static  int H10_KEY_BODY_NINE = 126;
	
	
	
	/**
	 * Plain literals 0 to 5, unlike the chained SKILL values below.
	 */
	public final static int STRENGTH_3D_MODE_0 = 0;
	public final static int STRENGTH_3D_MODE_1 = 1;
	public final static int STRENGTH_3D_MODE_2 = 2;
	public final static int STRENGTH_3D_MODE_3 = 3;
	public final static int STRENGTH_3D_MODE_4 = 4;
	public final static int STRENGTH_3D_MODE_5 = 5;

	/**
	 * Chained by + 1 from STOP = 0, so SKILL_3D_MODE_7 is 7.
	 */
	public final static int SKILL_3D_MODE_STOP = 0;
	public final static int SKILL_3D_MODE_1 = SKILL_3D_MODE_STOP + 1;
	public final static int SKILL_3D_MODE_2 = SKILL_3D_MODE_1 + 1;
	public final static int SKILL_3D_MODE_3 = SKILL_3D_MODE_2 + 1;
	public final static int SKILL_3D_MODE_4 = SKILL_3D_MODE_3 + 1;
	public final static int SKILL_3D_MODE_5 = SKILL_3D_MODE_4 + 1;
	public final static int SKILL_3D_MODE_6 = SKILL_3D_MODE_5 + 1;
	public final static int SKILL_3D_MODE_7 = SKILL_3D_MODE_6 + 1;
	
	/***滚轮方向		****/
	final public static int ROLLER_STOP = 0;
	/**
	 * Directions run from 0 to 3. They are a separate numbering from the H10_KEY_ROLLER_0 to 3 key
	 * codes (55, 52, 53, 54).
	 */
	final public static int ROLLER_CLOCKWISE = 1;
	public final static int ROLLER_ANTICLOCKWISE = ROLLER_CLOCKWISE + 1;
	public final static int ROLLER_TWO_DIRECTION = ROLLER_ANTICLOCKWISE + 1;
	
	
	/**
	 * A single static monitor for the whole process: code that synchronizes on it excludes every
	 * other holder of it, whichever instance each is working with.
	 */
	public static Object  bluetoothReadLock = new Object();
	/**
	 * Pairs index for index with images_six: entry i is the code for picture i, and 16 to 21 equal
	 * CHAIR_AUTO_0 to 5.
	 */
	public static int [] message_six = {16,17,18,19,20,21};
	public static int [] images_six = {R.drawable.sport, R.drawable.stretch, R.drawable.sleep, R.drawable.work, R.drawable.shoulder_focus, R.drawable.waist_focus};
	/**
	 * Adds 22, 23 and 24 (CHAIR_AUTO_6 to 8), making nine entries to line up with the nine-entry
	 * picture and name arrays.
	 */
	public static int [] message_nine = {16,17,18,19,20,21, 22, 23, 24};
	public static int [] images_tradition = {R.drawable.ic_1sport_hig, R.drawable.ic_2stretch_hig, R.drawable.ic_3sleep_hig, R.drawable.ic_4work_hig, R.drawable.ic_5shoulder_focus_hig, R.drawable.ic_6waist_focus_hig,
			R.drawable.ic_7ceo_hig, R.drawable.ic_8queen_hig, R.drawable.ic_9spa_hig};
	/**
	 * Differs from images_tradition only in the second entry, as names_8580 differs from
	 * names_tradition.
	 */
	public static int [] images_8580 = {R.drawable.ic_1sport_hig, R.drawable.ic_7yoga_hig, R.drawable.ic_3sleep_hig, R.drawable.ic_4work_hig, R.drawable.ic_5shoulder_focus_hig, R.drawable.ic_6waist_focus_hig,
		R.drawable.ic_7ceo_hig, R.drawable.ic_8queen_hig, R.drawable.ic_9spa_hig};
	public static int [] images_nine_new = {R.drawable.ic_1recover_hig, R.drawable.ic_2stretch_hig, R.drawable.ic_3relax_hig, R.drawable.ic_4pain_recover_hig, R.drawable.ic_5upper_body_hig, R.drawable.ic_6lower_body_hig,
			R.drawable.ic_7ceo_hig, R.drawable.ic_8queen_hig, R.drawable.ic_9spa_hig};
	public static int [] images_nine_new_7708 = {R.drawable.ic_1recover_hig, R.drawable.ic_2extend_hig, R.drawable.ic_3relax_hig, R.drawable.ic_4pain_recover_hig, R.drawable.ic_5upper_body_hig, R.drawable.ic_6lower_body_hig,
			R.drawable.ic_7ceo_hig, R.drawable.ic_8queen_hig, R.drawable.ic_9spa_hig};
	/**
	 * Holds the same nine entries as images_nine_new_7708. Being a separate array, editing one
	 * leaves the other unchanged.
	 */
	public static int [] images_nine_new_5860 = {R.drawable.ic_1recover_hig, R.drawable.ic_2extend_hig, R.drawable.ic_3relax_hig, R.drawable.ic_4pain_recover_hig, R.drawable.ic_5upper_body_hig, R.drawable.ic_6lower_body_hig,
			R.drawable.ic_7ceo_hig, R.drawable.ic_8queen_hig, R.drawable.ic_9spa_hig};
	/**
	 * Only six entries, so an index from 6 to 8 taken from a nine-entry array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int [] images_nine_7700 = {R.drawable.ic_1recover_hig, R.drawable.ic_2extend_hig, R.drawable.ic_3relax_hig, R.drawable.ic_4pain_recover_hig, R.drawable.ic_5upper_body_hig, R.drawable.ic_6lower_body_hig};
	/**
	 * Same first six codes as message_nine, then 3, 9 and 10 (CHAIR_AUTO_6_1 to 8_1) in place of
	 * 22 to 24.
	 */
	public static int [] message_nine_new = {16,17,18,19,20,21, 3, 9, 10};
	/**
	 * The words on the pop-up buttons, by index with the picture array of the same name part.
	 * names_nine_new_7708 also serves images_nine_7700 (its first six), and manual_names serves
	 * manual_images_8580 (its first five).
	 */
	public static String [] names_tradition = {"运动恢复", "舒展活络", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "总裁养身", "女王纤体", "心灵SPA"};
	public static String [] names_8580 = {"运动恢复", "椅上瑜伽", "休憩促眠", "工作减压", "肩颈重点", "腰椎舒缓", "总裁养身", "女王纤体", "心灵SPA"};
	public static String [] names_nine_new = {"疲劳恢复", "舒展活络", "轻松按摩", "酸痛改善", "上半身自动", "下半身自动", "总裁养身", "女王纤体", "心灵SPA"};
	public static String [] names_nine_new_5860 = {"疲劳恢复", "舒展按摩", "轻松按摩", "酸痛改善", "上半身自动", "下半身自动", "总裁养身", "女王纤体", "心灵SPA"};
	public static String [] names_nine_new_7708 = {"疲劳恢复", "舒展按摩", "轻松按摩", "酸痛改善", "上半身按摩", "下半身按摩", "总裁养身", "女王纤体", "心灵SPA"};
	/**
	 * Six labels, lining up by index with manual_images and manual_message.
	 */
	public static String [] manual_names = {Const.S_KNEAD, Const.S_SOFT_KNOCK, Const.S_KNOCK, Const.S_FINGER_PRESS, Const.S_KNEAD_HIT, Const.S_MUSIC};
	public static int [] manual_images = {R.drawable.ic_manual_1kneading_hig, R.drawable.ic_manual_2pat_hig, R.drawable.ic_manual_3percussion_hig, R.drawable.ic_manual_4acupressure_hig, 
		R.drawable.ic_manual_5rubshot_hig, R.drawable.ic_manual_6rhythm_hig};
	/**
	 * The 8580 variants drop the sixth entry, so the manual picture and code arrays for it have
	 * five entries.
	 */
	public static int [] manual_images_8580 = {R.drawable.ic_manual_1kneading_hig, R.drawable.ic_manual_2pat_hig, R.drawable.ic_manual_3percussion_hig, R.drawable.ic_manual_4acupressure_hig, 
		R.drawable.ic_manual_5rubshot_hig};
	/**
	 * These equal KNEAD (32), SOFT_KNOCK (35), KNOCK (33), PRESS (34), WAVELET (36) and MUSIC
	 * (38). Order follows the pictures, not the code values.
	 */
	public static int [] manual_message = {32, 35, 33, 34, 36, 38};//kneading, pat, percussion,  acupressure, rubshot, rhythm
	public static int [] manual_message_8580 = {32, 35, 33, 34, 36};//kneading, pat, percussion,  acupressure, rubshot
		
	public String inString = "s";

	/**
	 * Power is kept both as an int and as a boolean. Nothing in this class keeps the two in step,
	 * so reading one says nothing about whether the other was updated.
	 */
	public int bPower = 0;
	public boolean isPowerOn = false;
	public int bIs3D = 0;
	
	public int bHasNoLegExtend = 0;
	
	
	public int bIsNewProc = 0;
	/**
	 * Like every instance field below, this starts at 0 and changes only through direct
	 * assignment, because the class has no methods. Each instance holds its own copy.
	 */
	public int nChairRunState = 0;
	public int nMaunalSubMode = 0;
	public int nBackSubRunMode = 0;
	public int nAutoRunMode = 0;
	public int nManualRunMode = 0;  //0
	public int bKeyWaistHeat = 0; //0
	public int nCurKneadKnockSpeed = 0; //0
	public int nKeyKneadWidth = 0;  //0
	public int nKeySeatVibrateStrength = 0;  //0
	public int airBagStrength = 0;  //0
	public int nKeyBackLocate = 0;
	public int timeSecond = 0; //time
	
	public int bValveFlag = 0;
	public int bRollerEnable = 0;
	public int nRollerPWM = 0;
	
	/**
	 * Airbag fields are separate ints per body area. Setting one leaves the others as they were.
	 */
	public int airBagPart = 0;
	public int airbagAuto = 0;
	public int airbagHand = 0;
	public int airbagSeat = 0;
	public int airbagThigh = 0;
	public int airbagLeg = 0;
	public int airbagFoot = 0;
	public int airbagNeck = 0;
	public int airbagBackWaist = 0;
	public int airbagShoulder = 0;
	
	public int WalkMotorPosition = 0;
	public int ShoulderHeight = 0;
	public int CurrentMode = 0;
	
	public int bodyDetect = 0;
	public int bShoulderAdjust = 0;
	public int bDetectResult = 0;
	public int nFinalWalkMotorLocate = 0;
	
	public int zeroLocate = 0;
	public int nCurFrontPadMotorState = 0;
	public int nCurLegPadMotorState = 0;
	public int nCurBackPadMotorState = 0;
	public int bZLBMotorRunFlag = 0;
	public int nBuzzerMode = 0;
	public int bMP3_AD_Enable = 0;
	public int nAvrADResult = 0;

	public int nIsBusiness = 0;
	
	public int airBagFunPartLeg = 0;
	public int airBagFunPartBackWaist = 0;
	public int airBagFunPartHandShoulder = 0;
	public int airBagFunPartSeat = 0;
	public int airBagPresetTime = 0;
	
	/**
	 * Each starting value of 0 equals the first constant of a matching set above: ROLLER_STOP,
	 * AUTO_MODE_NONE, STRENGTH_3D_MODE_0 and SKILL_3D_MODE_STOP.
	 */
	public int nRollerDirection = 0;
	public int nAutoMode = 0;
	public int n3DModeStrength = 0;
	public int n3DSkillMode = 0;
}
