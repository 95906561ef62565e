/*
 * Records three unlockable flags, bullet, food and gun, as booleans in the PreferRes.preFile
 * preferences. Each flag reads false until its open method stores true, and no method here sets a
 * flag back to false.
 */
package com.evmemex.game.data;

import android.content.Context;
import android.content.SharedPreferences;

public class VipManage {

	private final String bulletFlag = "bulletFlag";
	private final String foodFlag = "foodFlag";
	private final String gunFlag = "gunFlag";
	
	private Context mContext = null;
	
	public VipManage(Context context) {
		mContext = context;
	}
	
	/**
	 * Both helpers take the key, so the three public pairs differ only in the constant they pass.
	 */
	private boolean getFlagState(String key){
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getBoolean(key, false);
	}
	
	private void openFlag(String key){
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}
	
	public boolean getBulletFlagState() {
		return getFlagState(bulletFlag);
	}
	
	public void openBulletFlag() {
		openFlag(bulletFlag);
	}
	
	public boolean getFoodFlagState() {
		return getFlagState(foodFlag);
	}
	
	public void openFoodFlag() {
		openFlag(foodFlag);
	}
	
	public boolean getGunFlagState() {
		return getFlagState(gunFlag);
	}
	
	public void openGunFlag() {
		openFlag(gunFlag);
	}	
}
