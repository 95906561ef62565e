/*
 * Shows three checkboxes for the bullet, food and gun extras and turns the choices into calls on
 * the emulator thread. vipCheckedInit rebuilds every box on create and resume from the ownership
 * flags in Global.mVipManage and a saved bitmask in Global.mCfgManage. Owned items show white and
 * can be toggled. Unowned ones show gray, stay unchecked, and open a popup that can lead to
 * ShopActivity. The back and enter buttons save the mask, call the matching emuThread setters and
 * finish, and the enter button also starts EmuActivity when not opened from a game.
 */
package com.evmemex.game.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.bt.BTRunIO;
import com.evmemex.game.emulator.EmuActivity;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VipActivity extends Activity{
	/**
	 * Static, so the value holds across instances; onCreate and both button handlers read it.
	 */
	public static int enterFlag = 0;//1 when opened from a running game
	/**
	 * Maps each checkbox to 1 when its item is owned and 0 when not. onCheckBoxClick unboxes the
	 * value, so a clicked view must have been put here by vipCheckedInit.
	 */
	private Map<View, Integer> vipCheckedMap = new HashMap<View, Integer>();
	/**
	 * Indexed 0 bullet, 1 food, 2 gun, the same order in which onCreate adds boxes to vipPopCheck.
	 */
	private boolean[] vipChecked = new boolean[3];
	private ArrayList<CheckBox> vipPopCheck = new ArrayList<CheckBox>();
	private TextView buyTextView = null; /* 道具介绍 */
	private PopupWindow buyPopupWin = null; /* 主页面 购买提示弹出窗口*/
	/*存储VIP面板选择状态*/
	private void saveVipState(){
		// Bit i is set when item i is checked, so bullet and gun checked gives 1 | 4 = 5.
		int state = 0;
		for(int i=0; i<vipChecked.length; i++){
			if(vipChecked[i])
				state |= (1<<i);
		}
		Global.mCfgManage.setVipStateFlag(state);
	}
	/*所有人均可多选，此处不做处理*/
	private void vipCheckedOne(int param){
	}
	/*初始化选择状态*/
	private void vipCheckedInit(){
		boolean [] vipOwned = new boolean[vipChecked.length];
		int[] vipstate = new int[vipChecked.length];
		vipOwned[0] = Global.mVipManage.getBulletFlagState();
		vipOwned[1] = Global.mVipManage.getFoodFlagState();
		vipOwned[2] = Global.mVipManage.getGunFlagState();
		// Read as the bitmask written by saveVipState.
		int checkedState = Global.mCfgManage.getVipStateFlag();
				
		// The loop runs over vipPopCheck, so onCreate must fill the list (three boxes) before the
		// first call; extra boxes would overflow the three-slot arrays.
		for(int i=0; i<vipPopCheck.size(); i++){
			// With a saved mask of 5, this gives 1, 0, 1 for bullet, food, gun.
			vipstate[i] = (checkedState>>i) & 1;
			if(!vipOwned[i]){
				vipCheckedMap.put(vipPopCheck.get(i), 0);
				vipChecked[i] = false;
				vipPopCheck.get(i).setTextColor(this.getResources().getColor(R.color.GRAY));
			}else{
				// Owned items are marked 1 in the map either way; the saved bit only decides the
				// checked state.
				if(vipstate[i]==0){
					vipCheckedMap.put(vipPopCheck.get(i), 1);
					vipChecked[i] = false;
					vipPopCheck.get(i).setChecked(false);
					vipPopCheck.get(i).setTextColor(this.getResources().getColor(R.color.WHITE));
				}else{
					vipCheckedMap.put(vipPopCheck.get(i), 1);
					vipChecked[i] = true;
					vipPopCheck.get(i).setChecked(true);
					vipPopCheck.get(i).setTextColor(this.getResources().getColor(R.color.WHITE));
				}
			}			
		}
	}
	/*显示购买提示框*/
	private void showBuyPopWindow() {
		buyPopupWin.showAtLocation((View) findViewById(R.id.VipFrame),
								Gravity.CENTER, 0, 0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);		
		vipPopCheck.add((CheckBox)findViewById(R.id.ProductBullet));
		vipPopCheck.add((CheckBox)findViewById(R.id.ProductFood));
		vipPopCheck.add((CheckBox)findViewById(R.id.ProductGun));
		// Must run after the three boxes are collected, since it indexes them.
		vipCheckedInit();
		//from game
		if( enterFlag == 1 ){
			Button button = (Button)findViewById(R.id.VipEnterButton);
			button.setText(getString(R.string.back_game));
		}
		/*购买提示框*/
		View viewBuyPop = View.inflate(VipActivity.this, R.layout.menu_buy_popup,
																null);
				// Wrap-content width and a fixed height of 184 pixels; the last argument makes the
				// popup focusable.
				buyPopupWin = new PopupWindow(viewBuyPop, LayoutParams.WRAP_CONTENT,
												184, true);
				buyPopupWin.setBackgroundDrawable(new BitmapDrawable());
				buyPopupWin.setAnimationStyle(R.style.PopupAnimation);
				buyTextView = (TextView) viewBuyPop
						.findViewById(R.id.ShopBuyPopText);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs again on resume, so ownership changed in the shop shows up when the user comes
		// back.
		vipCheckedInit();
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//go to shop
	public void onGotoShopClicked( View view ){
		buyPopupWin.dismiss();
		startActivity( new Intent(this, ShopActivity.class));
	}
	//not goto shop
	public void onCancelBuyClicked( View view ){
		buyPopupWin.dismiss();
	}
	public void onCheckBoxClick(View view){		
		// Owned items just record the box state. For an unowned item the click is undone, the
		// price text is set and the buy popup opens.
		if(1==vipCheckedMap.get(view).intValue()){
			vipChecked[vipPopCheck.indexOf(view)] = ((CheckBox)view).isChecked();
			((CheckBox)view).setTextColor(this.getResources().getColor(R.color.WHITE));
			vipCheckedOne(vipPopCheck.indexOf(view));
		}else{
			((CheckBox)view).setChecked(false);
			vipChecked[vipPopCheck.indexOf(view)] = false;
			buyTextView.setText(getString(R.string.vip_buy_info));
			((CheckBox)view).setTextColor(this.getResources().getColor(R.color.GRAY));
			
			showBuyPopWindow();
		}
	}
	//return button clicked
	public void onBackButtonClicked( View view ){
		// Only when opened from a game are the choices saved and applied here; otherwise back just
		// closes.
		if( enterFlag == 1 ){
			saveVipState();
			if(vipChecked[0])
				Global.emuThread.emuSetBullet();
			if(vipChecked[1])
				Global.emuThread.emuSetFood();
			if(vipChecked[2])
				Global.emuThread.emuSetGun();
		}
		VipActivity.this.finish();
	}
	//go to game
	public void onVipEnterButtonClicked( View v ){
		saveVipState();
		BTRunIO.gClientOrServer = 0;
		if(vipChecked[0])
			Global.emuThread.emuSetBullet();
		if(vipChecked[1])
			Global.emuThread.emuSetFood();
		if(vipChecked[2])
			Global.emuThread.emuSetGun();
		// From a running game this only finishes and returns to it; otherwise EmuActivity is
		// started first.
		if( enterFlag == 1 ){
			VipActivity.this.finish();
		}else{
			startActivity( new Intent(this, EmuActivity.class));
			 VipActivity.this.finish();
		}
	}
}
