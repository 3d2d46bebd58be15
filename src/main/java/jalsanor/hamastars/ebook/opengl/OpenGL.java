package jalsanor.hamastars.ebook.opengl;

import android.opengl.GLES20;

public class OpenGL {
    /**
     * Both shader sources are joined into a single line with no newlines. Every GLSL statement
     * must therefore end with ';' or '}', and a '//' comment inside the string would swallow
     * everything after it.
     */
    public static final String vertexShaderCode =
            "uniform mat4 u_MVPMatrix;" +
            
            // this matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "attribute vec4 a_Position;" +
            "attribute vec2 a_TextureCoord;"+
            "varying vec2 v_TextureCoord;" +
            "void main() {" +
            // The matrix must be included as a modifier of gl_Position.
            // Note that the u_MVPMatrix factor *must be first* in order
            // for the matrix multiplication product to be correct.
            "\tgl_Position = u_MVPMatrix * a_Position;" +
            "\tv_TextureCoord = a_TextureCoord;" +
            "}";

	public static final String fragmentShaderCode = 
			"precision mediump float;" +
			"uniform sampler2D u_Texture;" +
			"varying lowp vec2 v_TextureCoord;" +
			
	        "void main() {" +
	        "  gl_FragColor = texture2D(u_Texture, v_TextureCoord);" +
	        "}";
	
	/**
	 * Creates a shader of the given type, compiles the source into it and returns its handle. The
	 * compile status is not read here.
	 */
	public static int loadGLShader(int type ,String shaderCode)
	{
		  int shader = GLES20.glCreateShader(type);
		  GLES20.glShaderSource(shader, shaderCode);
		  GLES20.glCompileShader(shader);
		  return shader;
	}
}
