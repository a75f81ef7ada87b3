package com.elmerex.video;

/**
 * Holds only public static final String constants and no behavior. Each one is a compile-time
 * constant, so any class that references it gets the literal copied in when compiled; changing a
 * value here means recompiling every class that uses it. Every value in the class is distinct from
 * every other.
 */
public class VenusConstEventString {
	/**
	 * The three image constants and the three text constants below differ only in their trailing
	 * digit, so 1 through 3 map one-to-one onto distinct strings.
	 */
	public static final String CLICK_ITEM_IMAGE_1 = "com.elmerex.mobilevideo3.imageItem1";
	public static final String CLICK_ITEM_IMAGE_2 = "com.elmerex.mobilevideo3.imageItem2";
	public static final String CLICK_ITEM_IMAGE_3 = "com.elmerex.mobilevideo3.imageItem3";
	
	public static final String CLICK_ITEM_TEXT_1 = "com.elmerex.mobilevideo3.textItem1";
	public static final String CLICK_ITEM_TEXT_2 = "com.elmerex.mobilevideo3.textItem2";
	public static final String CLICK_ITEM_TEXT_3 = "com.elmerex.mobilevideo3.textItem3";
	
	/**
	 * These come in matched pairs for the 1_5 and 1_4 sets, and the value suffix repeats the name
	 * suffix, so CLICK_Item_UP_1_5 ends in "btnup15".
	 */
	public static final String CLICK_Item_UP_1_5 = "com.elmerex.mobilevideo3.btnup15";
	public static final String CLICK_Item_DOWN_1_5 = "com.elmerex.mobilevideo3.btndown15";
	public static final String CLICK_Item_UP_1_4 = "com.elmerex.mobilevideo3.btnup14";
	public static final String CLICK_Item_DOWN_1_4 = "com.elmerex.mobilevideo3.btndown14";
	public static final String CLICK_First_ACTION_1_5 = "com.elmerex.mobilevideo3.clickFirstLine15";
	public static final String CLICK_Second_ACTION_1_5 = "com.elmerex.mobilevideo3.clickSecondLine15";
	public static final String CLICK_First_ACTION_1_4 = "com.elmerex.mobilevideo3.clickFirstLine14";
	public static final String CLICK_Second_ACTION_1_4 = "com.elmerex.mobilevideo3.clickSecondLine14";
	
	/**
	 * These values use "itemup"/"itemdown", while the CLICK_Item constants above use
	 * "btnup"/"btndown", so the two families never share a value even with the same 1_5 or 1_4
	 * suffix.
	 */
	public static final String ACTION_WIDGET_ITEM_UP_1_5 = "com.elmerex.mobilevideo3.itemup15";
	public static final String ACTION_WIDGET_ITEM_DOWN_1_5 = "com.elmerex.mobilevideo3.itemdown15";
	public static final String ACTION_WIDGET_ITEM_UP_1_4 = "com.elmerex.mobilevideo3.itemup14";
	public static final String ACTION_WIDGET_ITEM_DOWN_1_4 = "com.elmerex.mobilevideo3.itemdown14";
	public static final String ACTION_WIDGET_CONFIG_INFO = "com.elmerex.mobilevideo3.widgetsConfigInfo";
	public static final String ACTION_WIDGET_RELOAD_SKIN = "com.elmerex.mobilevideo3.widgetsreloadskin";
	public static final String ACTION_WIDGET_ITEM_UP_2_4 = "com.elmerex.mobilevideo3.itemup24";
	public static final String ACTION_WIDGET_ITEM_DOWN_2_4 = "com.elmerex.mobilevideo3.itemdown24";
	public static final String CLICK_Img_ACTION_1_5 = "com.elmerex.mobilevideo3.clickImgLine15";
	public static final String CLICK_Img_ACTION_1_4 = "com.elmerex.mobilevideo3.clickImgLine14";
	public static final String WIDGETS_PULL_NET = "com.elmerex.mobilevideo3.widgetNetRequest";
		
	public static final String SEARCH_BTN_CLICK = "com.elmerex.mobilevideo3.clickSearchBtn";
	
	/**
	 * The name ends in 24, but the value has no digit suffix.
	 */
	public static final String WAITVIEW_TEXT_CLICK24 = "com.elmerex.mobilevideo3.clickWaitViewText";
	
	/**
	 * This value has an extra dotted "notification." segment before its last part, unlike the
	 * other constants here.
	 */
	public static final String NOTIFICATION_NET_GETDATA = "com.elmerex.mobilevideo3.notification.getNetData";
	public static final String CLICK_NOTIFICATIONTEXT_ACTION="com.elmerex.mobilevideo3.notificaticustomTextonclick";
	public static final String CLICK_NOTIFICATIONPROCESS_ACTION="com.elmerex.mobilevideo3.notificaticustomProcessonclick";
	public static final String CLICK_NOTIFICATION_ACTION="com.elmerex.mobilevideo3.notificationclick";
	public static final String CLICK_NOTIFICATION_EVENT_DOWNCOMPLETE = "com.elmerex.mobilevideo3.downcomplete";
	public static final String CLICK_NOTIFICATION_EVENT_COMMUNITY = "com.elmerex.mobilevideo3.community";
	public static final String CLICK_NOTIFICATION_EVENT_PULLNEW = "com.elmerex.mobilevideo3.pullnews";
	/**
	 * The name is all lower case, unlike the other constants, and its value repeats the name after
	 * the shared prefix.
	 */
	public static final String appointmentclick="com.elmerex.mobilevideo3.appointmentclick";
	//个推点击通知的返回事件
	public static final String CLICK_NOTIFICATIONTEXT_GeTui="com.hoge.android.chinablue.notificationGetui";


}
