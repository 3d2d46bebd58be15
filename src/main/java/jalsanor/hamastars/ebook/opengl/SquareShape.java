/*
 * Draws a unit-sized textured square with OpenGL ES 2.0. The constructor compiles the shared
 * shader sources into one program, looks up its attribute and uniform locations, and copies the
 * corner, texture and index arrays into native buffers. draw then binds those buffers and issues
 * one indexed draw under the caller's matrix. Both make GLES calls, so both must run on a thread
 * with a current GLES 2.0 context, and draw depends on the program and buffers the constructor
 * built.
 */
package jalsanor.hamastars.ebook.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SquareShape {
	private int bytesPerFloat = 4;
	private int bytesPerShort = 2;
	private int numberOfCoordinatePerVertex = 3;		
	private int numberOfCoordinatePerTextureVertex = 2;
	/**
	 * Byte distance between consecutive vertices is 3 floats × 4 bytes = 12, and the texture
	 * stride below is 2 × 4 = 8.
	 */
	private int vertexStride = numberOfCoordinatePerVertex * bytesPerFloat;
	private int textureStride = numberOfCoordinatePerTextureVertex *bytesPerFloat;
	
	private FloatBuffer vertexBuffer=null;
	private FloatBuffer textureBuffer = null;
	private ShortBuffer drawOrderBuffer=null;
	
	/**
	 * Four corners of a square with side 1 centred on the origin, in the order top-left,
	 * bottom-left, bottom-right, top-right.
	 */
	private float coordinateVertex[] = { -0.5f,  0.5f, 0.0f,
			   					-0.5f, -0.5f, 0.0f,
               					 0.5f, -0.5f, 0.0f,
							     0.5f,  0.5f, 0.0f };
	
	/**
	 * Corner i takes texture pair i, so the top-left corner (-0.5, 0.5) samples (0, 0) and the
	 * bottom-right corner samples (1, 1).
	 */
	private float textureCoordinate[] = { 0.0f, 0.0f,
								  0.0f, 1.0f,
								  1.0f, 1.0f,
								  1.0f, 0.0f};
	
	/**
	 * The triangles 0-1-2 and 0-2-3 share the diagonal from corner 0 to corner 2 and together
	 * cover the square; both are wound counter-clockwise.
	 */
	private short drawOrder[] = {0,1,2, 0,2,3};
	
	private int program = 0;
	private int positionHandle = 0;
	private int textureHandle = 0;
	private int vpMatrixHandle = 0;
	
	public SquareShape()
	{		
		int vertexShader = OpenGL.loadGLShader(GLES20.GL_VERTEX_SHADER,OpenGL.vertexShaderCode);
		int fragmentShader = OpenGL.loadGLShader(GLES20.GL_FRAGMENT_SHADER,OpenGL.fragmentShaderCode);
		
		program = GLES20.glCreateProgram();             // create empty OpenGL ES Program
		GLES20.glAttachShader(program, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(program, fragmentShader); // add the fragment shader to program
		GLES20.glLinkProgram(program);                  // creates OpenGL ES program executables
		
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		vpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		
		textureHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");
		
		// GL reads these arrays from native memory, so each is copied into a direct buffer in the
		// device's byte order. Each is then rewound to position 0, because put leaves the position
		// at the end, which is where GL would start reading.
		ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * bytesPerShort);
		dlb.order(ByteOrder.nativeOrder());
		drawOrderBuffer = dlb.asShortBuffer();
		drawOrderBuffer.put(drawOrder);
		drawOrderBuffer.position(0);
		
		dlb = ByteBuffer.allocateDirect(coordinateVertex.length * bytesPerFloat);
		dlb.order(ByteOrder.nativeOrder());
		vertexBuffer = dlb.asFloatBuffer();
		vertexBuffer.put(coordinateVertex);
		vertexBuffer.position(0);
		
		dlb = ByteBuffer.allocateDirect(textureCoordinate.length * bytesPerFloat);
		dlb.order(ByteOrder.nativeOrder());
		textureBuffer = dlb.asFloatBuffer();		
		textureBuffer.put(textureCoordinate);
		textureBuffer.position(0);
	}
	
	public void draw(float[] vpMatrix)
	{
		// Add program to OpenGL ES environment
        GLES20.glUseProgram(program);

        // Enable a handle to the square vertices
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Prepare the square coordinate data
        GLES20.glVertexAttribPointer(positionHandle, numberOfCoordinatePerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

        // u_Texture is never set here, so it keeps its default of 0 and samples whatever texture
        // is bound to unit 0.
        GLES20.glVertexAttribPointer(textureHandle, numberOfCoordinatePerTextureVertex, GLES20.GL_FLOAT, false, textureStride, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureHandle);
        
        // vpMatrix must hold 16 floats in column-major order, since transpose is false; the vertex
        // shader multiplies it by each corner position.
        GLES20.glUniformMatrix4fv(vpMatrixHandle, 1, false, vpMatrix, 0);
        
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
       
        GLES20.glDisableVertexAttribArray(positionHandle);
	}
}
