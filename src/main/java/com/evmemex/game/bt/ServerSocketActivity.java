/*
 * Hosts the server side of a Bluetooth game link. It turns the radio on, waits on a background
 * thread until the radio is enabled, then listens for one RFCOMM connection under
 * ClientSocketActivity.BT_UUID, the UUID the client side also names. The accepted socket goes to
 * BTRunIO with gClientOrServer set to 1, and the emulator screen is started through the UI-thread
 * handler. The listening socket is shared by the worker thread and onDestroy, which closes it so
 * that a blocked accept returns.
 */
package com.evmemex.game.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.evmemex.captcomm.R;
import com.evmemex.game.emulator.EmuActivity;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;

public class ServerSocketActivity extends Activity {
	private static final String TAG = ServerSocketActivity.class.getSimpleName();

	/**
	 * Created with the activity on the UI thread, so runnables posted to it from the worker thread
	 * run there.
	 */
	private Handler _handler = new Handler();
	private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
	private BluetoothServerSocket _serverSocket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		//显示服务器等待界面
        setContentView(R.layout.bt_server);
        
        //如果蓝牙未开启则开启蓝牙
        _bluetooth.enable();
        
		// Waiting for the radio and accepting block, so they run off the UI thread.
		new Thread() {
			@Override
			public void run() {
				// Polling stops when the activity is finishing, so the thread does not spin
				// forever after the screen closes; listen() still runs after the loop ends.
				while (!_bluetooth.isEnabled() && !isFinishing()) {
					SystemClock.sleep(100);
				}
				listen();
			}
		}.start();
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
	protected void onDestroy() {
		// Closing the listening socket ends a pending accept.
		closeServerSocket();
		super.onDestroy();
	}

	protected void listen() {
		try {
			_serverSocket = _bluetooth.listenUsingRfcommWithServiceRecord(TAG,
					ClientSocketActivity.BT_UUID);
			// Blocks until a peer connects or the socket is closed; a close from onDestroy makes
			// it throw IOException, which is only logged.
			BluetoothSocket socket = _serverSocket.accept();
			// The server side sets 1.
			BTRunIO.gClientOrServer = 1;
			new BTRunIO(socket);
			
			_handler.post(new Runnable() {
				public void run() {
					//启动Emulator模拟器
					startActivity(new Intent(ServerSocketActivity.this, EmuActivity.class));
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} finally {
			// Only one peer is ever accepted: the listening socket is closed after accept, whether
			// it succeeded or failed.
			closeServerSocket();
		}
	}
	
	private void closeServerSocket() {
		try {
			if (_serverSocket != null) {
				_serverSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
	}
}
