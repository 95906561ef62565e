/*
 * Process-wide static state shared by the activities: analytics event names, the screen size, a
 * debug log printer and the manager and emulator objects.
 */
package com.evmemex.game;

import android.util.Log;
import android.util.LogPrinter;

import com.evmemex.game.data.CfgManage;
import com.evmemex.game.data.CoinManage;
import com.evmemex.game.data.VipManage;
import com.evmemex.game.emulator.EmuThread;

public class Global {
	//移动终端服务--电金广告运营状态打点标记
	public final static String activateOneEvent		= "ACTIVATED_USER";
	public final static String buyVipEvent			= "PLAYER_BUY_NUMB";
	public final static String showOfferEvent		= "GOTO_DIANJIN_ADS";
	public final static String appActivatedEvent	= "DIANJIN_APP_ACTIVATED";
	
	/**
	 * Defaults of 320 by 240 stay in place until IavaGameSimu overwrites both with the
	 * landscape-ordered display size.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 240;
	
	/**如果需要向控制台中输出一些相关信息*/
	public static LogPrinter mLogPrinter = new LogPrinter(Log.DEBUG, "IavaDebug");
	
	/**
	 * These stay null until assigned, so a reader must run after its setup.
	 */
	public static VipManage 	mVipManage 		= null;		//VIP模块管理对象
	public static CoinManage	mCoinManage = null;			//游戏币模块管理对象
	public static CfgManage 	mCfgManage = null;			//配置文件管理对象
	public static EmuThread 	emuThread = null; 			//模拟器线程对象
}
