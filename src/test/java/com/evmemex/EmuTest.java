/*
 * Robolectric tests of the single-player game screen opened from the menu. They cover the coin
 * check, touches turned into controller bits and drawn images, the exit popup on the back key, and
 * the continue popup after game over. Core states are read back from the log through coreState. In
 * the values checked, 1 follows starting or returning to a game, 2 a pause or a popup, 4 an exit
 * and 5 a paid continue.
 */
package com.evmemex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.menu.MenuActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class EmuTest extends AppTest {

	@Test
	public void singleGameNeedsACoinAndTheGameSpendsOne() {
		MenuActivity menu = launch().get();
		// With no coins, the single-game button only shows the buy popup and starts no activity;
		// cancel closes the popup.
		Global.mCoinManage.setCoinNum(0);
		click(menu, "单人游戏");
		PopupWindow buy = popup();
		assertTrue(buy.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		click(buy.getContentView(), str(R.string.cancel));
		assertFalse(buy.isShowing());

		// Starting with 2 coins and ending with 1 shows that a game start spends exactly one coin.
		Global.mCoinManage.setCoinNum(2);
		singleGame(menu);
		assertEquals(1, Global.mCoinManage.getCoinNum());
		assertEquals(1, coreState());
	}

	/** Sends a touch event with one pointer per (x, y) pair, given in controller_landscape's 480x320. */
	private static void touch(View v, int action, float... xy) {
		// Points are scaled from 480x320 to the view's real size, as InputHandler scales its
		// rects. n = length / 2 drops an odd trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i] * v.getWidth() / 480;
			at[i].y = xy[2 * i + 1] * v.getHeight() / 320;
		}
		// Each pointer's id equals its index. The action may carry a pointer index in its upper
		// bits, as the ACTION_POINTER_DOWN call below does.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesOnTheStickAndButtonsGiveTheControllerBits() {
		EmuActivity game = singleGame(launch().get()).get();
		View input = game.findViewById(R.id.EmuInput);
		assertTrue(input.getWidth() > 0);
		// The stick's centre is (80, 240), button A covers (320, 250)-(380, 310), X (400, 180)-(460, 240).
		touch(input, MotionEvent.ACTION_DOWN, 120, 200);
		assertEquals(EmuActivity.UP_VALUE | EmuActivity.RIGHT_VALUE, EmuActivity.getInputData());
		// The second pointer lands on button A while the first stays on the stick, so both bits
		// are set in one word.
		touch(input, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 200, 350, 280);
		assertEquals(EmuActivity.UP_VALUE | EmuActivity.RIGHT_VALUE | EmuActivity.A_VALUE, EmuActivity.getInputData());
		// The view draws the stick for its direction and each button plain or pressed (Y, A, B, X).
		List<Integer> drawn = new ArrayList<>();
		// This Canvas records only drawBitmap calls, mapping each bitmap back to the resource id
		// it was made from, in draw order.
		input.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(shadowOf(bitmap).getCreatedFromResId());
			}
		});
		assertEquals(asList(R.drawable.stick_up_right, R.drawable.emu_button_d, R.drawable.emu_button_a_p,
				R.drawable.emu_button_b, R.drawable.emu_button_c), drawn);
		// ACTION_POINTER_UP with no index bits lifts pointer 0, the stick one, so only A remains.
		touch(input, MotionEvent.ACTION_POINTER_UP, 120, 200, 350, 280);
		assertEquals(EmuActivity.A_VALUE, EmuActivity.getInputData());
		// (85,245) is 5 from the centre on each axis, inside the dead zone, so the stick reads
		// none.
		touch(input, MotionEvent.ACTION_MOVE, 85, 245);
		assertEquals(0, EmuActivity.getInputData());
		// Straight left of the centre, at the same height.
		touch(input, MotionEvent.ACTION_DOWN, 30, 240);
		assertEquals(EmuActivity.LEFT_VALUE, EmuActivity.getInputData());
		// Releasing the last pointer clears the word to 0.
		touch(input, MotionEvent.ACTION_UP, 30, 240);
		assertEquals(0, EmuActivity.getInputData());
		touch(input, MotionEvent.ACTION_DOWN, 430, 210);
		assertEquals(EmuActivity.X_VALUE | EmuActivity.A_VALUE | EmuActivity.B_VALUE, EmuActivity.getInputData());
	}

	@Test
	public void backPausesUnderTheExitPopupWhichReturnsOrExits() {
		ActivityController<EmuActivity> controller = singleGame(launch().get());
		EmuActivity game = controller.get();
		// Back is consumed and pauses the core (2) under the exit popup. A pause and resume of the
		// activity while the popup shows keeps the core paused.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, coreState());
		PopupWindow exit = popup();
		assertTrue(exit.isShowing());
		controller.pause().resume();
		assertEquals(2, coreState());

		// Returning to the game closes the popup and resumes the core (1). After that, activity
		// pause and resume switch the core between 2 and 1.
		click(exit.getContentView(), str(R.string.back_game));
		assertFalse(exit.isShowing());
		assertEquals(1, coreState());
		controller.pause();
		assertEquals(2, coreState());
		controller.resume();
		assertEquals(1, coreState());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Exit sets state 4 and finishes the activity.
		click(exit.getContentView(), str(R.string.exit_game));
		assertEquals(4, coreState());
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameOverContinuesForACoinAndOffersCoinsWithoutOne() {
		singleGame(launch().get());
		Global.mCoinManage.setCoinNum(1);
		// Game over pauses the core at once. The popup appears only after the main looper runs,
		// with EmuPopGoVip visible in a single game.
		Global.emuThread.gameOver();
		assertEquals(2, coreState());
		idle();
		PopupWindow over = popup();
		assertTrue(over.isShowing());
		assertEquals(View.VISIBLE, over.getContentView().findViewById(R.id.EmuPopGoVip).getVisibility());

		// Continuing spends the only coin and sets state 5.
		click(over.getContentView(), str(R.string.continue_game));
		assertFalse(over.isShowing());
		assertEquals(0, Global.mCoinManage.getCoinNum());
		assertEquals(5, coreState());

		Global.emuThread.gameOver();
		idle();
		// With no coins left, continue keeps the game-over popup open and shows a different popup
		// over it.
		click(over.getContentView(), str(R.string.continue_game));
		assertTrue(over.isShowing());
		assertNotSame(over, popup());
		assertTrue(popup().isShowing());
	}
}
