/*
 * Runs the emulator on its own thread, which starts as soon as the object is built. That thread
 * creates the audio player, copies the ROM archive from assets to external storage when needed,
 * and then hands control to emuRunJni. Other classes send state codes through SetState, while
 * getInputData and gameOver reach EmuActivity's static members.
 */
package com.evmemex.game.emulator;

import android.content.Context;

import com.evmemex.game.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmuThread implements Runnable {

	private Context mContext = null;
	
	// 模拟线程
	private Thread mThread = null;
	
	/**
	 * These codes are passed unchanged to native code through SetState.
	 */
	public final int EMU_STATE_RUN = 1;
	public final int EMU_STATE_PAUSE = 2;
	public final int EMU_STATE_STOP = 3;
	public final int EMU_STATE_RESET = 4;
	public final int EMU_STATE_COIN = 5;
	
	public EmuThread(Context context){
		mContext = context;
		mThread = new Thread(this);
        mThread.start();
	}
	
	public void run() {
		
		mAudio = new EmuAudio();
		
		try {
			copyBigRomData("captcomm.zip");
		} catch (IOException e) {
			// A failed copy is only logged, and emulation still starts.
			e.printStackTrace();
		}
		emuRunJni();
	}
	
	public void SetState( int state ){
		Global.mLogPrinter.println("EmuThread.SetState:" + state);
		emuSetStateJni( state );
	}
	
	public int getInputData(){
		return EmuActivity.getInputData();
	}
	
	/**
	 * Null until run has created it on the emulator thread.
	 */
	public EmuAudio mAudio = null;
	
	public void gameOver(){
		SetState(EMU_STATE_PAUSE);
		// Requires EmuActivity.onCreate to have run, since the popup is reached through its static
		// instance.
		EmuActivity.getInstence().showOverPopWindow();
	}
	
	private void copyBigRomData(String fileName) throws IOException{
		String pathName = "/sdcard/Iava/";
		File fp = new File(pathName + fileName);
		if(fp.exists()){
			// A file of exactly this byte length is reused; any other length, or a missing file,
			// gets a fresh copy written over it.
			if(2549392 == fp.length()){
				Global.mLogPrinter.println(pathName + fileName + " is exists !");
				return;
			}
		}
		
		fp = new File(pathName);
		if(!fp.exists()){
			Global.mLogPrinter.println(pathName + " is not exists !");
			fp.mkdirs();
		}
		
		Global.mLogPrinter.println("Make rom file !");
		
		OutputStream myOutput = new FileOutputStream(pathName + fileName);
		InputStream myInput = null;
		try {
			myInput = mContext.getAssets().open(fileName);
			byte[] buffer = new byte[1024*1024];
			int length = myInput.read(buffer);
			while (length > 0)
			{
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		} finally {
			if (myInput != null)
				myInput.close();
			myOutput.close();
		}
	}
	
	/*	上面都是与java交互的函数 */
	/*	下面都是与Jni交互的函数 */
	
	private native int emuRunJni();
	private native void emuSetStateJni(int state);
	
	public native int emuLoadJni();
	public native int emuSaveJni();
	
	public native void emuP2Start();
	
	public native void emuSetBullet();
	public native void emuSetFood();
	public native void emuSetGun();
}
