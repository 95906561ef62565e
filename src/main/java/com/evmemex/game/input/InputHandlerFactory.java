/*
 * Picks the input handler for an EmuActivity by asking reflection whether MotionEvent has
 * getPointerCount: if it does, InputHandlerExt is built; if not, the base InputHandler is.
 */
package com.evmemex.game.input;

import android.view.MotionEvent;

import com.evmemex.game.emulator.EmuActivity;

public class InputHandlerFactory {
    public static InputHandler createInputHandler(EmuActivity activity) {
      InputHandler ih = null;
      // マルチタッチ用のメソッドが存在するかどうかでハンドラの種別を決定する
      try {
        MotionEvent.class.getMethod("getPointerCount");
        ih = new InputHandlerExt(activity);
      }catch(NoSuchMethodException nsme) {
        ih = new InputHandler(activity);
      }
      return ih;
    }
}
