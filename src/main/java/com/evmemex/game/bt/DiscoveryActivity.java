/*
 * Lists nearby Bluetooth devices and returns the one tapped as the activity result. onCreate turns
 * the radio on if needed, registers receivers for found devices and for the end of discovery, and
 * shows a progress dialog running _discoveryWorkder. Each found broadcast appends to _devices and
 * rebuilds the list. Discovery ends when the finished broadcast arrives or the dialog is
 * dismissed, and dismissal cancels discovery.
 */
package com.evmemex.game.bt;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evmemex.captcomm.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity  extends ListActivity {

	private Handler _handler = new Handler();
	private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Volatile because the worker's polling loops read it while the receiver and the dismiss
	 * listener set it, so the write is seen across threads.
	 */
	private volatile boolean _discoveryFinished;
	/** True from registering the receivers until the finished broadcast unregisters them. */
	private boolean _receiving;
	private List<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setContentView(R.layout.bt_discovery);
		
        //如果蓝牙未开启则开启蓝牙
		if ( !_bluetooth.isEnabled() ) {
			// enable() returns before the radio is on, so the worker polls isEnabled before
			// calling startDiscovery.
			_bluetooth.enable();
		}
				
		IntentFilter discoveryFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(_discoveryReceiver, discoveryFilter);

		IntentFilter foundFilter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		registerReceiver(_foundReceiver, foundFilter);
		_receiving = true;

		SamplesUtils.indeterminate(this, _handler, "正在搜索...",
				_discoveryWorkder, new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Cancels repeatedly until the adapter reports discovery has stopped, then
						// releases the worker loop.
						while (_bluetooth.isDiscovering()) {
							_bluetooth.cancelDiscovery();
						}
						_discoveryFinished = true;
					}
				}, true);
	}

	/**
	 * Runs for as long as the progress work lasts. It waits for the radio to turn on, and returns
	 * only after the finished broadcast or the dialog dismissal sets _discoveryFinished.
	 */
	private Runnable _discoveryWorkder = new Runnable() {
		public void run() {
			// Polls every 100 ms until the radio is on or discovery has been marked finished.
			while (!_bluetooth.isEnabled() && !_discoveryFinished) {
				SystemClock.sleep(100);
			}
			_bluetooth.startDiscovery();
			while (!_discoveryFinished) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The whole list is rebuilt from _devices each time, so row positions match _devices
			// indexes, and onListItemClick relies on that.
			_devices.add(device);
			showDevices();
		}
	};

	private BroadcastReceiver _discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both receivers are unregistered here, this one included; clearing _receiving stops
			// onDestroy from unregistering them a second time, which Android rejects with an
			// exception.
			unregisterReceiver(_foundReceiver);
			unregisterReceiver(this);
			_receiving = false;
			_discoveryFinished = true;
		}
	};

	@Override
	protected void onDestroy() {
		// Closed before discovery finished: the receivers are still registered.
		if (_receiving) {
			unregisterReceiver(_foundReceiver);
			unregisterReceiver(_discoveryReceiver);
		}
		super.onDestroy();
	}

	protected void showDevices() {
		List<String> list = new ArrayList<String>();
		for (int i = 0, size = _devices.size(); i < size; ++i) {
			BluetoothDevice d = _devices.get(i);
			// Each row shows the address, then the name on a second line.
			String s = "" + d.getAddress() + "\n" + d.getName();
			list.add(s);
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		// setListAdapter is posted through the handler so it runs on the UI thread.
		_handler.post(new Runnable() {
			public void run() {
				setListAdapter(adapter);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		// The chosen device goes back under EXTRA_DEVICE, the key ClientSocketActivity reads it
		// from.
		result.putExtra(BluetoothDevice.EXTRA_DEVICE, _devices.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
