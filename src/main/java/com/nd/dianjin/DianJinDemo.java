/*
 * Exercises DianJinPlatform in a standalone activity. It initializes the platform and registers
 * listeners that toast activation rewards and offer-wall start and end. It adds a rotating
 * OfferBanner to the bt_client layout and wires buttons to open the offer wall, show the balance
 * in show_msg, and consume the amount typed in moneytotal. Balance and consume results come back
 * through asynchronous listeners that map response codes to messages. Back asks before killing the
 * process, and onDestroy releases the platform.
 */
package com.nd.dianjin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmemex.captcomm.R;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.utility.BannerColorConfig;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 游戏接入点金申请的appid
		int appId = 0;
		// 游戏接入点金申请的appkey
		String appKey = "YOUR_APP_KEY";
		// Initialization comes first because the listeners, banner and buttons below all use the
		// platform.
		DianJinPlatform.initialize(this, appId, appKey);
		
		DianJinPlatform.setAppActivatedListener(new AppActivatedListener(){
			public void onAppActivatedResponse(int responseCode, Float money) {
				// Code 7 shows the reward amount, 8 shows zero, and any other code shows an error
				// text.
				switch (responseCode) {
				case 7: {
					Toast.makeText(DianJinDemo.this, 
							"奖励M币:" + money, 
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 8: {
					Toast.makeText(DianJinDemo.this, 
							"奖励M币:" + 0, 
							Toast.LENGTH_SHORT).show();
					break;
				}
				default: {
					Toast.makeText(DianJinDemo.this, 
							"奖励M币:" + "ERROR", 
							Toast.LENGTH_SHORT).show();
				}
				}
			}
		});

		setContentView(R.layout.bt_client);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		
		//设置广告view刷新时间间隔为10s
		BannerColorConfig config = new BannerColorConfig();
		// Blue background with white name, detail and reward text for the banner below.
		config.setBackgroundColor(Color.BLUE);
		config.setDetailColor(Color.WHITE);
		config.setNameColor(Color.WHITE);
		config.setRewardColor(Color.WHITE);
		// The banner gets the colors above and slides new content in with the push-left animation.
		OfferBanner banner = new OfferBanner(DianJinDemo.this,10000,OfferBanner.AnimationType.ANIMATION_PUSHLEFT, config);
		layout.addView(banner);

		// Declared final so the balance callback can write to it.
		final TextView showMsg = (TextView) findViewById(R.id.show_msg);
		Button earnMoney = (Button) findViewById(R.id.earn_money);
		earnMoney.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 推广墙使用
				DianJinPlatform.showOfferWall(DianJinDemo.this,
						DianJinPlatform.Oriention.SENSOR);
			}
		});
		
		
		//推广墙的监听 界面生命周期变化的时候
		DianJinPlatform.setOfferWallStateListener(new OfferWallStateListener(){
			public void onOfferWallState(int code) {
				// Code 0 marks the wall closing and 1 its opening; other codes are ignored.
				switch (code) {
				case 0:
					Toast.makeText(DianJinDemo.this, "推广墙结束", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(DianJinDemo.this, "推广墙开始", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		

		// 查询余额
		Button getBalance = (Button) findViewById(R.id.getbalance);
		getBalance.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DianJinPlatform.getBalance(DianJinDemo.this,
						new WebServiceListener<Float>() {

							public void onResponse(int responseCode, Float t) {
								// Code -1 is reported as a failed query, 0 shows the balance, and
								// anything else shows the raw code.
								switch (responseCode) {
								case -1: {
									Toast.makeText(DianJinDemo.this, "获取余额失败",
											Toast.LENGTH_SHORT).show();
									break;
								}
								case 0: {
									showMsg.setText("当前余额：" + t);
									break;
								}
								default: {
									Toast.makeText(DianJinDemo.this,
											"未知错误，错误码为:" + responseCode,
											Toast.LENGTH_SHORT).show();
								}
								}
							}
						});
			}
		});

		// 消费
		final EditText money = (EditText) findViewById(R.id.moneytotal);
		Button consume = (Button) findViewById(R.id.consume);
		consume.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// String.valueOf turns the field's Editable into plain text for the checks below.
				String originMoneyData = String.valueOf(money.getText());
				// Empty text and text that is not a number are rejected here.
				if (originMoneyData.equals("")) {
					// 判断输入是否为空
					Toast.makeText(DianJinDemo.this, "消费金额或者消费act为空",
							Toast.LENGTH_SHORT).show();
				} else {
					float moneyTotal;
					try {
						// Text such as "12.5" becomes 12.5f; on a parse failure the early return
						// means consume is never called with an unset amount.
						moneyTotal = Float.parseFloat(originMoneyData);
					} catch (NumberFormatException e) {
						Toast.makeText(DianJinDemo.this, "消费金额无效",
								Toast.LENGTH_SHORT).show();
						return;
					}
					DianJinPlatform.consume(DianJinDemo.this, moneyTotal,
							new WebServiceListener<Integer>() {
								public void onResponse(int responseCode,
										Integer t) {
									// Codes 6001 to 6006 each get a fixed message, 0 shows the
									// returned action number, and others show the raw code.
									switch (responseCode) {
									case 6001:
										Toast.makeText(DianJinDemo.this, "支付请求失败",
												Toast.LENGTH_SHORT).show();
										break;
									case 6002:
										Toast.makeText(DianJinDemo.this, "余额不足",
												Toast.LENGTH_SHORT).show();
										break;
									case 6003:
										Toast.makeText(DianJinDemo.this, "账号不存在",
												Toast.LENGTH_SHORT).show();
										break;
									case 6004:
										Toast.makeText(DianJinDemo.this, "订单号重复",
												Toast.LENGTH_SHORT).show();
										break;
									case 6005:
										Toast.makeText(DianJinDemo.this, "一次性交易金额超过最大限定金额",
												Toast.LENGTH_SHORT).show();
										break;
									case 6006:
										Toast.makeText(DianJinDemo.this, "不存在该类型的消费动作ID",
												Toast.LENGTH_SHORT).show();
										break;
									case 0: {
										Toast.makeText(DianJinDemo.this,
												"消费成功消费动作号为:" + t,
												Toast.LENGTH_SHORT).show();
										break;
									}
									default: {
										Toast.makeText(DianJinDemo.this,
												"未知错误，错误码为:" + responseCode,
												Toast.LENGTH_SHORT).show();
									}
									}
								}
							});
				}
			}
		});

	}

	/**
	 * Back asks for confirmation instead of closing at once. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle("点金Demo")
					.setMessage("是否确认退出点金Demo?")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// finish alone would close only this activity; killProcess
									// then ends the whole app process.
									DianJinDemo.this.finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancelling only closes the dialog and leaves the activity
									// running.
									dialog.cancel();
								}
							});
			dialog.show();
			// Returning true consumes Back, so the default finish does not run while the dialog is
			// open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the platform before the activity's own teardown.
		DianJinPlatform.destroy();
		super.onDestroy();
	}
}
