/*
 * Robolectric tests that drive MenuActivity and the shop, VIP, help and game screens reached from
 * it. They check the popups, toasts, logs and started intents, and the state left in the
 * process-wide Global managers for coins, config, VIP items and the emulator thread. UI actions
 * and lookups go through helpers inherited from AppTest. Because Global is shared, a value
 * asserted there reflects every launch and click made earlier in the same test.
 */
package com.evmemex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.data.PreferRes;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.emulator.EmuThread;
import com.evmemex.game.help.HelpServiceActivity;
import com.evmemex.game.menu.MenuActivity;
import com.evmemex.game.menu.ShopActivity;
import com.evmemex.game.menu.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MenuTest extends AppTest {

	@Test
	public void firstRunGivesFiveCoinsAndTheGiftThenOneCoinADay() {
		MenuActivity menu = launch().get();
		assertEquals(str(R.string.coin_num) + 5, text(menu, R.id.MenuCoinNum));
		// The gift popup is looked for only after the main looper is advanced 500 ms, so a delayed
		// post that shows it gets to run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		PopupWindow gift = popup();
		assertTrue(gift.isShowing());
		click(gift.getContentView(), str(R.string.gift_later));
		assertFalse(gift.isShowing());

		// Relaunching pays the daily login reward: 5 + 1 = 6, shown in the menu label and in a
		// toast.
		menu = launch().get();
		assertEquals(str(R.string.coin_num) + 6, text(menu, R.id.MenuCoinNum));
		assertEquals("每日登陆奖励：1个游戏币", ShadowToast.getTextOfLatestToast());
		// A third launch the same day must leave the count at 6, so the reward is paid at most
		// once a day.
		launch();
		assertEquals(6, Global.mCoinManage.getCoinNum());
		// As if the last gift had been given on an earlier day.
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferRes.preFile, Context.MODE_PRIVATE)
				.edit().putInt("coinGift", 1).commit();
		// With the stored "coinGift" value rewritten, this launch pays the reward again: 6 + 1 =
		// 7.
		launch();
		assertEquals(7, Global.mCoinManage.getCoinNum());
	}

	@Test
	public void soundButtonFlipsTheStoredFlagAndImageAndTheGameIsSilentWhileOff() throws Exception {
		AtomicInteger writes = new AtomicInteger();
		// Counting AudioTrack writes lets the test tell whether the running game plays any sound.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.incrementAndGet());
		// A menu that finds no config manager still switches the image.
		Global.mCfgManage = null;
		// Built straight through Robolectric rather than launch(), so this menu runs with the null
		// config manager set just above.
		ImageButton sound = Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.MenuSound);
		sound.performClick();
		assertEquals(R.drawable.login_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
		MenuActivity menu = launch().get();
		sound = menu.findViewById(R.id.MenuSound);
		// On the launched menu one click turns sound off: the stored flag goes false and the
		// pressed image login_sound_p is shown.
		sound.performClick();
		assertFalse(Global.mCfgManage.getSoundFlag());
		assertEquals(R.drawable.login_sound_p, shadowOf(sound.getDrawable()).getCreatedFromResId());

		// The game runs for 300 ms of real time with sound off, and no audio write may happen in
		// that time.
		singleGame(menu);
		Thread.sleep(300);
		assertEquals(0, writes.get());
		// Turning sound back on flips the flag and image back, and waitFor polls until the game
		// writes audio.
		sound.performClick();
		assertTrue(Global.mCfgManage.getSoundFlag());
		assertEquals(R.drawable.login_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
		waitFor(() -> writes.get() > 0);
	}

	@Test
	public void shopSellsFoodForTenCoinsAndOffersCoinsWhenShort() {
		MenuActivity menu = launch().get();
		Global.mCoinManage.setCoinNum(12);
		click(menu, str(R.string.shop));
		ShopActivity shop = next(menu, ShopActivity.class);
		assertEquals(str(R.string.price) + 10 + str(R.string.unit), text(shop, R.id.ShopFoodPrice));

		// Worked example: 12 coins minus the food price of 10 leaves 2, and the bought food hides
		// its button and shows the opened label.
		shop.findViewById(R.id.ShopFoodButton).performClick();
		assertEquals(str(R.string.coin_num) + 2, text(shop, R.id.ShopCoinNum));
		assertEquals(str(R.string.opened), text(shop, R.id.ShopFoodPrice));
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.ShopFoodButton).getVisibility());
		assertTrue(Global.mVipManage.getFoodFlagState());
		// The purchase is also reported to the analytics stub, which logs the event name and the
		// product label under the MobclickAgent tag.
		assertTrue(logged("MobclickAgent", "PLAYER_BUY_NUMB " + str(R.string.product_food)));
		assertEquals(str(R.string.product_food) + "成功！", ShadowToast.getTextOfLatestToast());

		// With 2 coins left the gun purchase does not go through: a popup opens, and neither the
		// gun flag nor the count changes.
		shop.findViewById(R.id.ShopGunButton).performClick();
		assertTrue(popup().isShowing());
		assertFalse(Global.mVipManage.getGunFlagState());
		assertEquals(2, Global.mCoinManage.getCoinNum());
		click(shop, str(R.string.back));
		assertTrue(shop.isFinishing());
	}

	/** Puts a core in place that records which items are applied to it. */
	private static List<String> recordItems(Context context) {
		// The list is filled in call order, so a test can check both which items were applied and
		// in what order.
		List<String> applied = new ArrayList<>();
		// Replacing Global.emuThread means the item setters reached through it only record a name
		// and never call super.
		Global.emuThread = new EmuThread(context) {
			@Override
			public void emuSetBullet() {
				applied.add("bullet");
			}

			@Override
			public void emuSetFood() {
				applied.add("food");
			}

			@Override
			public void emuSetGun() {
				applied.add("gun");
			}
		};
		return applied;
	}

	@Test
	public void vipFromTheMenuOffersTheShopForUnownedItemsAndStartsTheGameWithTickedOnes() {
		MenuActivity menu = launch().get();
		List<String> applied = recordItems(menu);
		click(menu, "蓝牙对战");
		click(popup().getContentView(), str(R.string.go_vip));
		// start() keeps the controller so the VIP screen can be paused and resumed later in the
		// test.
		ActivityController<VipActivity> controller = start(menu, VipActivity.class);
		VipActivity vip = controller.get();
		CheckBox bullet = vip.findViewById(R.id.ProductBullet);
		// Ticking an item that is not owned leaves the box unchecked and opens the buy popup,
		// whose OK leads to the shop.
		bullet.performClick();
		assertFalse(bullet.isChecked());
		PopupWindow buy = popup();
		assertTrue(buy.isShowing());
		assertEquals(str(R.string.vip_buy_info), ((TextView) buy.getContentView().findViewById(R.id.ShopBuyPopText)).getText().toString());
		click(buy.getContentView(), str(R.string.ok));
		next(vip, ShopActivity.class);

		Global.mVipManage.openBulletFlag();
		Global.mVipManage.openGunFlag();
		// Pausing and resuming after the flags are opened lets the screen pick up the new
		// ownership before the boxes are ticked again.
		controller.pause().resume();
		bullet.performClick();
		vip.findViewById(R.id.ProductGun).performClick();
		assertTrue(bullet.isChecked());
		// Entering the game stores 5 for bullet plus gun, applies the ticked items in the order
		// bullet then gun, starts EmuActivity and finishes the VIP screen.
		click(vip, str(R.string.enter_game));
		assertEquals(5, Global.mCfgManage.getVipStateFlag());
		assertEquals(asList("bullet", "gun"), applied);
		startedIntent(vip, EmuActivity.class);
		assertTrue(vip.isFinishing());
	}

	@Test
	public void vipFromTheGameAppliesTheSelectionOnBackAndReturns() {
		EmuActivity game = singleGame(launch().get()).get();
		// The recorder is installed after the game has started, so it replaces whatever
		// Global.emuThread held at that point.
		List<String> applied = recordItems(game);
		Global.mVipManage.openFoodFlag();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(popup().getContentView(), str(R.string.go_vip));
		VipActivity vip = next(game, VipActivity.class);
		// Reached from the game, the VIP screen's enter button reads back_game.
		assertEquals(str(R.string.back_game), text(vip, R.id.VipEnterButton));
		vip.findViewById(R.id.ProductFood).performClick();
		// Leaving with back applies the ticked food and stores 2 before finishing.
		click(vip, str(R.string.back));
		assertEquals(2, Global.mCfgManage.getVipStateFlag());
		assertEquals(asList("food"), applied);
		assertTrue(vip.isFinishing());
	}

	@Test
	public void helpSendsAMailToTheServiceAddress() {
		MenuActivity menu = launch().get();
		click(menu, str(R.string.help_service));
		HelpServiceActivity help = next(menu, HelpServiceActivity.class);
		help.findViewById(R.id.HelpServiceEmail).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + str(R.string.email_name), mail.getDataString());
	}
}
