/*
 * Stores app settings in the preferences file named by PreferRes.preFile: a sound switch, an
 * integer VIP state and two one-shot markers. Each getter and setter reopens that file by name,
 * and setters write with commit, so the value is saved by the time they return.
 */
package com.evmemex.game.data;

import android.content.Context;
import android.content.SharedPreferences;

public class CfgManage {

	/**
	 * These keys share one file with CoinManage and VipManage, so each must stay distinct from the
	 * keys used there.
	 */
	private final String soundFlag = "soundFlag";
	private final String vipStateFlag = "vipStateFlag";
	private final String firstFlag = "firstFlag";
	private final String firstAds = "firstAds";
	
	private Context mContext = null;
	
	public CfgManage(Context context) {
		mContext = context;
	}
	
	public boolean getSoundFlag() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		// Defaults to true, so sound is on until a false is saved.
		return prfs.getBoolean(soundFlag, true);
	}
	
	public void setSoundFlag(boolean sound) {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit(); 
		editor.putBoolean(soundFlag, sound);
		editor.commit();
	}
	
	public int getVipStateFlag() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getInt(vipStateFlag, 0);
	}
	
	public void setVipStateFlag(int flag) {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit(); 
		editor.putInt(vipStateFlag, flag);
		editor.commit();
	}
	
	/**
	 * True until setNotFirstFlag runs; this class never writes true back, so the marker clears
	 * only once.
	 */
	public boolean isFirstFlag() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getBoolean(firstFlag, true);
	}
	
	public void setNotFirstFlag() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit(); 
		editor.putBoolean(firstFlag, false);
		editor.commit();
	}
	
	/**
	 * CoinManage.firstActivated reads and clears this marker.
	 */
	public boolean isFirstAds() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getBoolean(firstAds, true);
	}
	
	public void setNotFirstAds() {
		SharedPreferences prfs=mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit(); 
		editor.putBoolean(firstAds, false);
		editor.commit();
	}
}
