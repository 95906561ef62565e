/*
 * Draws emulator frames. Native code receives a shared direct buffer at construction; setVideoMode
 * sizes a bitmap and a scaling matrix for the frame; upData copies the buffer's pixels into the
 * bitmap and draws it scaled to the screen. The surface holder is set and cleared by the
 * SurfaceHolder callbacks, and a static lock stops upData from drawing while the holder changes.
 */
package com.evmemex.game.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evmemex.game.Global;

import java.nio.ByteBuffer;

public class EmuView extends SurfaceView implements SurfaceHolder.Callback {

	private Context mContext = null;
	
	private SurfaceHolder mHolder = null;
	private Handler _handler = new Handler();
	
	private static Matrix matrix;
	public static Bitmap mBitmap = null;
	
	/**
	 * A frame of w*h RGB_565 pixels takes w*h*2 bytes and must fit here, since
	 * copyPixelsFromBuffer throws when the buffer is too small.
	 */
	private static ByteBuffer buffer = ByteBuffer.allocateDirect(217088);
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	private static Object lock = new Object();
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		synchronized(lock){
			mHolder = holder;
		    mHolder.setFormat(PixelFormat.OPAQUE);
		    mHolder.setKeepScreenOn(true);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized(lock){
			mHolder = null;
		}
	}
	
	private void init(){
		
		getHolder().addCallback(this);
		
        emuViewInitJni(buffer);
	}
	
	public EmuView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EmuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	@Override
    protected void finalize(){
		emuViewUninitJni();
    }
	
    public static void setVideoMode(int w, int h){
    	
    	// Example: a 320x240 frame on an 800x480 screen scales by 2.5 horizontally and 2.0
    	// vertically.
    	matrix = new Matrix();
    	//按比例 缩放 图片  
    	matrix.postScale( (float)Global.screenWidth / w, (float)Global.screenHeight / h);
    	
    	mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    }
    
    public void upData(){
		
		synchronized(lock){
			// Frames are dropped while no surface exists, and setVideoMode must have run first.
			if(mHolder!=null){
				Canvas canvas = mHolder.lockCanvas(null); 
				// The copy advances the position, so each frame reads from the start.
				buffer.rewind();
				mBitmap.copyPixelsFromBuffer(buffer);
				canvas.drawBitmap(mBitmap, matrix, null);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
    }
    
    private native void emuViewInitJni(ByteBuffer map);
    private native void emuViewUninitJni();
}
