/*
 * Launcher activity that fills the shared Global state before any other screen runs. It stores the
 * display size in landscape form, creates the VIP and config managers, loads the native library
 * and creates the emulator thread. On a first run it shows the main layout and waits for the
 * button. On later runs it opens the game menu at once and closes itself.
 */
package com.evmemex.captcomm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.evmemex.game.Global;
import com.evmemex.game.data.CfgManage;
import com.evmemex.game.data.VipManage;
import com.evmemex.game.emulator.EmuThread;
import com.evmemex.game.menu.MenuActivity;
import com.mobclick.android.MobclickAgent;

public class IavaGameSimu extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//更新友盟在线配置
		MobclickAgent.updateOnlineConfig(this);
		
		//初始化变量
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
    	
    	//由于Android现在屏幕有横竖之分，所以需要做屏幕适配处理
    	if (dm.widthPixels > dm.heightPixels) {
    		// The larger side always goes to screenWidth, so a portrait 480x800 display is stored
    		// as width 800 and height 480.
    		Global.screenWidth 		= dm.widthPixels; 
    		Global.screenHeight 	= dm.heightPixels;
    	} else {
    		Global.screenHeight 	= dm.widthPixels; 
    		Global.screenWidth 		= dm.heightPixels;
    	}
    	
    	Global.mVipManage 	= new VipManage(this);
    	Global.mCfgManage 	= new CfgManage(this);
        // The library is loaded before EmuThread is constructed.
        System.loadLibrary("IavaGameSimuJni");
    	Global.emuThread = new EmuThread(this);
    	
    	if (Global.mCfgManage.isFirstFlag()) {
    		//首次运行，显示主界面
    		setContentView(R.layout.main);
    	} else {
    		//不是首次运行，直接进入游戏菜单
    		startActivity(new Intent(IavaGameSimu.this, MenuActivity.class));
    		finish();
    	}
	}  
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onKnowButtonClicked(View v) {
		// Clearing the flag first makes the next launch skip the main layout.
		Global.mCfgManage.setNotFirstFlag();
		//显示游戏菜单
		startActivity(new Intent(IavaGameSimu.this, MenuActivity.class));
		finish();
	}
	
}
