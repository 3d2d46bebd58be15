package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Camera preview for the webcam window. Each preview frame is compressed to JPEG and handed to
 * the sync service as "VideoStream", which sends it to the other devices. position is the camera
 * index (0 the first camera, 1 the second). Without a camera the view stays empty.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	final String DEV = "CameraSurfaceView";
	private static final int JPEG_QUALITY = 50;

	public int port = Config.screenSyncHostPort;

	private Context context;
	private int position;
	private Camera camera;
	private boolean surfaceReady = false;
	private int previewWidth;
	private int previewHeight;

	public CameraSurfaceView(Context context, int position) {
		super(context);
		this.context = context;
		this.position = position;
		getHolder().addCallback(this);
	}

	/**
	 * Opens the camera. The preview starts now if the surface exists, otherwise once it is created.
	 */
	public void start() {
		try {
			if (position < Camera.getNumberOfCameras())
				camera = Camera.open(position);
		} catch (RuntimeException e) {
			Log.e(DEV, "open camera " + position + " failed: " + e);
		}
		if (camera == null)
			return;
		// The smallest preview size keeps each frame small enough for one broadcast and datagram.
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size smallest = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (smallest == null || size.width * size.height < smallest.width * smallest.height)
				smallest = size;
		}
		if (smallest != null) {
			parameters.setPreviewSize(smallest.width, smallest.height);
			camera.setParameters(parameters);
		}
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		previewWidth = previewSize.width;
		previewHeight = previewSize.height;
		camera.setPreviewCallback(this);
		if (surfaceReady)
			startPreview();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			Log.e(DEV, "startPreview failed: " + e);
		}
	}

	/**
	 * Stops the preview and frees the camera for the next view.
	 */
	public void release() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null)
			return;
		// Preview frames come in the default NV21 format.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), JPEG_QUALITY, jpeg);

		Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putByteArray("VideoStream", jpeg.toByteArray());
		bundle.putInt("port", port);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null)
			camera.stopPreview();
	}
}
