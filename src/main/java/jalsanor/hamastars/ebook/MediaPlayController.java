/*
 * Loads the audio for a book page, or an extra clip, into one shared MediaPlayer and then plays,
 * pauses, resumes, stops or releases it. Config flags choose the source: a packaged asset
 * descriptor, a plain file path with a .dat fallback, a URI built from the resource directory, or
 * a temporary file holding a decrypted copy. Callers must load before playing, because playSound
 * only prepares and starts whatever data source is already set. stopSound resets the player, so
 * the next play needs a new load, and onDestroy releases it for good. Most player calls sit in try
 * blocks that log exceptions and swallow them.
 */
package jalsanor.hamastars.ebook;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MediaPlayController {
	
	private final String DEV = MediaPlayController.class.getSimpleName();
	public MediaPlayer SoundPlayer = new MediaPlayer();  //透過MediaPlayer播放音訊
	/**
	 * Only setSoundVolume and turnOnSound write this flag here, both to true, and nothing in this
	 * class reads it.
	 */
	public boolean enableSound = true;
	private String filename;
	/**
	 * Stays null until the two-argument playSound stores an object, which stopAdditionalMusic
	 * later resets.
	 */
	private AdditionalFileObject additionalMusicObject = null;
	private Context context;
	
	public MediaPlayController(Context context){
		this.context = context;
	}
	
	public boolean loadSound(int sliceIndex){
		boolean result;
		filename = Main.bookXmlDecoder.getAudioFileName(sliceIndex);
		// Resetting before the name check returns the player to idle, so an empty name leaves
		// nothing from the previous page playable.
		SoundPlayer.reset();
		if(filename == null || filename.equals("")){
			result = false;
		}
		else{
			loadSound(filename);
			try{
				// The error listener is added only outside packaged single-book mode; returning
				// false lets the player go on to call its completion listener after logging what
				// and extra.
				if( !Config.resourceIsSingleBook || Config.apkExpansionFilesEnable ){
					SoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.d( "MediaPlayController", what + " " + extra );
							return false;
						}
					});
				}
			}
			catch(Exception e){
				Log.e(DEV, "loadSound(int sliceIndex) = " + e.toString());
			}
			// True only means a name existed, because load failures inside loadSound(String) are
			// logged and do not change the result.
			result = true;
		}
		return result;
	}
	
	public boolean loadSound(String filename){
		boolean result;
		this.filename = filename;
		if(filename == null || filename.equals("")){
			result = false;
		}
		else{
			String filePath = Main.loader.LoadMedia(filename);
			Log.d(DEV, "BackgroundMusicFileName = " + filePath);
			try{
				if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable ){
					SoundPlayer.reset();
					// Keeps the text after the last slash, e.g. "/data/book/bgm.mp3" gives
					// "bgm.mp3", which is then looked for under singleBookRootPath + "Resource/".
					String SoundPlayerName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
					if( (new File(Config.singleBookRootPath+ "Resource/" + SoundPlayerName) ).exists() ){
						AssetFileDescriptor afd = Config.assetManager.openFd(Config.singleBookRootPath+ "Resource/" + SoundPlayerName);
					    SoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					    afd.close();
					}
					else{
						// 找不到原檔時改用同名的 .dat 檔
						if( !(new File(filePath)).exists() ){
							// Swaps the extension for .dat, e.g. "/data/book/bgm.mp3" becomes
							// "/data/book/bgm.dat"; a path without a dot makes substring throw,
							// and the outer catch logs it.
							filePath = filePath.substring(0, filePath.lastIndexOf("."))+".dat";
						}
						SoundPlayer.setDataSource(filePath);
					}
				}
				else{
			        if( Config.isTellaraCipher ){
						String filePath2 = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + filename;
						Log.d(DEV, "BackgroundMusicFileName filePath2 = " + filePath2);
						SoundPlayer.reset();
						SoundPlayer.setDataSource( Config.lcde.get_uri(filePath2) );
					}  	
			        else{
				        SoundPlayer.reset();
				        // Decryption runs only when both the Config switch and the global switch
				        // are on; otherwise the raw path goes to the player.
				        if( Config.cipherEnable && GlobalSetting.isCipherEnable ){//判斷是否有開啟全域加解密選項
							boolean canPlay = false;
							try {
					            // The whole file is decrypted into memory and written to a
					            // temporary file, because the player is given a file rather than
					            // the cipher stream.
					            File temp = File.createTempFile( "audio", null ); 
					            temp.deleteOnExit();
					            FileOutputStream fos = new FileOutputStream( temp );
					            fos.write( FileOperation.getBytesFromInputStream( 
					            		new CipherInputStream( new FileInputStream( filePath ), CipherInit.getDeCipher() ) 
					            ) );
					            fos.close();
					            Log.d(DEV, "BackgroundMusicFileName tmpFile=" + temp.getAbsolutePath());
					            FileInputStream fis = new FileInputStream( temp );
					            SoundPlayer.setDataSource( fis.getFD() );
					            fis.close();
					            temp.delete();
					            canPlay = true;
							} catch (IllegalStateException e) {
								Log.e(DEV, e.toString());
							} catch (IOException e) {
					        	Log.e(DEV, e.toString());
							}
							// If decryption or writing failed, the player gets the encrypted path
							// as it is.
							if( !canPlay ){
								SoundPlayer.setDataSource(filePath);
							}
				        }
				        else{
				        	SoundPlayer.setDataSource(filePath);					
				        }
			        }
				}
			}
			catch(Exception e){
				Log.e(DEV, "loadSound = " + e.toString());
			}
			result = true;
		}
		return result;
	}

	public String currentFileName(){
		return filename;
	}
	
	public void playSound(boolean withCompletionListener){
		try{
                // prepare runs synchronously and needs a data source set by loadSound; otherwise
                // it throws IllegalStateException, which is logged here.
                SoundPlayer.prepare();
                SoundPlayer.start();
                if (withCompletionListener){   
                    SoundPlayer.setOnCompletionListener(Main.controller.mediaEventFunction.midiaComplete);
                }
                else{
                	SoundPlayer.setOnCompletionListener(null);
                }
		}
		catch(Exception e){
			Log.e(DEV, "playSound = " + e.toString());
		}
	}
	
	public void playSound(MediaPlayer.OnCompletionListener completionlistener, AdditionalFileObject additionalMusicObject){
		try{
			this.additionalMusicObject = additionalMusicObject;
            SoundPlayer.prepare();
            SoundPlayer.start();
            SoundPlayer.setOnCompletionListener(completionlistener);
		}
		catch(Exception e){
			Log.e(DEV, "playSound = " + e.toString());
		}
	}
	
	public void stopSound(){
		try{
				SoundPlayer.reset();
		}
		catch(Exception e){
			Log.e(DEV, "stopSound = " + e.toString());
		}
	}
	
	public void onDestroy(){
		try{
				SoundPlayer.release();
		}
		catch(Exception e){
			Log.e(DEV, "onDestroy = " + e.toString());
		}
	}
	
	public void setSoundVolume(float val){
		// Clamps to 0..100 and then scales to the player's 0..1 range, e.g. 150 becomes 1.0 and 40
		// becomes 0.4.
		if (val > 100){
			val = 100;
	    }else if( val < 0){
			val = 0;
	    }
		float tempVolume = val / 100f;
		enableSound = true;
		try{
			SoundPlayer.setVolume(tempVolume, tempVolume);
		}
		catch(Exception e){
			Log.e(DEV, "setSoundVolume = " + e.toString());
		}
	}
	
	public void turnOffSound(){
		try{
     		SoundPlayer.pause();
		}
		catch(Exception e){
			Log.e(DEV, "turnOffSound = " + e.toString());
		}
	}
	
	public void turnOnSound(){
		 enableSound = true;
		 try{
			 SoundPlayer.start();
		}
		catch(Exception e){
			Log.e(DEV, "turnOnSound = " + e.toString());
		}
	}
	
	public void stopAdditionalMusic(){
		if(SoundPlayer != null){
			SoundPlayer.stop();
		}
		if(additionalMusicObject != null){
			
			additionalMusicObject.isOpening = false;
			if(additionalMusicObject.getIsShowPlayingState())
				additionalMusicObject.setBackgroundColor(additionalMusicObject.getPlayingStateInitBrushColor());
		}
	}

}
