package com.evmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.evmemex.captcomm.IavaGameSimu;
import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.menu.MenuActivity;
import com.nd.dianjin.DianJinPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class LaunchTest extends AppTest {

	@Test
	public void firstRunShowsMainUntilIKnowThenLaterRunsOpenTheMenuAtOnce() throws Exception {
		// Deleting the file first means the size check at the end proves it was written during
		// this run.
		File rom = new File("/sdcard/Iava/captcomm.zip");
		rom.delete();
		IavaGameSimu first = Robolectric.buildActivity(IavaGameSimu.class).setup().get();
		DisplayMetrics dm = first.getResources().getDisplayMetrics();
		assertEquals(Math.max(dm.widthPixels, dm.heightPixels), Global.screenWidth);
		assertEquals(Math.min(dm.widthPixels, dm.heightPixels), Global.screenHeight);
		assertFalse(first.isFinishing());

		click(first, str(R.string.iknow));
		assertFalse(Global.mCfgManage.isFirstFlag());
		assertTrue(first.isFinishing());
		startedIntent(first, MenuActivity.class);

		IavaGameSimu later = Robolectric.buildActivity(IavaGameSimu.class).setup().get();
		assertTrue(later.isFinishing());
		startedIntent(later, MenuActivity.class);

		long size = RuntimeEnvironment.getApplication().getAssets().open("captcomm.zip").readAllBytes().length;
		waitFor(() -> rom.length() == size);
	}

	@Test
	public void leavingTheMenuStopsTheCoreReleasesThePlatformAndEndsTheProcess() {
		ActivityController<MenuActivity> menu = launch();
		int coins = Global.mCoinManage.getCoinNum();
		menu.pause().stop().destroy();
		assertEquals(3, coreState());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Released: the platform no longer reaches the game's activation listener.
		DianJinPlatform.activateForTest(5f);
		idle();
		assertEquals(coins, Global.mCoinManage.getCoinNum());
	}
}
