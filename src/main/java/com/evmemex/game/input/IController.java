/*
 * Shared input constants. Direction and button masks are single bits that can be OR-ed into one
 * state word. The file also holds button indices, press states and stick direction codes.
 */
package com.evmemex.game.input;

public interface IController {
    /**
     * Each *_VALUE constant has its own bit, so held keys combine with OR and are tested with AND;
     * for example UP together with RIGHT gives 0x9.
     */
    static final int DOWN_VALUE = 0x00000002;
    static final int LEFT_VALUE = 0x00000004;
    static final int RIGHT_VALUE = 0x00000008;
    static final int UP_VALUE = 0x00000001;

    // ボタン値
    static final int A_VALUE = 0x00000040;
    static final int B_VALUE = 0x00000080;
    static final int START_VALUE = 0x00000020;
    static final int SELECT_VALUE = 0x00000010;
    static final int L1_VALUE = 0x00000400;
    static final int L2_VALUE = 0x00010000;
    static final int R1_VALUE = 0x00000800;
    static final int R2_VALUE = 0x00020000;
    static final int X_VALUE = 0x00000100;
    static final int Y_VALUE = 0x00000200;

    /**
     * These are indices from 0 to 3, not bit masks, and they match NUM_BUTTONS.
     */
    static final int BTN_A = 0x00000001;
    static final int BTN_B = 0x00000002;
    static final int BTN_X = 0x00000003;
    static final int BTN_Y = 0x00000000;

    /** ボタンのプレス状態 **/
    static final int BTN_PRESS_STATE = 0;

    /** ボタンのプレスを解除した状態 **/
    static final int BTN_NO_PRESS_STATE = 1;

    /**
     * Stick codes number the eight directions in reading order over a 3x3 grid, UP_LEFT 1 to
     * DOWN_RIGHT 8, with the centre left as STICK_NONE.
     */
    static final int STICK_NONE = 0;
    static final int STICK_UP = 2;
    static final int STICK_DOWN = 7;
    static final int STICK_LEFT = 4;
    static final int STICK_RIGHT = 5;
    static final int STICK_UP_RIGHT = 3;
    static final int STICK_UP_LEFT = 1;
    static final int STICK_DOWN_RIGHT = 8;
    static final int STICK_DOWN_LEFT = 6;
    static final int NUM_BUTTONS = 4;
}
