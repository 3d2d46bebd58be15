/*
 * Plays audio that arrives as complete encoded clips rather than a raw stream. Each packet is
 * written to a temporary file under ReceiveFile, handed by file descriptor to one MediaPlayer and
 * started, and the file is then deleted. Packets are ignored until startReceive sets isReceiving.
 * stopReceive releases the player and startReceive makes a new one, so the pair can be repeated.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.Loader.Config;

public class MediaReceiver {

    final String DEV = "MediaReceiver";
    File receiveDirectory;
    MediaPlayer SoundPlayer;
    public boolean isReceiving = false;

    public MediaReceiver() {
        SoundPlayer = new MediaPlayer();
        SoundPlayer.setVolume(1.0f, 1.0f);

        // The folder and any missing parents are created up front, because createTempFile needs an
        // existing directory.
        receiveDirectory = new File(Config.BaseTargetDirectoryPath + "/ReceiveFile");
        if(!receiveDirectory.exists())
            receiveDirectory.mkdirs();
    }

    public void getByteFromRemote(byte[] bytes_pkg) {

        if(!isReceiving)
            return;

        if (bytes_pkg == null) {
            Log.d(DEV, "bytes_pkg=null");
            return;
        }

        try {
            // A null suffix gives the temporary file a ".tmp" ending.
            File tempMp3 = File.createTempFile("audio", null, receiveDirectory);
            Log.d(DEV, "tempMp3=" + tempMp3.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(bytes_pkg);
            fos.close();
            FileInputStream fis = new FileInputStream(tempMp3);
            try {
                // reset cuts off any clip still playing, so a new packet replaces the previous one
                // instead of queuing. prepare runs synchronously before start.
                SoundPlayer.reset();
                SoundPlayer.setDataSource(fis.getFD());
                SoundPlayer.prepare();
                SoundPlayer.start();
            } finally {
                fis.close();
                tempMp3.delete();
            }
        } catch (IllegalStateException e) {
            Log.e(DEV, e.toString());
        } catch (IOException e) {
            Log.e(DEV, e.toString());
        }
    }

    public void startReceive() {
        if (SoundPlayer == null) {
            SoundPlayer = new MediaPlayer();
            SoundPlayer.setVolume(1.0f, 1.0f);
        }
        isReceiving = true;
    }

    public void stopReceive() {
        isReceiving = false;
        if (SoundPlayer != null) {
            SoundPlayer.release();
            SoundPlayer = null;
        }
    }
}
