/*
 * Tests of how the app and its DianJinDemo screen use the DianJinPlatform stub: offer wall
 * openings, coin balance sync, activation rewards, and the demo's balance and consume actions.
 * Every platform answer is posted to the main looper, so each test idles the looper before
 * checking what an answer changed.
 */
package com.evmemex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.data.CoinManage;
import com.evmemex.game.menu.MenuActivity;
import com.nd.dianjin.DianJinDemo;
import com.nd.dianjin.DianJinPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlatformTest extends AppTest {

	@Test
	public void freeCoinsOpenTheOfferWallFromTheMenuTheGiftAndTheBuyPopup() {
		MenuActivity menu = launch().get();
		List<Integer> wall = new ArrayList<>();
		// The test's listener replaces any listener set before, and each offer wall opening posts
		// 1 and then 0 to it.
		DianJinPlatform.setOfferWallStateListener(wall::add);
		click(menu, "免费游戏币");
		assertEquals(asList(1, 0), wall);
		assertTrue(logged("MobclickAgent", "onEvent GOTO_DIANJIN_ADS"));

		// Advancing 500 ms brings up the gift popup, whose gift_go choice opens the wall a second
		// time.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		click(popup().getContentView(), str(R.string.gift_go));
		assertEquals(asList(1, 0, 1, 0), wall);

		// With no coins, starting a single game shows a popup whose OK opens the wall a third time
		// and closes the popup.
		Global.mCoinManage.setCoinNum(0);
		click(menu, "单人游戏");
		click(popup().getContentView(), str(R.string.ok));
		assertFalse(popup().isShowing());
		assertEquals(asList(1, 0, 1, 0, 1, 0), wall);
	}

	@Test
	public void balanceSyncTakesTheHigherServerCountAndSendsUnsentSpendUntilAccepted() {
		launch();
		CoinManage coins = Global.mCoinManage;
		// Worked example: 5 starting coins minus 1 spent gives 4, with the 1 kept as unsent spend.
		coins.spendCoinNum(1);
		coins.mdianjin.GetAmount();
		idle();
		// The platform holds 0, so the spend is refused and kept for the next sync.
		assertEquals(4, coins.getCoinNum());
		assertEquals(1, coins.getCoinSpend());

		// After 20.5 is credited the sync goes through: the server balance drops to 19.5 and the
		// local count rises from 4 to 19.
		DianJinPlatform.creditForTest(20.5f);
		coins.mdianjin.GetAmount();
		idle();
		assertEquals(19, coins.getCoinNum());
		assertEquals(0, coins.getCoinSpend());
		float[] balance = new float[1];
		DianJinPlatform.getBalance(null, (code, amount) -> balance[0] = amount);
		idle();
		assertEquals(19.5f, balance[0], 0f);
	}

	@Test
	public void activationAddsTheRewardRoundedUpAndATenCoinBonusOnce() {
		launch();
		DianJinPlatform.activateForTest(2.3f);
		idle();
		// Worked example: 5 starting coins, plus 2.3 rounded up to 3, plus the 10-coin bonus gives
		// 18.
		assertEquals(5 + 3 + 10, Global.mCoinManage.getCoinNum());
		assertTrue(logged("MobclickAgent", "onEvent ACTIVATED_USER"));
		// A second activation adds only its 2 coins, with no second bonus.
		DianJinPlatform.activateForTest(2f);
		idle();
		assertEquals(18 + 2, Global.mCoinManage.getCoinNum());
	}

	@Test
	public void demoShowsTheBalanceAndConsumeAnswersAndAsksBeforeLeaving() {
		DianJinDemo demo = Robolectric.buildActivity(DianJinDemo.class).setup().get();
		DianJinPlatform.creditForTest(5);
		demo.findViewById(R.id.getbalance).performClick();
		idle();
		// Float formatting shows the credited balance as 5.0.
		assertEquals("当前余额：5.0", text(demo, R.id.show_msg));

		demo.findViewById(R.id.consume).performClick();
		assertEquals("消费金额或者消费act为空", ShadowToast.getTextOfLatestToast());
		EditText amount = demo.findViewById(R.id.moneytotal);
		amount.setText(".");
		demo.findViewById(R.id.consume).performClick();
		assertEquals("消费金额无效", ShadowToast.getTextOfLatestToast());
		amount.setText("8");
		demo.findViewById(R.id.consume).performClick();
		idle();
		// 8 is above the balance of 5, so the stub answers balance short and takes nothing.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		amount.setText("3");
		demo.findViewById(R.id.consume).performClick();
		idle();
		// The refused consume of 8 does not advance the stub's order counter.
		assertEquals("消费成功消费动作号为:1", ShadowToast.getTextOfLatestToast());

		// Back is consumed and opens a confirm dialog instead of finishing the demo.
		assertTrue(demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertFalse(demo.isFinishing());
	}
}
