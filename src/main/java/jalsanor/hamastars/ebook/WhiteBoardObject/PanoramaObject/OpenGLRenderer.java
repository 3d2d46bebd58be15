package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a panorama as the inside of a cube seen from its centre (OpenGL ES 2.0): each picture is
 * the face its Position names (Front, Back, Left, Right, Top, Bottom). The view turns by
 * currentHorizontalViewAngle (degrees round the vertical) and currentVerticalViewAngle (degrees
 * from straight up; 90 is level).
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {
	private static final String[] FACES = {"Front", "Right", "Back", "Left", "Top", "Bottom"};
	// per face: top-left, bottom-left, top-right, bottom-right corners as seen from inside
	private static final float[][] CORNERS = {
		{-1, 1, -1, -1, -1, -1, 1, 1, -1, 1, -1, -1},
		{1, 1, -1, 1, -1, -1, 1, 1, 1, 1, -1, 1},
		{1, 1, 1, 1, -1, 1, -1, 1, 1, -1, -1, 1},
		{-1, 1, 1, -1, -1, 1, -1, 1, -1, -1, -1, -1},
		{-1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1, -1},
		{-1, -1, -1, -1, -1, 1, 1, -1, -1, 1, -1, 1}};
	private static final float[] TEX = {0, 0, 0, 1, 1, 0, 1, 1};

	public volatile double currentHorizontalViewAngle = 0;
	public volatile double currentVerticalViewAngle = 90;
	private float lastXRate, lastYRate;

	private Bitmap[] bitmaps = new Bitmap[0];
	private String[] positions = new String[0];
	private final int[] faceTexture = new int[FACES.length];
	private final FloatBuffer[] faceVertices = new FloatBuffer[FACES.length];
	private final FloatBuffer texCoords = floatBuffer(TEX);
	private final float[] projection = new float[16], view = new float[16], mvp = new float[16];
	private int program, aPosition, aTexCoord, uMvp;
	private int surfaceWidth, surfaceHeight;
	private volatile ImageView screenshotView;
	private int screenshotWidth, screenshotHeight;

	public OpenGLRenderer(Context context, PanoramaObject panoramaObject) {
		for (int i = 0; i < FACES.length; i++) {
			faceVertices[i] = floatBuffer(CORNERS[i]);
		}
	}

	/** The pictures and, index for index, the cube face each belongs on. */
	public void setTextureList(Bitmap[] bitmaps, String[] positions) {
		this.bitmaps = bitmaps;
		this.positions = positions;
	}

	/**
	 * Turns the view by a drag, given as the fractions of the view's width and height moved since
	 * the touch went down; a drag across the whole width turns it 180 degrees.
	 */
	public void changeView(float xAngleRate, float yAngleRate) {
		currentHorizontalViewAngle = (currentHorizontalViewAngle + (xAngleRate - lastXRate) * 180) % 360;
		currentVerticalViewAngle = Math.max(1, Math.min(179, currentVerticalViewAngle + (yAngleRate - lastYRate) * 90));
		lastXRate = xAngleRate;
		lastYRate = yAngleRate;
	}

	/** Puts the next frame drawn into imageView as a still picture; the drag it ends is done. */
	public void setScreenshotParams(int width, int height, ImageView imageView) {
		lastXRate = lastYRate = 0;
		screenshotWidth = width;
		screenshotHeight = height;
		screenshotView = imageView;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER,
				"uniform mat4 uMvp; attribute vec4 aPosition; attribute vec2 aTexCoord; varying vec2 vTexCoord;"
				+ "void main(){ gl_Position = uMvp * aPosition; vTexCoord = aTexCoord; }"));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float; uniform sampler2D uTexture; varying vec2 vTexCoord;"
				+ "void main(){ gl_FragColor = texture2D(uTexture, vTexCoord); }"));
		GLES20.glLinkProgram(program);
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		uMvp = GLES20.glGetUniformLocation(program, "uMvp");

		for (int f = 0; f < FACES.length; f++) {
			faceTexture[f] = 0;
			for (int i = 0; i < bitmaps.length; i++) {
				if (FACES[f].equalsIgnoreCase(positions[i]) && !bitmaps[i].isRecycled()) {
					int[] id = new int[1];
					GLES20.glGenTextures(1, id, 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
					faceTexture[f] = id[0];
					break;
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		GLES20.glViewport(0, 0, width, height);
		Matrix.perspectiveM(projection, 0, 75f, (float) width / Math.max(1, height), 0.1f, 10f);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		double h = Math.toRadians(currentHorizontalViewAngle), v = Math.toRadians(currentVerticalViewAngle);
		Matrix.setLookAtM(view, 0, 0f, 0f, 0f,
				(float) (Math.sin(v) * Math.sin(h)), (float) Math.cos(v), (float) (-Math.sin(v) * Math.cos(h)),
				0f, 1f, 0f);
		Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(uMvp, 1, false, mvp, 0);
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		for (int f = 0; f < FACES.length; f++) {
			if (faceTexture[f] == 0) continue;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceTexture[f]);
			GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, faceVertices[f]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		final ImageView target = screenshotView;
		if (target != null) {
			screenshotView = null;
			final Bitmap shot = readFrame(Math.min(screenshotWidth, surfaceWidth), Math.min(screenshotHeight, surfaceHeight));
			if (shot != null) {
				target.post(new Runnable() {
					@Override
					public void run() {
						target.setImageBitmap(shot);
					}
				});
			}
		}
	}

	/** The frame just drawn as a Bitmap (GL rows run bottom-up and RGBA, so both are turned). */
	private Bitmap readFrame(int width, int height) {
		if (width <= 0 || height <= 0) return null;
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] rgba = new int[width * height];
		buffer.asIntBuffer().get(rgba);
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = rgba[y * width + x];
				argb[(height - 1 - y) * width + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
