/*
 * Turns touches on the game's input overlay into the controller word that is sent to the core. The
 * constructor reads the stick and button rectangles, given in a reference size, from a raw
 * resource. Each touch event clears the state, tests the touch point against those rectangles
 * scaled to the view's current size, and sets a stick direction or pressed buttons. sendState then
 * packs these into one bit word for EmuActivity.setPadData and redraws the InputView. The stick
 * and button states are shared: InputView reads them when it draws.
 */
package com.evmemex.game.input;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evmemex.captcomm.R;
import com.evmemex.game.emulator.EmuActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Single-pointer touch handler. The stick and button areas come from res/raw/controller_landscape
 * in reference coordinates and are scaled to the touched view's size.
 */
public class InputHandler implements View.OnTouchListener, IController {

	/** 各ボタンのビット値、インデックスは BTN_* **/
	private static final int[] BTN_VALUES = new int[NUM_BUTTONS];
	static {
		BTN_VALUES[BTN_Y] = Y_VALUE;
		BTN_VALUES[BTN_A] = A_VALUE;
		BTN_VALUES[BTN_B] = B_VALUE;
		BTN_VALUES[BTN_X] = X_VALUE;
	}

	/** 45度ごとの方向、右から反時計回り **/
	private static final int[] SECTOR_STICKS = { STICK_RIGHT, STICK_UP_RIGHT, STICK_UP,
			STICK_UP_LEFT, STICK_LEFT, STICK_DOWN_LEFT, STICK_DOWN, STICK_DOWN_RIGHT };

	protected EmuActivity mActivity = null;

	// 基準サイズと各領域
	private int refWidth = 480;
	/**
	 * The defaults of 480 by 320 stay in force if the layout file has no readable size line.
	 */
	private int refHeight = 320;
	private Rect stickRect = new Rect();
	private Rect[] btnRects = new Rect[NUM_BUTTONS];

	// 現在の状態
	private int stickState = STICK_NONE;
	private int[] btnStates = new int[NUM_BUTTONS];

	public InputHandler(EmuActivity activity) {
		mActivity = activity;
		for (int i = 0; i < NUM_BUTTONS; i++)
			btnRects[i] = new Rect();
		loadLayout();
		resetState();
	}

	/**
	 * Line 1 is the reference size, line 2 the stick rect, then one rect per button in index
	 * order. Rects are "left top right bottom".
	 */
	private void loadLayout() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mActivity.getResources().openRawResource(R.raw.controller_landscape)));
		try {
			String line;
			int n = 0;
			// Blank lines are skipped without advancing n, so only non-empty lines count toward
			// the positions. Lines beyond the last button are ignored, and any rect the file
			// leaves out stays the empty Rect set up in the constructor.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				String[] v = line.split("\\s+");
				if (n == 0) {
					refWidth = Integer.parseInt(v[0]);
					refHeight = Integer.parseInt(v[1]);
				} else if (n == 1) {
					stickRect = toRect(v);
				} else if (n - 2 < NUM_BUTTONS) {
					btnRects[n - 2] = toRect(v);
				}
				n++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static Rect toRect(String[] v) {
		return new Rect(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
				Integer.parseInt(v[2]), Integer.parseInt(v[3]));
	}

	private Rect scale(Rect r, int width, int height) {
		// Integer scaling, multiplying before dividing. With refWidth 480 and a view 960 wide, a
		// left edge of 320 becomes 320*960/480 = 640.
		return new Rect(r.left * width / refWidth, r.top * height / refHeight,
				r.right * width / refWidth, r.bottom * height / refHeight);
	}

	public Rect getStickRect(int width, int height) {
		return scale(stickRect, width, height);
	}

	public Rect getButtonRect(int btn, int width, int height) {
		return scale(btnRects[btn], width, height);
	}

	/** STICK_* **/
	public int getStickState() {
		return stickState;
	}

	/** BTN_PRESS_STATE か BTN_NO_PRESS_STATE **/
	public int getButtonState(int btn) {
		return btnStates[btn];
	}

	/** 何も押されていない状態に戻す **/
	protected void resetState() {
		stickState = STICK_NONE;
		for (int i = 0; i < NUM_BUTTONS; i++)
			btnStates[i] = BTN_NO_PRESS_STATE;
	}

	/**
	 * Adds one touch point, in the view's coordinates, to the current state.
	 */
	protected void handlePoint(View v, float x, float y) {
		int width = v.getWidth();
		int height = v.getHeight();

		Rect r = getStickRect(width, height);
		if (r.contains((int) x, (int) y)) {
			float dx = x - r.exactCenterX();
			float dy = y - r.exactCenterY();
			// The dead zone is a circle whose radius is one sixth of the scaled stick width, and a
			// touch inside it clears the direction. A point outside the stick rect leaves
			// stickState untouched, so another pointer's direction survives.
			float dead = r.width() / 6f;
			if (dx * dx + dy * dy < dead * dead) {
				stickState = STICK_NONE;
			} else {
				// 画面の y は下向きなので反転する
				double angle = Math.atan2(-dy, dx);
				// Dividing by 45 degrees and rounding picks the nearest of eight sectors. atan2
				// returns -pi..pi, so sector runs from -4 to 4; adding 8 before the modulo maps it
				// into 0..7. Example: dx=40, dy=-40 (up and right on screen) gives
				// atan2(40,40)=pi/4, sector 1, STICK_UP_RIGHT.
				int sector = (int) Math.round(angle / (Math.PI / 4));
				stickState = SECTOR_STICKS[(sector + 8) % 8];
			}
		}

		// Presses are only ever set here, never cleared, so the presses of several points add up.
		// A point that lies in overlapping rects presses each of those buttons.
		for (int i = 0; i < NUM_BUTTONS; i++) {
			if (getButtonRect(i, width, height).contains((int) x, (int) y))
				btnStates[i] = BTN_PRESS_STATE;
		}
	}

	/** 方向ビット | 押されたボタンのビット **/
	private int getStateWord() {
		int word = 0;
		// STICK_NONE matches no case, so the direction part of the word stays 0.
		switch (stickState) {
		case STICK_UP: word = UP_VALUE; break;
		case STICK_DOWN: word = DOWN_VALUE; break;
		case STICK_LEFT: word = LEFT_VALUE; break;
		case STICK_RIGHT: word = RIGHT_VALUE; break;
		case STICK_UP_LEFT: word = UP_VALUE | LEFT_VALUE; break;
		case STICK_UP_RIGHT: word = UP_VALUE | RIGHT_VALUE; break;
		case STICK_DOWN_LEFT: word = DOWN_VALUE | LEFT_VALUE; break;
		case STICK_DOWN_RIGHT: word = DOWN_VALUE | RIGHT_VALUE; break;
		}
		for (int i = 0; i < NUM_BUTTONS; i++) {
			if (btnStates[i] == BTN_PRESS_STATE)
				word |= BTN_VALUES[i];
		}
		return word;
	}

	/** 状態をエミュレータへ送り、表示を更新する **/
	protected void sendState() {
		// The word always goes to pad 0. The overlay is redrawn only when the activity already has
		// one.
		EmuActivity.setPadData(0, getStateWord());
		InputView view = mActivity.getInputView();
		if (view != null)
			view.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// State is rebuilt from scratch on each event. ACTION_UP and ACTION_CANCEL skip
		// handlePoint, so they send a word of 0.
		resetState();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
			handlePoint(v, event.getX(), event.getY());
		sendState();
		return true;
	}
}
