package com.evmemex.game.input;

import android.view.MotionEvent;
import android.view.View;

import com.evmemex.game.emulator.EmuActivity;

/**
 * Multi-touch handler. Each event rebuilds the state from every pointer still down, so the stick
 * and buttons can be held together.
 */
public class InputHandlerExt extends InputHandler {

	public InputHandlerExt(EmuActivity activity) {
		super(activity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		resetState();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			// 離されたポインタは除く
			int lifted = -1;
			if (action == MotionEvent.ACTION_POINTER_UP)
				lifted = event.getActionIndex();
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				if (i != lifted)
					handlePoint(v, event.getX(i), event.getY(i));
			}
		}
		sendState();
		return true;
	}
}
