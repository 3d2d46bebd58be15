/*
 * Records microphone audio as AAC into the file path given at construction, using one Android
 * MediaRecorder. The constructor sets source, format, encoder and output file in that order, and
 * startRecord then prepares and starts. endRecord or stopRecord stops the recorder only if
 * recording began, then releases it and nulls the field, so recording again needs a new instance.
 */
package jalsanor.hamastars.ebook.Media;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecorderClass {
	
	final String DEV="MediaRecorderClass";
	MediaRecorder mediaRecorder;
	public Thread recordThread;
	public boolean isRecording=false;
	int timer=5000;
	long finalTime=0;
	int offset=0;
	Context context;
	public String targetFilePath=null;
	public File targetFile=null;
	File sendDirectory;
	
	/**
	 * MediaRecorder requires this order: audio source, then output format, then encoder and output
	 * file, all before prepare is called.
	 */
	public MediaRecorderClass(Context context,String targetFilePath){
		this.context=context;
		this.targetFilePath=targetFilePath;
		Log.d(DEV,"targetFilePath="+targetFilePath);
		mediaRecorder=new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setOutputFile(targetFilePath);
	}
	public void startRecord(){
		// Failures in prepare or start are only logged; isRecording stays false, which the caller checks.
		try{
			Log.d(DEV,"startRecord");
			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecording=true;
		}
		catch(IllegalStateException e){
			Log.e(DEV,"IllegalStateException "+e.toString());
		}
		catch(IOException e){
			Log.e(DEV,"IOException "+e.toString());
		}
	}
	public void endRecord(){
		Log.d(DEV,"endRecord");
		// stop is called only after a successful start, because stopping a recorder that never
		// started throws.
		if(isRecording)
			mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder=null;
	}
	public void stopRecord(){
		if(isRecording)
			mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder=null;
		// Unlike endRecord, this also clears the flag and interrupts recordThread when one was
		// assigned.
		isRecording=false;
		if (recordThread != null) {
			recordThread.interrupt();
		}
		if (mediaRecorder != null) {
			mediaRecorder.stop();
		}
	}
}
