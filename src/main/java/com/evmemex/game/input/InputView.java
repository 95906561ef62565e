/*
 * Draws the on-screen controller over the game. Each draw asks the activity's InputHandler for the
 * stick direction and for every button's state. It then paints the matching drawable into the
 * rectangle the handler scales to this view's size. Nothing is drawn until setMAME4all supplies
 * the activity and that activity has a handler. The handler invalidates this view after every
 * touch, which brings about the next onDraw.
 */
package com.evmemex.game.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evmemex.captcomm.R;
import com.evmemex.game.emulator.EmuActivity;

/**
 * Transparent overlay that draws the stick and buttons in the handler's current state.
 */
public class InputView extends View implements IController {

	/** STICK_* ごとの画像 **/
	private static final int[] STICK_IMAGES = new int[9];
	/** BTN_* ごとの画像 (通常 / 押下) **/
	private static final int[] BTN_IMAGES = new int[NUM_BUTTONS];
	private static final int[] BTN_PRESS_IMAGES = new int[NUM_BUTTONS];
	static {
		// The STICK_* values index this nine-slot array directly, so they must stay within 0..8.
		STICK_IMAGES[STICK_NONE] = R.drawable.stick_none;
		STICK_IMAGES[STICK_UP] = R.drawable.stick_up;
		STICK_IMAGES[STICK_DOWN] = R.drawable.stick_down;
		STICK_IMAGES[STICK_LEFT] = R.drawable.stick_left;
		STICK_IMAGES[STICK_RIGHT] = R.drawable.stick_right;
		STICK_IMAGES[STICK_UP_LEFT] = R.drawable.stick_up_left;
		STICK_IMAGES[STICK_UP_RIGHT] = R.drawable.stick_up_right;
		STICK_IMAGES[STICK_DOWN_LEFT] = R.drawable.stick_down_left;
		STICK_IMAGES[STICK_DOWN_RIGHT] = R.drawable.stick_down_right;

		// Buttons X and Y are shown with the c and d images.
		BTN_IMAGES[BTN_A] = R.drawable.emu_button_a;
		BTN_IMAGES[BTN_B] = R.drawable.emu_button_b;
		BTN_IMAGES[BTN_X] = R.drawable.emu_button_c;
		BTN_IMAGES[BTN_Y] = R.drawable.emu_button_d;
		BTN_PRESS_IMAGES[BTN_A] = R.drawable.emu_button_a_p;
		BTN_PRESS_IMAGES[BTN_B] = R.drawable.emu_button_b_p;
		BTN_PRESS_IMAGES[BTN_X] = R.drawable.emu_button_c_p;
		BTN_PRESS_IMAGES[BTN_Y] = R.drawable.emu_button_d_p;
	}

	private EmuActivity mActivity = null;

	public InputView(Context context) {
		super(context);
	}

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMAME4all(EmuActivity activity) {
		mActivity = activity;
		invalidate();
	}

	private void drawImage(Canvas canvas, int id, Rect rect) {
		// The drawable is looked up again on every draw, and its bounds are set before each paint.
		Drawable d = getResources().getDrawable(id);
		d.setBounds(rect);
		d.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mActivity == null)
			return;
		InputHandler handler = mActivity.getInputHandler();
		if (handler == null)
			return;

		int width = getWidth();
		int height = getHeight();
		// The stick is painted first, then the buttons in index order, so a later image covers an
		// earlier one wherever their rectangles overlap.
		drawImage(canvas, STICK_IMAGES[handler.getStickState()],
				handler.getStickRect(width, height));
		for (int i = 0; i < NUM_BUTTONS; i++) {
			int id = handler.getButtonState(i) == BTN_PRESS_STATE ? BTN_PRESS_IMAGES[i] : BTN_IMAGES[i];
			drawImage(canvas, id, handler.getButtonRect(i, width, height));
		}
	}
}
