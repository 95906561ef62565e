/*
 * Wraps one two-player connection, which may be Bluetooth RFCOMM, TCP or UDP, and shares two fixed
 * 24-byte buffers with native code. inputDone fills the input buffer from the stream, and
 * outputDone sends bytes from the output buffer. The socket fields are static, so each new
 * instance replaces the previous connection's references. A static closeSocket call ends the
 * current link and stops inputDone's wait loop.
 */
package com.evmemex.game.bt;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;

public class BTRunIO {
	
	public final static int		BT_INPUT	= 24;
	public final static int		BT_OUTPUT	= 24;
	
	/** 客户端或服务器标记*/
	public static int			gClientOrServer = 0;
	
	private static BluetoothSocket	btSocket	= null;
	private static Socket			cSocket		= null;
	private static DatagramSocket			udpSocket	= null;
	private 	   String 			ipAddr 		= null;
	
	private OutputStream outputStream;
	private InputStream  inputStream;
	private long		 time	 = 0;
	
	private byte[] inputBuf	 = new byte[BT_INPUT];	//输入端
	private byte[] outputBuf = new byte[BT_OUTPUT]; //输出端
	/**
	 * Only half the buffer is read per frame: 24 / 2 = 12 bytes, landing in inputBuf[0..11].
	 */
	private int   dataLen = BT_INPUT / 2;

	BTRunIO(BluetoothSocket soc) {
		// References from an earlier instance are dropped without being closed, so only the new
		// socket remains reachable by closeSocket.
		clearVari();
		btSocket = soc;
		try {
			inputStream		= btSocket.getInputStream();
			outputStream 	= btSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The buffer arrays themselves are handed over, so native code and this class work on the
        // same bytes.
        BTInitJni(inputBuf, outputBuf);
        
	}	
	
	public BTRunIO(Socket soc) {
		System.out.println("BTRunIO gClientOrServer=" + gClientOrServer);
		clearVari();
		cSocket = soc;
		try {
			// Disabling Nagle's algorithm sends each small frame immediately instead of batching
			// it.
			cSocket.setTcpNoDelay(true);
			cSocket.setKeepAlive(true);
			// Ranks latency highest (6), ahead of bandwidth (2) and connection time (1).
			cSocket.setPerformancePreferences(1, 6, 2);
			cSocket.setTrafficClass(5);
			inputStream		= cSocket.getInputStream();
			outputStream 	= cSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
        BTInitJni(inputBuf, outputBuf);
	}
	
	public BTRunIO(DatagramSocket soc, String ip) {
		System.out.println("BTRunIO gClientOrServer=" + gClientOrServer);
		clearVari();
		udpSocket = soc;
		ipAddr	  = ip;
        BTInitJni(inputBuf, outputBuf);
	}
	
	private void clearVari() {
		btSocket 	= null;
		cSocket 	= null;
		udpSocket	= null;
	}
	
	public static void closeSocket() {
		//关闭连接
		if (btSocket != null) {
			try {
				btSocket.close();
				btSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (cSocket != null) {
			try {
				cSocket.close();
				cSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

	/**
	 * Blocks until exactly dataLen bytes have accumulated across reads and returns dataLen.
	 * Returns 0 once closeSocket has cleared every socket, the peer has closed the connection or
	 * a read has failed.
	 */
	int inputDone() {
		
		int cnt = 0;
		int tmpCnt = 0;
		//一直等待，直到收到数据
		while (btSocket != null || cSocket != null || udpSocket != null) {
			try {
				// Only the missing bytes are requested, so partial reads accumulate: reads of 5
				// then 7 bytes bring cnt to 12 and return.
				tmpCnt = inputStream.read(inputBuf, cnt, dataLen - cnt);
				if (tmpCnt < 0) {
					break;
				}
				cnt += tmpCnt;
				if (cnt == dataLen) {
					return cnt;
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		
		return 0;
	}
	
	void outputDone(int Length) {
		try {
			// Write failures are only printed, and the caller gets no signal.
			outputStream.write(outputBuf, 0, Length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化Jni
	 */
	private native void BTInitJni(byte[] in,byte[] out);

	/**
	 * 设置JNI层的通信标记
	 * @param flag 标记值
	 */
	public static native void BTSetFlagJni(int flag);

}
