package com.evmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmemex.captcomm.IavaGameSimu;
import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.menu.MenuActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Starts the program as its host does and follows the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Launches IavaGameSimu, clicks "I know" on a first run and creates the menu it opens. */
	protected static ActivityController<MenuActivity> launch() {
		IavaGameSimu launcher = Robolectric.buildActivity(IavaGameSimu.class).setup().get();
		if (!launcher.isFinishing())
			click(launcher, str(R.string.iknow));
		waitFor(() -> Global.emuThread.mAudio != null);
		return Robolectric.buildActivity(MenuActivity.class, startedIntent(launcher, MenuActivity.class)).setup();
	}

	protected static Intent startedIntent(Activity from, Class<?> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Creates and resumes the activity that `from` started last, which must be of class c. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> c) {
		ActivityController<T> controller = Robolectric.buildActivity(c, startedIntent(from, c)).setup();
		idle();
		return controller;
	}

	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		return start(from, c).get();
	}

	/** The menu's single game button, with a coin in hand: the game screen it opens. */
	protected static ActivityController<EmuActivity> singleGame(MenuActivity menu) {
		click(menu, "单人游戏");
		return start(menu, EmuActivity.class);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks the view under root whose text is `text`, as a touch would. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (other threads take part), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The last state that the program set on the core, as EmuThread.SetState logs it. */
	protected static int coreState() {
		int state = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IavaDebug"))
			if (item.msg.startsWith("EmuThread.SetState:"))
				state = Integer.parseInt(item.msg.substring("EmuThread.SetState:".length()));
		return state;
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}
}
