/*
 * Parses and builds a length-prefixed container of inner messages exchanged over the socket layer.
 * The byte-array constructor reads a 4-byte big-endian total length, then slices consecutive inner
 * packages, each starting with its own 4-byte length, into InnerMessagePackage objects held in
 * list. The get methods scan list for the first inner package matching a data type, while the add
 * methods append new inner packages for sending. ToBytes either returns the received bytes
 * unchanged or concatenates each inner package's toByte output behind a fresh total-length prefix,
 * the same layout the constructor reads.
 */
package jalsanor.hamastars.ebook.socket;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MessagePackage implements Serializable{
	
	private static final long serialVersionUID = 8787480377484700080L;
	
	/**
	 * Log tag used by the parsing constructor.
	 */
	final String DEV = "MessagePackage";
	/**
	 * Total length read from the first four bytes of received data; it counts those four header
	 * bytes too, so parsing ends at this offset. Stays 0 for the empty constructor.
	 */
	int instTotalLength = 0;
	/**
	 * Read cursor into the received bytes; starts just after the total-length header and advances
	 * by each inner package length.
	 */
	int startOffset = 0;

	//訊息類型資料
	public ArrayList<InnerMessagePackage> list = new ArrayList<InnerMessagePackage>();
	
	//在準備要傳送出去前會先組成
	public byte[] thisByte = null;
	
	//emtpy
	public MessagePackage()
	{
	}
	
	//初始建構 包含一個以上package
	public MessagePackage(byte[] pbyte)
	{
		// Because the received bytes are kept, ToBytes returns them unchanged, so inner packages
		// added to list after this constructor do not appear in ToBytes output.
		thisByte = pbyte;
		
		// Needs at least four bytes, since byteArrayToInt indexes pbyte directly.
		instTotalLength = byteArrayToInt(pbyte,0);
		startOffset = 4;
		// Parsing stops at whichever is smaller, the declared total or the real array length, so a
		// header claiming more than was received cannot push reads past the array.
		int parseLimit = Math.min(instTotalLength, pbyte.length);

		//繼續解 InnerMessagePackage
		while(startOffset+8<parseLimit)
		{
			// Each pass reads the inner package's own length, which includes its header, and the
			// loop only runs while more than 8 bytes lie past the cursor. Example: total 20 with
			// one 16-byte inner package at offset 4 gives 4+8<20, length 16 fits the 16 remaining
			// bytes, and the cursor moves to 20, ending the loop.
			int innerMessagePackageLeghth = byteArrayToInt(pbyte,startOffset);
			// A zero or negative length would never advance the cursor, and one longer than the
			// remaining bytes would overrun parseLimit, so either stops parsing and keeps the
			// packages already read.
			if(innerMessagePackageLeghth<=0||innerMessagePackageLeghth>parseLimit-startOffset)
			{
				Log.e(DEV,"invalid inner package length "+innerMessagePackageLeghth);
				break;
			}
			// The slice handed to InnerMessagePackage includes the inner length header itself.
			byte[] subByte = DataTypeOperation.subByte(pbyte, startOffset, innerMessagePackageLeghth);
			InnerMessagePackage iMessagePackage  = new InnerMessagePackage(subByte);
			list.add(iMessagePackage);
			startOffset = startOffset + innerMessagePackageLeghth;
			
		}
		
		// Counted once here; the add methods do not update it, and the empty constructor leaves it
		// 0.
		innerMessagePackageCount = list.size();
		
		Log.i(DEV," ====================== MessagePackage ======================");
		for(int i=0;i<list.size();i++)
		{
			InnerMessagePackage imp = list.get(i);
		}
		
		Log.i(DEV," ====================== ");
		
		
	}
	
	//總共幾個
	public int innerMessagePackageCount;
	
	/**
	 * Reads four bytes from offset as a big-endian int: 00 00 01 02 gives 1*256 + 2 = 258. Masking
	 * with 0xFF stops negative bytes from sign-extending, and the four shifted parts occupy
	 * separate bits, so adding them equals OR-ing. A first byte of 0x80 or more yields a negative
	 * result.
	 */
	public static int byteArrayToInt(byte[] b, int offset) { 
        int value = 0; 
        for (int i = 0; i < 4; i++) { 
            int shift = (4 - 1 - i) * 8; 
            value += (b[i + offset] & 0x000000FF) << shift;
        } 
        return value; 
    } 
	//取 BookName
	public String getBookName()
	{
		// Returns the bookName of the first inner package typed as a book name, or null when list
		// holds none.
		String tempBookName = null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookName)
    		{
    			tempBookName = imp.bookName;
    			break;
    		}
    	}
		return tempBookName;
	}
	//取 FreeSwitchAccount
		public String getFreeSwitchAccountString()
		{
			// Same first-match scan as getBookName, for the FreeSwitchAccount type.
			String tempBookName = null;
			for(int i=0;i<list.size();i++)
	    	{
	    		InnerMessagePackage imp = list.get(i);
	    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeFreeSwitchAccount)
	    		{
	    			tempBookName = imp.FreeSwitchAccount;
	    			break;
	    		}
	    	}
			return tempBookName;
		}
	
	//取 UID
	public String getUID()
	{
		String tempUID = null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeUID)
    		{
    			tempUID = imp.UID;
    			break;
    		}
    	}
		return tempUID;
	}
	
	//取 BookPageIndex
	public String getBookPageIndex()
	{
		String tempBookPageIndex= null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookPageIndex)
    		{
    			tempBookPageIndex = imp.BookPageIndex;
    			break;
    		}
    	}
		return tempBookPageIndex;
	}
	
	//取 PlayedAnimations
	public String getPlayedAnimations()
	{
		String tempPlayedAnimations= null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypePlayedAnimations)
    		{
    			tempPlayedAnimations = imp.AnimationsString;
    			break;
    		}
    	}
		return tempPlayedAnimations;
	}
	//取 ScalAndScroll String
	public String getScalAndScrollMotherBoard()
	{
		// Unlike the typed getters, this picks the first inner package whose
		// ScalAndScrollMotherBoardString is non-null and non-empty, whatever its data type.
		String tempScalAndScrollMotherBoard = null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.ScalAndScrollMotherBoardString!=null&&!imp.ScalAndScrollMotherBoardString.equals(""))
    		{
    			tempScalAndScrollMotherBoard = imp.ScalAndScrollMotherBoardString;
    			break;
    		}
    	}
		return tempScalAndScrollMotherBoard;
	}
	
	
	//取 Browser URL String
	public String getBrowserURL()
		{
			// Same rule as getScalAndScrollMotherBoard: the first non-empty BrowserURLString of
			// any data type, else null.
			String tempBrowserURL = null;
			for(int i=0;i<list.size();i++)
	    	{
	    		InnerMessagePackage imp = list.get(i);
	    		if(imp.BrowserURLString!=null&&!imp.BrowserURLString.equals(""))
	    		{
	    			tempBrowserURL = imp.BrowserURLString;
	    			break;
	    		}
	    	}
			return tempBrowserURL;
		}
	
	
	//取 BookVersion
	public String getBookVersion()
	{
		String tempBookVersion = null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookVersion)
    		{
    			tempBookVersion = imp.BookVersionString;
    			break;
    		}
    	}
		return tempBookVersion;
	}
	
	public byte[] getScreenshotImageByte()
	{
		byte[] tempScreenshotImageByte = null;
		for(int i=0;i<list.size();i++)
    	{
    		InnerMessagePackage imp = list.get(i);
    		if(imp.messageDataType==GlobalSetting.MessageDataType.messageDataTypeScreenshotImage)
    		{
    			tempScreenshotImageByte = imp.ScreenshotImageByte;
    			break;
    		}
    	}
		return tempScreenshotImageByte;
	}
	
	
	/**
	 * Each add method wraps the MessageDataType code and, where given, the ScreenSyncMessage
	 * subtype code with the payload into a new InnerMessagePackage appended to list; list order is
	 * the order ToBytes writes them in.
	 */
	public void addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage subType,String dataContain)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),dataContain);
		list.add(imp);
	}
	public void addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage subType,byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),dataContainByte);
		list.add(imp);
	}
	/**
	 * Connection messages take their subtype code from the ScreenSyncMessage enum as well.
	 */
	public void addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage subType,String dataContain)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeConnectionMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),dataContain);
		list.add(imp);
	}
	public void addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage subType,byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeConnectionMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),dataContainByte);
		list.add(imp);
	}
	
	public void addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage subType,String dataContain)
	{
		InnerMessagePackage imp = new InnerMessagePackage(
				GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage),
				Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),
				dataContain);
		list.add(imp);
	}
	
	public void addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage subType,byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(
				GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage),
				Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),
				dataContainByte);
		list.add(imp);
	}
	public void addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage subType,String dataContain)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage),Integer.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(subType)),dataContain);
		list.add(imp);
	}
	
	//沒有subtype了
	public void addMessageDataTypeBookSyncMessage(String dataContain)
	{
		// Book sync and application sync packages carry no subtype code, only the type and
		// payload.
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage),dataContain);
		list.add(imp);
	}
	public void addMessageDataTypeBookSyncMessage(byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage),dataContainByte);
		list.add(imp);
	}
	
	public void addMessageDataTypeApplicationSyncMessage(String dataContain)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage),dataContain);
		list.add(imp);
	}
	
	public void addMessageDataTypeApplicationSyncMessage(byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage),dataContainByte);
		list.add(imp);
	}
	
	
	
	
	//addMessageDataTypeUID
	public void addMessageDataTypeUID(String UID)
	{
		// String.getBytes uses the platform default charset, so the receiver must decode with the
		// same one; a null UID throws here.
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeUID),UID.getBytes());
		list.add(imp);
	}
	//addMessageDataTypeBookVersion
	public void addMessageDataTypeBookVersion(String version)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookVersion),version.getBytes());
		list.add(imp);
	}
	
	public void addMessageDataTypeScreenshotImage(byte[] dataContainByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeBookVersion),dataContainByte);
		list.add(imp);
	}
	
	//addMessageDataTypeHolePunching
	public void addMessageDataTypeHolePunching()
	{
		// Hole-punching packages carry only the type code with an empty payload.
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeHolePunching),new byte[0]);
		list.add(imp);
	}
	
	//影像封包
	public void addMessageDataTypeVideo(byte[] containData)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo),containData);
		list.add(imp);
	}
	
	//聲音封包
	public void addMessageDataTypeAudio(byte[] containData)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio),containData);
		list.add(imp);
	}
	
	//桌面傳遞封包
	public void addMessageDataTypeDestopCaptureImage(byte[] pdesktopImageByte)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage),pdesktopImageByte);
		list.add(imp);
	}
	
	//addMessageDataTypeFreeSwitchAccount
	public void addMessageDataTypeFreeSwitchAccount(String Account)
	{
		InnerMessagePackage imp = new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeFreeSwitchAccount),Account.getBytes());
		list.add(imp);
	}
	
	
	//transfer data
	public byte[] ToBytes()
	{
		// Returns thisByte when the object was built from received bytes; otherwise rebuilds from
		// list on every call without caching the result.
		byte[] backupByte = null;
		//有設定過
		if(thisByte!=null)
		{
			backupByte = thisByte;
		}
		else
		{
			if(list!=null)
			{
				ByteArrayBuffer arraybuf = null;
				arraybuf = new  ByteArrayBuffer(1024);
				
				for(int i=0;i<list.size();i++)
		    	{
		    		InnerMessagePackage imp = list.get(i);
		    		// Each inner package serializes itself, including its own length header.
		    		byte[] impbyteArray  = imp.toByte();
		    			arraybuf.append(impbyteArray,0,impbyteArray.length);
		    	}
				
				byte[] allData = arraybuf.toByteArray();
				arraybuf = null;
				arraybuf = new  ByteArrayBuffer(1024);
				
				// The total length counts the 4-byte prefix too. Example: inner packages of 12 and
				// 20 bytes give 32 data bytes and a prefix value of 36, matching how the
				// constructor reads instTotalLength.
				int length = allData.length + 4;
				
				//加上封包的總大小
				byte[] lenghtB = IntToByte(length);
				arraybuf.append(lenghtB,0,lenghtB.length);
				arraybuf.append(allData,0,allData.length);
				allData = null;
				lenghtB = null;
				backupByte = arraybuf.toByteArray();
			}
		}
		

		return backupByte;
	}
	
	//Int to byte[]
		private byte[] IntToByte(int data)
		{
			// Writes data big-endian into four bytes, the inverse of byteArrayToInt. The mask
			// slides right one byte per step with >>> so it never sign-extends; 258 becomes 00 00
			// 01 02.
			int sample = 0xFF000000 ;//8位元 For byte
			int size = 4;//Byte
			int outData = 0;//暫存需要輸出的資料
			
			byte[] b = new byte[size];//儲存要輸出的Byte
			
			for (int i = 0; i < b.length; i++) 
			{ 
				outData = data&sample;			
				b[i] = (byte) (outData>>>(3-i)*8);
				sample = sample>>>8;
			}
		
			return b;
		}
		
		
}
