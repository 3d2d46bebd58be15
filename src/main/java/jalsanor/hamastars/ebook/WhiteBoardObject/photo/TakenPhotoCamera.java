/*
 * Shows a live camera preview on a surface that is drawn above the window, with the surface
 * callbacks driving the camera's whole life. surfaceCreated opens the front or back camera
 * according to position, surfaceChanged picks a preview size, binds the surface and starts the
 * preview, and surfaceDestroyed stops and releases it. The camera field is shared by these
 * callbacks, so surfaceChanged depends on surfaceCreated having opened it first.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class TakenPhotoCamera extends SurfaceView implements SurfaceHolder.Callback{
	final String DEV="TakenPhotoCamera";
	Context context;
	private SurfaceHolder surfaceHolder;
	public Camera camera;
	/**
	 * Defaults to 1, which selects the back camera unless the second constructor passes 0.
	 */
	int position=1;
	/**
	 * The context is cast to Activity, so any other context throws ClassCastException here; the
	 * window is made translucent and the surface is put on top so the preview shows above other
	 * content.
	 */
	public TakenPhotoCamera(Context context) {
		super(context);

		((Activity)context).getWindow().setFormat(PixelFormat.TRANSLUCENT);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setZOrderOnTop(true);
	}

    /**
     * Same setup as the first constructor, but also stores which camera to open: 0 for front, any
     * other value for back.
     */
    public TakenPhotoCamera(Context context,int position) {
        super(context);

        ((Activity)context).getWindow().setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setZOrderOnTop(true);
        this.position=position;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		String functionName="surfaceChanged";
		// Takes the last entry of the supported preview sizes in whatever order the camera lists
		// them, and keeps it in size.
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		size = previewSizes.get(previewSizes.size()-1);
		DebugMessage.informationLog(DEV,functionName, "size "+size.width+", "+ size.height);
		Camera.Parameters cameraParameters = camera.getParameters();
		cameraParameters.setPreviewSize(size.width,size.height);
		// If the camera rejects the size, the failure is only logged and the preview still starts
		// with its previous settings.
		try {
			camera.setParameters(cameraParameters);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV,functionName, "setParameters failed="+e.toString());
		}
		try {
			// The holder must be attached before startPreview so that frames are drawn onto this
			// surface.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV,functionName, "IOException ="+e.toString());
		}
		camera.startPreview();
		

	}
	Camera.Size size;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        if (position==0) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {

			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		String functionName="surfaceDestroyed";
		DebugMessage.functionLog(DEV,functionName);
		try {
			// The callback is cleared before stopping and releasing, and camera is set to null;
			// any exception during this teardown is ignored.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
		}

	}
 
	/**
	 * The camera stops its preview after a capture, so this callback restarts it to keep the view
	 * live.
	 */
	Camera.PictureCallback mPictureCallbackRaw = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			camera.startPreview();

		}
	};
}
