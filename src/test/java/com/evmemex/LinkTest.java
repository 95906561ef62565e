/*
 * Tests the Bluetooth link that starts from the menu's link popup, using the Robolectric Bluetooth
 * shadows. They cover the buy popup shown for each choice when there are no coins, and the client
 * path through device discovery to a connection. They also cover the server path that accepts a
 * peer, and the 12-byte exchange each frame between linked cores. The server tests reach the
 * private _serverSocket by reflection, both to wait for listening to begin and to inject the
 * connecting peer.
 */
package com.evmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.bt.BTRunIO;
import com.evmemex.game.bt.ClientSocketActivity;
import com.evmemex.game.bt.DiscoveryActivity;
import com.evmemex.game.bt.ServerSocketActivity;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.menu.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class LinkTest extends AppTest {

	private static MenuActivity linkPopup() {
		MenuActivity menu = launch().get();
		click(menu, "蓝牙对战");
		return menu;
	}

	@Test
	public void eachLinkChoiceStopsAtTheBuyPopupWithoutACoin() {
		MenuActivity menu = linkPopup();
		PopupWindow link = popup();
		assertEquals(str(R.string.bt_description), ((TextView) link.getContentView().findViewById(R.id.BtDescription)).getText().toString());
		Global.mCoinManage.setCoinNum(0);
		// Every choice, go_vip included, opens a new popup over the link popup, which stays open.
		// Cancel closes that popup before the next choice.
		for (int choice : new int[] {R.string.go_vip, R.string.player1, R.string.player2}) {
			click(link.getContentView(), str(choice));
			assertNotSame(link, popup());
			assertTrue(popup().isShowing());
			assertTrue(link.isShowing());
			click(popup().getContentView(), str(R.string.cancel));
		}
		// None of the three choices started an activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void clientListsFoundDevicesAndConnectsToThePickedOne() {
		MenuActivity menu = linkPopup();
		click(popup().getContentView(), str(R.string.player2));
		ClientSocketActivity client = next(menu, ClientSocketActivity.class);
		Intent discover = startedIntent(client, DiscoveryActivity.class);
		DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class, discover).setup().get();
		// Discovery turns the radio on and shows a progress dialog until
		// ACTION_DISCOVERY_FINISHED. The dialog is dismissed from a posted runnable, hence the
		// waitFor.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Application app = RuntimeEnvironment.getApplication();
		BluetoothDevice second = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
		for (String address : new String[] {"00:11:22:33:44:01", "00:11:22:33:44:02"})
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		ListView list = discovery.getListView();
		// Both found devices are listed in broadcast order, so item 1 is the second address.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());
		Intent picked = shadowOf(discovery).getResultIntent();
		assertEquals(second, picked.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		// Handing the picked device to the client makes it connect on another thread. The test
		// waits for the game to start, and the client marks itself with 2.
		shadowOf(client).receiveResult(discover, Activity.RESULT_OK, picked);
		waitFor(() -> shadowOf(client).peekNextStartedActivity() != null);
		assertEquals(2, BTRunIO.gClientOrServer);
		startedIntent(client, EmuActivity.class);

		// A client whose discovery is cancelled finishes without connecting.
		ClientSocketActivity cancelled = Robolectric.buildActivity(ClientSocketActivity.class).setup().get();
		shadowOf(cancelled).receiveResult(startedIntent(cancelled, DiscoveryActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	/** Opens the server from the menu and connects a peer to it; returns the socket it accepted. */
	private static BluetoothSocket peerJoinsServer(ServerSocketActivity server) throws Exception {
		// The field becomes non-null only after the worker thread sees the radio enabled and calls
		// listen.
		Field listening = ServerSocketActivity.class.getDeclaredField("_serverSocket");
		listening.setAccessible(true);
		waitFor(() -> {
			try {
				return listening.get(server) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// deviceConnected completes the pending accept and returns the peer's end, which the test
		// then feeds and reads.
		BluetoothSocket socket = shadowOf((BluetoothServerSocket) listening.get(server))
				.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:03"));
		waitFor(() -> shadowOf(server).peekNextStartedActivity() != null);
		return socket;
	}

	private static ServerSocketActivity server() {
		MenuActivity menu = linkPopup();
		click(popup().getContentView(), str(R.string.player1));
		return next(menu, ServerSocketActivity.class);
	}

	@Test
	public void serverAcceptsAPeerAndStartsTheLinkedGame() throws Exception {
		ServerSocketActivity server = server();
		peerJoinsServer(server);
		// The server side marks itself with 1, unlike the client's 2.
		assertEquals(1, BTRunIO.gClientOrServer);
		startedIntent(server, EmuActivity.class);
	}

	@Test
	public void linkedGameExchangesTwelveBytesAFrameAndClosesTheLinkOnLeaving() throws Exception {
		ServerSocketActivity server = server();
		BluetoothSocket socket = peerJoinsServer(server);
		ActivityController<EmuActivity> game = start(server, EmuActivity.class);

		// Each frame the core sends its input word, then waits in inputDone for exactly the
		// peer's 12 bytes before the next frame.
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		// Every frame the core sends exactly 12 bytes.
		byte[] frame = new byte[12];
		waitFor(() -> available(sent) >= 12);
		assertEquals(12, sent.read(frame));
		EmuActivity.setPadData(0, EmuActivity.UP_VALUE | EmuActivity.A_VALUE);
		// With 11 of the peer's 12 bytes, the core stays blocked and sends nothing for 200 ms. The
		// twelfth byte releases the next frame.
		shadowOf(socket).getInputStreamFeeder().write(new byte[11]);
		Thread.sleep(200);
		assertEquals(0, available(sent));
		shadowOf(socket).getInputStreamFeeder().write(new byte[1]);
		waitFor(() -> available(sent) >= 12);
		assertEquals(12, sent.read(frame));
		// The first byte of that frame equals the pad word set before it.
		assertEquals(EmuActivity.UP_VALUE | EmuActivity.A_VALUE, frame[0]);

		// The link breaks: the peer's writer ends without closing, so every read fails. The
		// frames go on without the peer's input.
		Thread peer = new Thread(() -> {
			try {
				shadowOf(socket).getInputStreamFeeder().write(new byte[12]);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		peer.start();
		peer.join();
		// 24 bytes were read already; at least 24 more means two further frames ran after the
		// break.
		waitFor(() -> available(sent) >= 24);
		sent.close();

		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// In a linked game the exit popup hides EmuPopGoVip, whereas a single game shows it.
		assertEquals(View.INVISIBLE, popup().getContentView().findViewById(R.id.EmuPopGoVip).getVisibility());
		game.pause().stop().destroy();
		// Destroying the game closes the link socket.
		assertFalse(socket.isConnected());
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
