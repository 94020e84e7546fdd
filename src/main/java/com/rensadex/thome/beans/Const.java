/*
 * Shared constants for the app, gathered in one interface so that every field is implicitly
 * public, static and final. The interface holds Chinese text labels for massage modes, body parts
 * and levels, along with handler message codes and intent request codes. It also holds operation
 * codes, button and board ids, keys for stored settings and button-type codes. The numeric groups
 * reuse the same small integers, so a value only means something together with the field or
 * message it is compared against.
 */
package com.rensadex.thome.beans;

/**
 * 相关常量配置
 * 
 */
public interface Const {
	public static final String S_OFF = "";
	public static final String S_ON = "";
	public static final String S_AUTO = "自动";
	/**
	 * These suffixes begin with a space, so they can be joined straight onto a label; for example,
	 * S_AIR_PRESS + S_STOP gives the label followed by a space and STOP.
	 */
	public static final String S_START = " START";
	public static final String S_STOP = " STOP";
	public static final String S_UP = " UP";
	public static final String S_DOWN = " DOWN";
 

	/**
	 * Text labels; the numbered families (rollers, air strength, zero gravity, rocking chair,
	 * velocity) end in the level digit, such as 0 to 5 for air strength.
	 */
	public static final String S_MENU = "菜单";
	/**
	 * S_BODY and S_AIR_AUTO hold the same text, so a comparison by string content cannot tell them
	 * apart.
	 */
	public static final String S_BODY = "气压自动";
	public static final String S_UP_BODY = "上半身自动";
	public static final String S_DOWN_BODY = "下半身自动";
	public static final String S_ROLL0 = "滚轮0";
	public static final String S_ROLL1 = "滚轮1";
	public static final String S_ROLL2 = "滚轮2";
	public static final String S_ROLL3 = "滚轮3";
	public static final String S_AUTO_CHAIR = "摇椅";
	public static final String S_FINGER_PRESS = "指压";
	public static final String S_AREA = "局部";
	public static final String S_AUTO_HOT = "加热";
	public static final String S_POINT = "定点";
	public static final String S_PROCEDURE = "程序";
	public static final String S_AIR_PRESS = "气压按摩";
	public static final String S_AIR_PRESS_PART = "气压部位";
	public static final String S_PAIN_RECOVER = "酸痛改善";
	public static final String S_AIR_AUTO = "气压自动";
	public static final String S_BACK = "背";
	public static final String S_SHOULDER = "肩";
	public static final String S_ARM_PART = "手部";
	public static final String S_WAIST_PART = "腰部";
	public static final String S_SHOULDER_PART = "肩部";
	public static final String S_NECK_PART = "颈部";
	/**
	 * S_BACK_PART holds the hip label rather than the back label; compare it by field, not by what
	 * its name suggests.
	 */
	public static final String S_BACK_PART = "臀部";
	public static final String S_LEG_PART = "腿部";
	
	public static final String S_AIR_STRENTH0 = "气压强度0";
	public static final String S_AIR_STRENTH1 = "气压强度1";
	public static final String S_AIR_STRENTH2 = "气压强度2";
	public static final String S_AIR_STRENTH3 = "气压强度3";
	public static final String S_AIR_STRENTH4 = "气压强度4";
	public static final String S_AIR_STRENTH5 = "气压强度5";
	
	public static final String S_ZERO_GRAVITY0 = "零重力0";
	public static final String S_ZERO_GRAVITY1 = "零重力1";
	public static final String S_ZERO_GRAVITY2 = "零重力2";
	
	public static final String S_ROCKING_CHAIR_0 = "摇椅0";
	public static final String S_ROCKING_CHAIR_1 = "摇椅1";
	public static final String S_ROCKING_CHAIR_2 = "摇椅2";
	public static final String S_ROCKING_CHAIR_3 = "摇椅3";
	
	/**
	 * The vibrate-strength labels hold the same text as S_ROCKING_CHAIR_0 to 3, so matching on
	 * text returns whichever of the two families is checked first.
	 */
	public static final String S_VIBRATE_STRENGTH_0 = "摇椅0";
	public static final String S_VIBRATE_STRENGTH_1 = "摇椅1";
	public static final String S_VIBRATE_STRENGTH_2 = "摇椅2";
	public static final String S_VIBRATE_STRENGTH_3 = "摇椅3";
	
	public static final String S_BLUETOOTH_LINK = "蓝牙连接";
	public static final String S_BLUETOOTH = "蓝牙";
	public static final String S_VELOCITY0 ="速度0";
	public static final String S_VELOCITY1 ="速度1";
	public static final String S_VELOCITY2 ="速度2";
	public static final String S_VELOCITY3 ="速度3";
	public static final String S_VELOCITY4 ="速度4";
	public static final String S_VELOCITY5 ="速度5";
	 
	public static final String S_PART = "部位";
	public static final String S_PAUSE = "暂停";
	public static final String S_RESUME = "启动";
	public static final String S_EXTEND = "幅度";
	public static final String S_WIDTH = "宽";
	public static final String S_NARROW = "窄";
	public static final String S_MIDDLE = "中";
	public static final String S_WHOLE = "全程";
	public static final String S_HAND = "手动";
	public static final String S_KNOCK = "敲击";
	public static final String S_SOFT_KNOCK = "叩击";
	public static final String S_MUSIC = "音乐同步";
	public static final String S_KNEAD_HIT = "揉敲同步";
	public static final String S_KNEAD = "揉捏";
	public static final String S_RELAX = "轻松按摩";
	public static final String S_TIRE_RELIVE = "疲劳恢复";
	public static final String S_STRECH = "舒展按摩";
	public static final String S_MECHENICAL = "机械按摩";
	public static final String	S_FOOT =  "脚";
	public static final String	S_LEG = "腿";
	public static final String	S_HAND_HOT = "加热";
	public static final String	S_HAND_CHAIR = "摇椅";

	/**
	 * Key strings that pair by name with MESSAGE_DEVICE_NAME and MESSAGE_TOAST below.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	
	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * The two request codes must stay distinct so that a returned result can be matched to the
	 * request that started it.
	 */
	public static final int REQUEST_ENABLE_BT = 2;
	// Handler message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * Message types run 1 to 5 with no repeats, so a switch on the message's type reaches exactly
	 * one case.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	
	/**
	 * Operation codes overlap across groups: for example, 1 is TIRE_RELIVE, UP and KNEAD, and 3 is
	 * both WAVELET and RELAX. Code comparing only the number treats such pairs alike, so the
	 * meaning depends on which setting is being read.
	 */
	public static final int NONE=0;//操作定义未使用,用于初始化变量为0
	public static final int TIRE_RELIVE=1;//疲劳恢复
	public static final int STRECH=2;//舒展
	public static final int WAVELET=3;//波动
	public static final int RELAX=3;//轻松按摩
	public static final int PAIN_RECOVER=4;//酸疼恢复
	public static final int UP=1;//上
	public static final int DOWN=2;//下
	public static final int UP_BODY=5;//上半身自动
	public static final int DOWN_BODY=6;//下半身自动
	public static final int KNEAD=1;//揉敲同步
	public static final int KNOCK=2;//敲击
	public static final int KNOCK_BACK=3;//腰背敲击
	public static final int KNOCK_LEG=4;//腿部敲击
	public static final int KNOCK_FOOT=5;//脚部敲击
	public static final int MANUAL=7;//预设手动
	
	public static final int PRESS=5;//快速按摩
	public static final int MUSIC=6;//音乐同步
	public static final int TIMELY_TASK=8;//定时任务
	public static final int THREE_DIMENSION=11;//3d按摩
	
	/**
	 * This value, 6, equals MUSIC and DOWN_BODY.
	 */
	public static final int KNOCK_LONG_PRESS=6;
	
	/**
	 * 20 * 60 = 1200 seconds.
	 */
	public static final int DEFAULT_RUN_TIME=20*60;//默认运行时间20分钟,单位是秒

	public static final int SOFT_KNOCK=4;
	
	public static final int SLEEP_1=8;
	
	public static final int SLEEP_2=9;
	
	public static final int WHOLE_BODY=10;
	

	/**
	 * The values 9 and 7 fall outside the 1 to 5 range of the message types above, so they do not
	 * collide with them if sent through the same handler.
	 */
	public static final int	LOADING_FINISH = 9;
	public static final int	COUNT_DOWN=7;
	


	//按钮定义
	public static final int AUTO_AIRPRESSURE_BUTTON = 22;// 上 自动气压自动按钮
	/**
	 * Auto button ids lie from 20 to 22 and hand button ids from 31 to 34, so the tens digit
	 * separates the two groups.
	 */
	public static final int HAND_AIR_PRESSURE_BUTTON = 31;// 下 手动气压手动按钮
	public static final int AUTO_PROCEDURE_BUTTON = 21;// 程序
	public static final int HAND_PROCEDURE_BUTTON = 32;// 程序
	public static final int AUTO_ZERO_GRAVITY_BUTTON=20;//自动零重力 
	public static final int HAND_ZERO_GRAVITY1_BUTTON=34;//手动零重力 
	public static final int HAND_MECHENICAL_BUTTON=33;//手动机械按摩
	
	
	/**
	 * Board ids use 1 to 4, and the sub-mode ids below reuse 1 to 5, so a board value and a
	 * sub-mode value must not be compared with each other.
	 */
	public static final int AUTO_BOARD = 2;// 上 自动气压板
	public static final int HAND_BOARD = 3;//下 手动
	public static final int MENU_BOARD = 1;//菜单
	public static final int MENU_BOARD_UNSELECTED = 4;//菜单未选择采取屏蔽下拉
	public static final int AUTO_SUB_MODE1 = 1;
	public static final int AUTO_SUB_MODE2 = 2;
	public static final int AUTO_SUB_MODE3 = 3;//脚部自动
	public static final int AUTO_SUB_MODE4 = 4;//腿部自动
	public static final int AUTO_SUB_MODE5 = 5;
	
	/**
	 * Menu and sub-board ids continue from 10 to 14 and clash with none of the board ids 1 to 4.
	 */
	public static final int MENU_ZERO_GRAVITY_BUTTON=10;//零重力菜单按钮
	public static final int SUB_BOARD_BLUETOOTH_SETTINGS=11;//蓝牙设置
	public static final int SUB_BOARD_VOICE_HINT=12;//语音提示
	public static final int SUB_BOARD_BACKGROUND_SETTINGS=13;//背景设置
	public static final int SUB_BOARD_HELP=14;//帮助按钮
	
	/**
	 * Key names for stored settings; changing a string here stops earlier saved values from being
	 * found under the new key.
	 */
	public static final String DB_DEVICENAME="deviceName";
	public static final String DB_DEVICEADDRESS="deviceAddress";
	public static final String DB_BACKGROUNDID="backgroundId";
	public static final String DB_ALLWAYS_ON="allwaysOn";
	public static final String DB_CLICKSOUND="clickSound";//点击时的声音
	public static final String DB_BEEPSOUND="beepSound";//自动开关时的声音
	public static final String DB_VOICESOUND="voiceSound";
 
	
	public static final String EMPTY_STRING = "";
	//定义几种按钮类型
		/**
		 * 普通按钮
		 */
		public static final int XButtonTypeNormal=0; 
		/**
		 * 小按钮
		 */
		public static final int XButtonTypeSmall=1;
		/**
		 * 侧滑按钮
		 */
		public static final int XButtonTypeSlideOut=2; 
		/**
		 * 气压部位(下按钮)
		 */
		public static final int XButtonTypeAirPart=3; 
		/**
		 * 气压部位(上按钮)
		 */
		public static final int XButtonTypeAirPartSmall=4; 
		/**
		 * 含有加减的按钮
		 */
		public static final int XButtonTypeAdjust=5; 
		/**
		 * 含有自定义点击的按钮//自定义comand
		 */
		public static final int XButtonTypeCommand=6; 
		/**
		 * 普通可轮询按钮
		 */
		public static final int XButtonTypeClickable=7; 
		/**
		 * 手动气压部位(上按钮)
		 */
		public static final int XButtonTypeManualAirPartSmall=8; 
		/**
		 * 手动侧滑按钮
		 */
		public static final int XButtonTypeManualSlideOut=9; 
		
		/**
		 * Button-type codes run from 0 to 13 with no gaps or repeats, and these last four carry on
		 * that series.
		 */
		public static final int	XButtonTypeAlert		= 10;	//气压提示
		
		public static final int	XButtonTypeSubMenuSlideOut		= 11;	//子菜单侧边栏
		public static final int	XButtonTypeSubMenuCommend		= 12;	//子菜单命令
		public static final int	XButtonTypeClickableCommand		= 13;	//可点击的命令按钮
}
