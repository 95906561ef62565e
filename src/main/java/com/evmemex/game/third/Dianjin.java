/*
 * Connects the game's coins to DianJinPlatform. The constructor initializes the platform and
 * registers an activation listener that rounds the reward up and adds it to CoinManage. GetAmount
 * fetches the server balance asynchronously and passes it to upData. upData reconciles it with the
 * local count plus pending spend, then sends the pending spend through SpendAmount. A successful
 * SpendAmount response clears the pending spend. ShowAds logs an event and opens the landscape
 * offer wall.
 */
package com.evmemex.game.third;

import android.content.Context;
import android.widget.Toast;

import com.evmemex.game.Global;
import com.evmemex.game.data.CoinManage;
import com.mobclick.android.MobclickAgent;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class Dianjin {

	// 游戏在点金接入时的appId
	private int appId = 0;
	// 游戏在点金接入时的appKey
	private String appKey = "YOUR_APP_KEY";
	private Context mContext;
	private CoinManage mCoinManage;

	public Dianjin(Context c, CoinManage m) {
		mContext = c;
		mCoinManage = m;
		DianJinPlatform.initialize(mContext, appId, appKey);
		DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
			public void onAppActivatedResponse(int responseCode, Float money) {
				// Only code 7 credits coins; every other code is just logged.
				switch (responseCode) {
				case 7: {
					Toast.makeText(mContext, "点金奖励游戏币:" + money,
							Toast.LENGTH_SHORT).show();
					int addcoin;
					MobclickAgent.onEvent(mContext, Global.appActivatedEvent);
					float reward = money;
					// Rounds up: a reward of 2.3 gives whole 2 and addcoin 3, while 5.0 gives 5.
					int whole = (int) reward;
					// 奖励向上取整
					if (reward > whole) {
						addcoin = whole + 1;
					} else {
						addcoin = whole;
					}
					mCoinManage.addCoinNum(addcoin);
					mCoinManage.firstActivated();
					Global.mLogPrinter
							.println("onAppActivatedResponse :" + money);
					break;
				}

				default: {
					Global.mLogPrinter.println("onAppActivatedResponse error :"
							+ responseCode);
					break;
				}
				}

			}
		});
	}

	/**
	 * 消费（异步功能，注意回调）
	 * 
	 * @param spentammount
	 *            消费的游戏币额度
	 */
	private void SpendAmount(int spentammount) {
		DianJinPlatform.consume(mContext, spentammount,
				new WebServiceListener<Integer>() {
					public void onResponse(int responseCode, Integer t) {

						switch (responseCode) {
						case 0: {

							Global.mLogPrinter.println("onSpendResponse :" + t);
							// Pending spend is cleared only on code 0, so after an error it is
							// sent again on the next GetAmount.
							mCoinManage.clearCoinSpend();

							break;
						}

						default: {
							Global.mLogPrinter.println("onSpendResponse error :"
									+ responseCode);
							break;
						}
						}

					}
				});
	}

	private void AddAmount(int addammount) {

	}

	private void upData(int amount) {
		int spendAmount = mCoinManage.getCoinSpend();
		int coinNum = mCoinManage.getCoinNum();

		// Example: server 120, local 100, pending 10. Since 120 > 110, the local count becomes 120
		// - 10 = 110. With server 100 instead, 110 > 100 and AddAmount gets 10.
		if (amount > (coinNum + spendAmount)) {
			coinNum = amount - spendAmount;
			mCoinManage.setCoinNum(coinNum);
			Global.mLogPrinter.println("服务器游戏币同步" + coinNum);

		} else if (amount < (coinNum + spendAmount)) {
			AddAmount(coinNum + spendAmount - amount);
		}

		// Sent after the local count is reconciled, so the count already excludes this spend.
		if (spendAmount > 0) {
			SpendAmount(spendAmount);
		}
	}

	/**
	 * 当前余额查询方法
	 */
	public void GetAmount() {
		DianJinPlatform.getBalance(mContext, new WebServiceListener<Float>() {

			public void onResponse(int responseCode, Float t) {
				switch (responseCode) {
				case 0: {
					// intValue truncates, so a balance of 12.7 is treated as 12.
					int amount = t.intValue();
					upData(amount);
					Global.mLogPrinter.println("getBalanceResponse :" + amount);
					break;
				}

				default: {
					Global.mLogPrinter.println("getBalanceResponse error :"
							+ responseCode);
					break;
				}
				}
			}
		});
	}

	/**
	 * 点金广告墙
	 */

	public void ShowAds() {
		MobclickAgent.onEvent(mContext, Global.showOfferEvent);
		DianJinPlatform.showOfferWall(mContext, DianJinPlatform.Oriention.LANDSCAPE);
	}

}
