/*
 * Hosts the game screen: it wires the touch input view, turns lifecycle events and popup buttons
 * into state codes for Global.emuThread, and holds the latest pad bits for the emulator thread to
 * read. The exit, game-over and buy popups are built once in onCreate, and popupFlag marks the
 * first two as showing so onResume does not restart emulation under them. Entering the screen
 * tries to spend one coin and goes on whatever the result; continuing after game over costs
 * another coin and falls back to the buy popup when the balance is short.
 */
package com.evmemex.game.emulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.bt.BTRunIO;
import com.evmemex.game.input.IController;
import com.evmemex.game.input.InputHandler;
import com.evmemex.game.input.InputHandlerFactory;
import com.evmemex.game.input.InputView;
import com.evmemex.game.menu.VipActivity;
import com.mobclick.android.MobclickAgent;

public class EmuActivity extends Activity implements IController {

	/**
	 * Set in onCreate and read from the emulator thread by EmuThread.gameOver; it is null before
	 * the first onCreate.
	 */
	public static EmuActivity mInstence;

	public static EmuActivity getInstence(){
		return mInstence;
	}
	
	private InputView inputView = null;
	private InputHandler inputHandler = null;
	public InputView getInputView(){
		return inputView;
	}
	public InputHandler getInputHandler(){
		return inputHandler;
	}
	
	// ============================ pop window
	private PopupWindow exitPopupWin = null;
	private PopupWindow overPopupWin = null;
	private PopupWindow buyPopupWin = null;
	/**
	 * The buy popup never changes this flag.
	 */
	private boolean popupFlag = false;
	
	public void onGoVipClicked(View view) {
		VipActivity.enterFlag = 1;
		Intent intent = new Intent(this, VipActivity.class);
		startActivity(intent);
	}
	
	public void onReturnGameClicked(View view){
		exitPopupWin.dismiss();
		popupFlag = false;
		Global.emuThread.SetState(Global.emuThread.EMU_STATE_RUN);
	}
	
	public void onContinueGameClicked(View view){
		// RUN is sent before COIN; on a short balance the game-over popup stays up with the buy
		// popup over it.
		if(Global.mCoinManage.spendCoinNum(1)){
			overPopupWin.dismiss();
			popupFlag = false;
			Global.emuThread.SetState(Global.emuThread.EMU_STATE_RUN);
			Global.emuThread.SetState(Global.emuThread.EMU_STATE_COIN);
		}else{
			showBuyPopWindow();
		}
	}
	
	public void onExitGameClicked(View view){
		exitPopupWin.dismiss();
		overPopupWin.dismiss();
		popupFlag = false;
		Global.emuThread.SetState(Global.emuThread.EMU_STATE_RESET);
		finish();
	}
	
	/**
	 * Created with the activity on the main thread, so showOverPopWindow, which gameOver calls
	 * from the emulator thread, does its popup work on the main thread.
	 */
	private Handler _handler = new Handler();
	public void showOverPopWindow() {
		_handler.post(new Runnable() {  
            public void run() {  
            	overPopupWin.showAtLocation((View) findViewById(R.id.EmulatorFrame), Gravity.CENTER, 0, 0);  
                popupFlag = true;  
            }  
        }); 
	}
	
	private void createPopWindow(){
		View viewPop = View.inflate(this, R.layout.emu_exit_popup, null);
		// The final true makes the popup focusable so it takes key input; the heights are fixed
		// pixel values.
		exitPopupWin = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
		
		// 联机状态下隐藏去VIP购买界面的按钮
		if(BTRunIO.gClientOrServer > 0){
			// Any value above 0 hides the button, and the game-over popup repeats the same test.
			Button button = (Button)viewPop.findViewById(R.id.EmuPopGoVip);
			button.setVisibility(View.INVISIBLE);
		}
		
		exitPopupWin.setAnimationStyle(R.style.PopupAnimation);
		
		viewPop = View.inflate(this, R.layout.emu_over_popup, null);
		overPopupWin = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
		overPopupWin.setAnimationStyle(R.style.PopupAnimation);
		if(BTRunIO.gClientOrServer > 0){
			Button button = (Button)viewPop.findViewById(R.id.EmuPopGoVip);
			button.setVisibility(View.INVISIBLE);
		}
			
		viewPop = View.inflate(this, R.layout.menu_buy_popup, null);
		buyPopupWin = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, 184, true);
		buyPopupWin.setBackgroundDrawable(new BitmapDrawable());
		buyPopupWin.setAnimationStyle(R.style.PopupAnimation);
	}
	
	private void showBuyPopWindow(){
		buyPopupWin.showAtLocation((View) findViewById(R.id.EmulatorFrame), Gravity.CENTER, 0, 0);
	}
		
	private void showExitPopWindow(){
		exitPopupWin.showAtLocation((View) findViewById(R.id.EmulatorFrame), Gravity.CENTER, 0, 0);
		popupFlag = true;
	}
	
	public void onGotoShopClicked(View view){
		buyPopupWin.dismiss();
    	Global.mCoinManage.mdianjin.ShowAds();
	}
	
	public void onCancelBuyClicked(View view){
		buyPopupWin.dismiss();
	}
	
	// ============================ pop window end
	
	// 模拟器的输入数据
	private static int inputData = 0;		// 默认初始化没有数据，游戏请求就会统一发送0
	/**
	 * The low 32 bits of data replace all earlier bits. Both statics are synchronized because the
	 * emulator thread reads the bits through EmuThread.getInputData.
	 */
	public static synchronized void setPadData(int p, long data ){   
		inputData = (int)data;
    }   
	public static synchronized int getInputData(){
		// 第8位置位时同时置上第6、7位
		if( (inputData & X_VALUE) != 0 ){
			// The added bits are stored back, so they stay set until the next setPadData.
			inputData |= A_VALUE;
			inputData |= B_VALUE;
		}
		return inputData;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       mInstence = this;
       setContentView(R.layout.emu); 
       
       // 创建弹出界面
       createPopWindow();

       // 创建界面--------------------------------------------------------------
       inputHandler = InputHandlerFactory.createInputHandler(this);
  	   inputView = (InputView) findViewById(R.id.EmuInput);
  	   inputView.setMAME4all(this);
  	   inputView.setOnTouchListener(inputHandler);
 
 	   // 这里是主要处理数据初始化
       inputData = 0;			// 默认没有数据
       
       // 进入游戏消耗一枚游戏币
       Global.mCoinManage.spendCoinNum(1);

	   BTRunIO.BTSetFlagJni(BTRunIO.gClientOrServer);
	   
	   // mAudio is created on the emulator thread, so this relies on that thread having reached
	   // that step.
	   Global.emuThread.mAudio.resumuAudio();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean handled = false;
    	switch(keyCode) {  
    	case KeyEvent.KEYCODE_BACK:
    	{
    		// Returning true consumes the back key, so the activity stays open behind the exit
    		// popup.
    		Global.emuThread.SetState(Global.emuThread.EMU_STATE_PAUSE);
    		showExitPopWindow();
    		handled = true;
    	}break;
    	}
    	return handled;  
    }
    
    @Override
   	public void onResume() {
   		super.onResume();
   		MobclickAgent.onResume(this);
   		if( !popupFlag )
   			Global.emuThread.SetState(Global.emuThread.EMU_STATE_RUN);
   	}
       
   	@Override
   	public void onPause() {
   		super.onPause();
   		MobclickAgent.onPause(this);
   		Global.emuThread.SetState(Global.emuThread.EMU_STATE_PAUSE);
   	}
       
   	@Override
    public void onDestroy() {
   		BTRunIO.closeSocket();
   		Global.emuThread.mAudio.pauseAudio();
   		super.onDestroy();
    }
}
