package com.evmemex;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.evmemex.captcomm.R;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.emulator.EmuView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The game screen's frames, which need real bitmaps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmuFrameTest extends AppTest {

	@Test
	public void everyFrameReachesTheScreenNotOnlyTheFirst() throws InterruptedException {
		EmuActivity game = singleGame(launch().get()).get();
		EmuView view = (EmuView) ((ViewGroup) game.findViewById(R.id.EmulatorFrame)).getChildAt(0);
		Bitmap blank = EmuView.mBitmap.copy(Bitmap.Config.RGB_565, false);
		view.surfaceCreated(view.getHolder());
		waitFor(() -> !blank.sameAs(EmuView.mBitmap));
		// Lets the first frame's copy finish; the frames stay alike while the input does.
		Thread.sleep(100);
		Bitmap first = EmuView.mBitmap.copy(Bitmap.Config.RGB_565, false);
		// Button A recolours the player in the frames that follow.
		EmuActivity.setPadData(0, EmuActivity.A_VALUE);
		waitFor(() -> !first.sameAs(EmuView.mBitmap));
	}
}
