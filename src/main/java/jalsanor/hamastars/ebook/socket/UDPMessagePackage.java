/*
 * Parses one received datagram laid out as a 4-byte total length followed by one record, or two
 * when hasUID is true; each record holds a 4-byte length counting its own 8-byte header, a 4-byte
 * type and a payload. Payloads land in contain and contain2 through subByte, which returns null
 * for an empty or out-of-range slice.
 */
package jalsanor.hamastars.ebook.socket;

import android.util.Log;

public class UDPMessagePackage {
	final String DEV = "UDPMessagePackage";
	
	int packageLength = 0;
	public int type  = 0;
	public byte[] contain = null;
	public byte[] leftByte = null;
	public int instTotalLength = 0;
	public int type2 = 0;
	public byte[] contain2 = null;
	
	int startOffset = 0;
	int packageLength2 = 0;

	
	
	//初始建構 包含一個以上package
	public UDPMessagePackage(byte[] pbyte, boolean hasUID)
	{
		// Any exception, such as from a too-short array, is logged and leaves the fields as parsed
		// up to that point.
		try
		{	
			instTotalLength = byteArrayToInt(pbyte,0);
			startOffset = 4;
			packageLength = byteArrayToInt(pbyte,startOffset);
			startOffset = startOffset + 4;
			type = byteArrayToInt(pbyte,startOffset);
			startOffset = startOffset + 4;

			//get content byte
			contain = subByte(pbyte,startOffset,packageLength-8);
	
			// After the three headers the cursor sits at 12, so adding packageLength-8 moves it to
			// 4+packageLength, the start of the second record. Example: packageLength 20 yields a
			// 12-byte contain and a second record at offset 24.
			startOffset = startOffset + packageLength-8;
			
			if(hasUID)
			{
				packageLength2 = byteArrayToInt(pbyte,startOffset);
				startOffset = startOffset + 4;
				type2 = byteArrayToInt(pbyte,startOffset);
				startOffset = startOffset + 4;
	
				//get content byte
				contain2 = subByte(pbyte,startOffset,packageLength2-8);
				
			}
		}
		catch(Exception ex)
		{
			Log.e(DEV,""+ex.toString());
		}

	}
	//byte[] to int
	public static int byteArrayToInt(byte[] b, int offset) { 
        int value = 0; 
        for (int i = 0; i < 4; i++) { 
            int shift = (4 - 1 - i) * 8; 
            value += (b[i + offset] & 0x000000FF) << shift;
        } 
        return value; 
    } 
	//從 byte[] 的 offset 起取出 length 個 byte，長度不合時回傳 null
	private byte[] subByte(byte[] b, int offset, int length){
			byte[] myByte = null;
			
			// Bounds are checked before copying, so a zero, negative or overlong length returns
			// null rather than a partial array.
			if(length>0&&b.length>=offset+length)
			{
		   		myByte = new byte[length];
		   		for (int i = offset; i < (offset + length); i++) {
		   				try
		   				{
    					myByte[i - offset] = b[i];
		   				}
		   				catch(Exception ex)
		   				{
		   					Log.e(DEV,"subByte "+ex.toString());
		   				}
		   		}
			}

	    return myByte;
	    }
	
}
