package com.calreto.util;

/**
 * Handler message codes placed in Message.what. Handlers tell messages apart by these values, so
 * each value must stay unique within the set.
 */
public class AMGMsg {
	
	// 핸들러 메시지 정의

	public static final int HANDLER_PURCHASE_OK = 100100; // 인앱 결제 성공시 반응 메시지
	public static final int HANDLER_PURCHASE_FAIL = 100101; // 인앱 결제 실패시 반응 메세지
	public static final int HANDLER_INIT_INAPP = 100102; // 인앱 결제 시스템 초기화 실패
	public static final int HANDLER_CONFIRM_FAIL = 100103; // 인앱 결제 확인 실패
	public static final int HANDLER_IAP_PURCHASE_CONFIRM = 100104; // 인앱 결제 확인
	public static final int HANDLE_IAP_BUY_ITEM = 100105; // 인앱 결제 시작

	public static final int HANDLER_SHOW_KATOK_LOGIN = 100020;
	public static final int HANDLER_KATOK_CLOSE = 100021;
	public static final int HANDLER_KATOK_LOGOUT = 100022;
	public static final int HANDLER_KATOK_UNREGISTER = 100023;

	public static final int HANDLER_OPEN_MARKET = 100024;
	public static final int HANDLER_LOAD_WEB = 100025;
	public static final int HANDLER_OPEN_URL = 100026;
	public static final int HANDLER_TEXTEDITDIALOG = 100027;

	public static final int HANDLER_OPEN_KAKAOAD = 100200;
	public static final int HANDLER_SET_KAKAOAD_ACTION = 100201;

}
