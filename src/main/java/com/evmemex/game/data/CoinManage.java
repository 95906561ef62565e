/*
 * Keeps a coin balance, a total of coins spent and the last day a daily coin was granted, all in
 * the PreferRes.preFile preferences. An absent key reads as -1, so coinGiveGift stores a starting
 * balance of 5 on first use and afterwards grants one coin per new calendar day.
 */
package com.evmemex.game.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.evmemex.game.Global;
import com.evmemex.game.third.Dianjin;
import com.mobclick.android.MobclickAgent;

import java.util.Calendar;

public class CoinManage {
	
	private final String amountName = "coinAmount";
	private final String spendName = "coinSpend";
	private final String giftDayName = "coinGift";
	
	public Dianjin mdianjin = null;
	
	private final int coindefaultnum = -1;		// 默认没有这个name时的值
	private final int coinInitnum = 5;  		// 初始化金币个数
	private final int coinEverydayNum = 1;		// 每天赠送1个金币
	private Context mContext = null;
	
	public CoinManage(Context context) {
		mContext = context;
		
		mdianjin = new Dianjin(mContext, this);
		mdianjin.GetAmount();
		
		// Only the spent total is created here; the balance stays absent until coinGiveGift stores
		// it.
		if( getCoinSpendConfig() == coindefaultnum )
			putCoinSpendConfig(0);
	}
	
	private void checkGiveGift(){
		// Calendar months run 0 to 11, so the month-and-day part peaks at 11*32+31 = 383, below
		// the year step of 400.
		Calendar g_cal=Calendar.getInstance();
		// 日期编号须逐日递增，年系数要大于一年内月、日部分的最大值
		int today = g_cal.get(Calendar.YEAR)*400 + g_cal.get(Calendar.MONTH)*32 + g_cal.get(Calendar.DAY_OF_MONTH);

		SharedPreferences prfs = mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		// Reads 0 when no day is stored, so the first check always grants the coin; a repeat on
		// the same day fails the strict comparison below.
		int lastTime = prfs.getInt(giftDayName, 0);
		
		if( today > lastTime ){
			addCoinNum(coinEverydayNum);
			Toast.makeText(mContext, "每日登陆奖励：" + coinEverydayNum + "个游戏币", Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = prfs.edit();
			editor.putInt(giftDayName, today);
			editor.commit();
		}
	}
	
	private void putCoinNumConfig(int num) {
		SharedPreferences prfs = mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit();
		editor.putInt(amountName, num);
		editor.commit();
	}
	
	private void putCoinSpendConfig(int num) {
		SharedPreferences prfs = mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prfs.edit();
		editor.putInt(spendName, num);
		editor.commit();
	}
	
	private int getCoinNumConfig() {
		SharedPreferences prfs = mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getInt(amountName, coindefaultnum);

	}
	
	private int getCoinSpendConfig() {
		SharedPreferences prfs = mContext.getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE);
		return prfs.getInt(spendName, coindefaultnum);
	}

	// 首次运行时初始化金币个数并返回true，否则检查每日登陆奖励并返回false
	public boolean coinGiveGift() {
		// This branch does not store the gift day, so the next call grants the daily coin even on
		// the same day.
		if( getCoinNumConfig() == coindefaultnum ){
			putCoinNumConfig(coinInitnum);
			return true;
		}else{
			checkGiveGift();
			return false;
		}
	}
	
	// 首次激活奖励
	public void firstActivated(){
		if(Global.mCfgManage.isFirstAds()){
			Global.mCfgManage.setNotFirstAds();
			addCoinNum(10);
			Toast.makeText(mContext, "首次激活成功，额外获赠10枚游戏币", Toast.LENGTH_SHORT).show();
			MobclickAgent.onEvent(mContext, Global.activateOneEvent);
		}
	}
	
	public int getCoinNum() {
		return getCoinNumConfig();
	}
	
	public void setCoinNum(int num) {
		putCoinNumConfig(num);
	}
	
	public void addCoinNum(int num){
		// An absent balance reads as -1, so adding 10 before initialization stores 9.
		putCoinNumConfig(getCoinNumConfig()+num);
	}
	
	public boolean spendCoinNum(int num) {
		boolean result = false;
		int numEnough = getCoinNumConfig();
		// Example: a balance of 3 and a cost of 1 leave 2 and add 1 to the spent total; a balance
		// of 0 returns false and changes nothing.
		if( numEnough >= num ) {
			putCoinNumConfig(numEnough - num);
			putCoinSpendConfig(getCoinSpendConfig() + num);
			result = true;
		}
		return result;
	}
	
	public int getCoinSpend() {
		return getCoinSpendConfig();
	}
	
	public void clearCoinSpend() {
		putCoinSpendConfig(0);
	}
}
