/*
 * Client side of the Bluetooth link. It opens DiscoveryActivity to pick a device, then connects to
 * it on a background thread using the UUID the server listens on. It builds the BTRunIO
 * connection, then starts the emulator's two-player mode and the emulator screen on the UI thread.
 * Cancelling the picker closes this activity.
 */
package com.evmemex.game.bt;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.emulator.EmuActivity;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.UUID;

public class ClientSocketActivity extends Activity {
	private static final String TAG = ClientSocketActivity.class.getSimpleName();

	private static final int REQUEST_DISCOVERY = 0x1;

	/** The server listens with the same UUID. */
	static final UUID BT_UUID = UUID.fromString("a60f35f0-b93a-11de-8a39-08002009c666");

	/**
	 * Created on the UI thread, so Runnables posted from the connect thread run there.
	 */
	private Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		//显示客户端界面
        setContentView(R.layout.bt_client);
        
		Intent intent = new Intent(this, DiscoveryActivity.class);
		Toast.makeText(this, "选择一个设备", Toast.LENGTH_SHORT).show();
		startActivityForResult(intent, REQUEST_DISCOVERY);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DISCOVERY && resultCode == RESULT_OK) {
			final BluetoothDevice device = data
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// socket.connect() blocks until the peer answers or fails, so it runs off the UI
			// thread.
			Thread thread = new Thread () {
				@Override
				public void run() {
					connect(device);
				}
			};
			thread.start();
		}
		else {
			finish();
		}
	}

	protected void connect(BluetoothDevice device) {
		BluetoothSocket socket = null;
		try {
			socket = device
					.createRfcommSocketToServiceRecord(BT_UUID);
			socket.connect();
			// Marks this side as the client before the BTRunIO constructor runs.
			BTRunIO.gClientOrServer = 2;
			// The instance is not kept; the static socket field and the buffers registered with
			// native code carry the link.
			new BTRunIO(socket);
			
			// The emulator and activity start are posted back to the UI thread and happen only
			// after a successful connect.
			_handler.post(new Runnable() {			
				public void run() {
					//启动Emulator模拟器
					Global.emuThread.emuP2Start();
					ClientSocketActivity.this.startActivity(new Intent(ClientSocketActivity.this, EmuActivity.class));
				}
			});

		} catch (IOException e) {
			// A failed connect is logged and its socket closed, and the screen stays open.
			Log.e(TAG, "", e);
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e1) {
				Log.e(TAG, "", e1);
			}
		}
	}
}
