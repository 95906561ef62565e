/*
 * Plays 16-bit PCM through a streaming AudioTrack, with native setup in the constructor and native
 * teardown in finalize. startAudio creates the track without playing it, so sound starts only
 * after resumuAudio. Both play and write are skipped while the sound setting is off.
 */
package com.evmemex.game.emulator;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evmemex.game.Global;

public class EmuAudio {

	private AudioTrack audioTrack = null;
	
	public EmuAudio(){
		emuAudioInitJni();
	}
    
	public void startAudio(int freq, boolean stereo) {
		int channelConfig = stereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = 2 * AudioTrack.getMinBufferSize(freq, channelConfig, audioFormat);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
	}

	public void endAudio() {
		// Requires a prior startAudio, because audioTrack is used here without a null check.
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
	}
	
	public void pauseAudio(){
		if(audioTrack!=null){
			audioTrack.pause();
		}
	}
	
	public void resumuAudio(){
		if((audioTrack!=null)&&Global.mCfgManage.getSoundFlag())
			audioTrack.play();
	}
	
	public void writeAudio(byte[] data, int size){
		if((audioTrack!=null)&&Global.mCfgManage.getSoundFlag())
			audioTrack.write(data, 0, size);
	}
    
    @Override
    protected void finalize(){
    	emuAudioUninitJni();
    }
    
    private native void emuAudioInitJni();
    private native void emuAudioUninitJni();
}
