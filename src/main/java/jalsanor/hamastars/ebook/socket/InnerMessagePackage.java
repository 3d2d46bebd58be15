/*
 * Converts app messages to and from a binary frame whose 4-byte length field counts the whole
 * frame, header included, followed by a 4-byte type. The outgoing constructors set the lengths and
 * the payload, and toByte writes either the simple header or the complex header with its nested
 * sub-length and sub-type. The byte[] constructor goes the other way: it reads the header, maps
 * the type through GlobalSetting.MessageDataType, clamps the payload to the bytes actually present
 * and stores it in the one field that matches that type. getInfo renders the parsed state as a
 * debug string, while SyncMessage and SplitInfo hold the nested sub-header and the split counters.
 */
package jalsanor.hamastars.ebook.socket;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

// Simple format: length(int) -- type(int) -- data (bytes)
// Complex format: length(int) -- type(int) -- sub length(int) -- sub type(int) -- data (bytes)
public class InnerMessagePackage {

	/**
	 * Log tag shared by the parser's error logging and by SyncMessage, which reads it through its
	 * enclosing instance.
	 */
	final String DEV = "InnerMessagePackage";

	/**
	 * Total frame size in bytes, counting the 8 header bytes and, in the complex format, the 8
	 * sub-header bytes; toByte writes it unchanged, so it must match the payload it sends.
	 */
	public int instructionLength;
	public int instructionType;
	/**
	 * Only set by the parsing constructor; outgoing packages leave it null, so getInfo prints just
	 * their length and type.
	 */
	public GlobalSetting.MessageDataType messageDataType;
	/**
	 * Simple-format payload; toByte prefers this string when it is non-empty and otherwise falls
	 * back to dataContainByte.
	 */
	public String dataContain = null;
	public byte[] dataContainByte;

	/**
	 * Chooses the toByte branch: true only from the two three-argument constructors, false for
	 * simple and for parsed packages.
	 */
	public boolean isComplexFormat = false;
	/**
	 * Holds the sub-header and payload for complex outgoing packages, and for parsed screen-sync,
	 * media-stream and connection messages; the parsing constructor leaves it null for every other
	 * type.
	 */
	public SyncMessage syncMessagePackage = null;

	/**
	 * Each field from here down is filled by the parsing constructor only for its matching message
	 * type and stays at its default for all others.
	 */
	public String bookName = null;
	public String SetUID = null;
	/**
	 * Stays -1 unless an error-code message was parsed, so -1 also means the field was not set.
	 */
	public int errorCode = -1;
	public int serialNum = -1;
	public byte[] BookSyncMessage;
	public byte[] ApplicationSyncMessage;
	public String UID;
	public String BookPageIndex;
	public SyncMessage BrowserSyncMessage = null;
	public String AnimationsString;
	public String ScalAndScrollMotherBoardString;
	public String PageNoteString;
	public String BookNoteString;
	public String BrowserURLString;
	public String BrowserScrollString;
	public String BookVersionString;
	public byte[] ScreenshotImageByte;
	public String NoteSyncMessage;
	public String NoteSyncSerialNumber;
	public String NoteSyncDrawingBoard;
	public String NoteSyncDrawingData;
	public String NoteSyncDrawingDataIdentifier;
	public String NoteSyncDrawingBoardOpacity;
	public byte[] videoByte;
	public byte[] audioByte;
	public byte[] desktopImageByte;
	public String FreeSwitchAccount;
	public SplitInfo splitInfo;

	/**
	 * Creates an empty sub-message so code can set syncMessagePackage fields without a null check;
	 * the other fields keep their defaults.
	 */
	public InnerMessagePackage() {
		this.syncMessagePackage = new SyncMessage();
	}

	/**
	 * Builds a complex-format string message: the sub-length counts the payload plus the 8
	 * sub-header bytes, and the outer length adds 8 more for the outer header.
	 */
	public InnerMessagePackage(int _type, int _subType, String _dataContain) {
		this.syncMessagePackage = new SyncMessage();
		// A null or empty string leaves only the sub-header, so contentLength is 8 and
		// instructionLength is 16.
		if (_dataContain != null && _dataContain.equals("") == false) {
			// Counts bytes from the platform default charset, the same getBytes() call toByte
			// uses, so the length matches the bytes written; for "abc" it is 3 + 8 = 11.
			this.syncMessagePackage.contentLength = _dataContain.getBytes().length + 8;
		} else {
			this.syncMessagePackage.contentLength = 8;
		}
		// For "abc" this gives 11 + 8 = 19, which equals the 4+4+4+4+3 bytes toByte emits.
		this.instructionLength = this.syncMessagePackage.contentLength + 8;
		this.instructionType = _type;
		this.syncMessagePackage.contentType = _subType;
		this.syncMessagePackage.optionMsg = _dataContain;
		this.isComplexFormat = true;
	}

	/**
	 * Byte-array twin of the complex string constructor; a null array is treated as an empty
	 * payload, giving lengths 8 and 16.
	 */
	public InnerMessagePackage(int _type, int _subType, byte[] _dataContain) {
		this.syncMessagePackage = new SyncMessage();
		if (_dataContain != null) {
			this.syncMessagePackage.contentLength = _dataContain.length + 8;
		} else {
			this.syncMessagePackage.contentLength = 8;
		}
		this.instructionLength = this.syncMessagePackage.contentLength + 8;
		this.instructionType = _type;
		this.syncMessagePackage.contentType = _subType;
		this.syncMessagePackage.byteMsg = _dataContain;
		this.isComplexFormat = true;
	}

	/**
	 * Simple-format string message; the string must be non-null because its byte count is read,
	 * and an empty string gives a length of 8 and no payload.
	 */
	public InnerMessagePackage(int _instructionType, String _dataContain) {
		this.instructionType = _instructionType;
		this.dataContain = _dataContain;
		this.instructionLength = _dataContain.getBytes().length + 8;
	}

	/**
	 * Simple-format byte message; a null array yields a header-only frame of length 8.
	 */
	public InnerMessagePackage(int _instructionType, byte[] _dataContain) {
		this.instructionType = _instructionType;
		this.dataContainByte = _dataContain;
		if (_dataContain != null) {
			this.instructionLength = _dataContain.length + 8;
		} else {
			this.instructionLength = 8;
		}
	}

	/**
	 * Parses one received frame; the array must start at the length field, and the type selects
	 * which single field below receives the payload.
	 */
	public InnerMessagePackage(byte[] _dataContain) {
		this.instructionLength = DataTypeOperation.byteArrayToInt(_dataContain, 0);
		this.instructionType = DataTypeOperation.byteArrayToInt(_dataContain, 4);

		// If fromInteger returns a value that no branch below matches, no payload field is set,
		// though instructionLength and instructionType still hold the header.
		this.messageDataType = GlobalSetting.MessageDataType.fromInteger(this.instructionType);

		// Payload length is instructionLength minus the header, clamped to the buffer: a 20-byte
		// buffer claiming length 100 yields 12 bytes, and a claimed length under 8 yields 0.
		byte[] meesageData = boundedSubByte(_dataContain, 8, this.instructionLength - 8);

		// Screen-sync, media-stream, connection and browser-sync payloads carry their own
		// length/type sub-header and are split further by SyncMessage.
		if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage) {
			this.syncMessagePackage = new SyncMessage(meesageData);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookName) {
			try {
				this.bookName = new String(meesageData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeSetUID) {
			try {
				this.SetUID = new String(meesageData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeErrorCode) {
			// Error code and serial number take the first 4 payload bytes as an int; any bytes
			// after them are ignored.
			this.errorCode = DataTypeOperation.byteArrayToInt(meesageData, 0);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeInstructionSerialNumber) {
			this.serialNum = DataTypeOperation.byteArrayToInt(meesageData, 0);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage) {
			// Raw byte payloads such as this one keep the sliced array itself rather than decoding
			// it.
			this.BookSyncMessage = meesageData;
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage) {
			this.ApplicationSyncMessage = meesageData;
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUID) {
			try {
				this.UID = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookPageIndex) {
			try {
				this.BookPageIndex = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage) {
			this.BrowserSyncMessage = new SyncMessage(meesageData);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypePlayedAnimations) {
			try {
				this.AnimationsString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScalAndScrollMotherBoard) {
			try {
				this.ScalAndScrollMotherBoardString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypePageNote) {
			try {
				this.PageNoteString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookNote) {
			try {
				this.BookNoteString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserURL) {
			try {
				this.BrowserURLString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserScroll) {
			try {
				this.BrowserScrollString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		}  else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookVersion) {
			try {
				this.BookVersionString = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenshotImage) {
			// Plain assignment of the sliced payload, so the catch here has nothing to handle.
			try {
				this.ScreenshotImageByte = meesageData;
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncMessage) {
			try {
				this.NoteSyncMessage = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncSerialNumber) {
			try {
				this.NoteSyncSerialNumber = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard) {
			try {
				this.NoteSyncDrawingBoard = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData) {
			try {
				this.NoteSyncDrawingData = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier) {
			try {
				this.NoteSyncDrawingDataIdentifier = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoardOpacity) {
			try {
				this.NoteSyncDrawingBoardOpacity = new String(meesageData, "UTF-8");
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		}else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage) {
			this.syncMessagePackage = new SyncMessage(meesageData);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeHolePunching) {
			// hole punching packets carry no payload to parse
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeVideo) {
			this.videoByte = meesageData;
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeAudio) {
			this.audioByte = meesageData;
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage) {
			this.desktopImageByte = meesageData;
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeFreeSwitchAccount) {
			try {
				this.FreeSwitchAccount = new String(meesageData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage) {
			this.syncMessagePackage = new SyncMessage(meesageData);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo) {
			// The split header is three ints read from payload offsets 0, 4 and 8, in the order
			// serial number, total split count, split index.
			this.splitInfo = new SplitInfo();
			this.splitInfo.serialNum = DataTypeOperation.byteArrayToInt(meesageData, 0);
			this.splitInfo.totalSplitNum = DataTypeOperation.byteArrayToInt(meesageData, 4);
			this.splitInfo.splitNum = DataTypeOperation.byteArrayToInt(meesageData, 8);
		}
	}

	/**
	 * Serializes to the wire form; the length fields are written as stored and are not recomputed
	 * from the payload.
	 */
	public byte[] toByte() {
		byte[] bytes;
		// Complex layout: outer length, outer type, sub-length, sub-type, then the payload.
		if (this.isComplexFormat) {
			byte[] lengthByte = IntToByte(this.instructionLength);
			byte[] typeByte = IntToByte(this.instructionType);
			byte[] subLengthByte = IntToByte(this.syncMessagePackage.contentLength);
			byte[] subTypeByte = IntToByte(this.syncMessagePackage.contentType);
			// 1024 is only the initial capacity; ByteArrayBuffer grows when a payload is larger.
			ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);
			arraybuf.append(lengthByte, 0, lengthByte.length);
			arraybuf.append(typeByte, 0, typeByte.length);
			arraybuf.append(subLengthByte, 0, subLengthByte.length);
			arraybuf.append(subTypeByte, 0, subTypeByte.length);
			// A non-empty optionMsg wins over byteMsg; the constructors set only one of them, so
			// just one payload is ever appended.
			if (this.syncMessagePackage.optionMsg != null && this.syncMessagePackage.optionMsg.equals("") == false) {
				byte[] dataContainStrByte = this.syncMessagePackage.optionMsg.getBytes();
				arraybuf.append(dataContainStrByte, 0, dataContainStrByte.length);
			} else if (this.syncMessagePackage.byteMsg != null) {
				arraybuf.append(this.syncMessagePackage.byteMsg, 0, this.syncMessagePackage.byteMsg.length);
			}
			bytes = arraybuf.toByteArray();
		} else {
			// Simple layout: length, type, then the string payload if non-empty, otherwise the
			// byte payload, otherwise nothing.
			byte[] lengthByte = IntToByte(this.instructionLength);
			byte[] typeByte = IntToByte(this.instructionType);
			ByteArrayBuffer arraybuf = new ByteArrayBuffer(1024);
			arraybuf.append(lengthByte, 0, lengthByte.length);
			arraybuf.append(typeByte, 0, typeByte.length);
			if (this.dataContain != null && this.dataContain.equals("") == false) {
				byte[] dataContainStrByte = this.dataContain.getBytes();
				arraybuf.append(dataContainStrByte, 0, dataContainStrByte.length);
			} else if (this.dataContainByte != null) {
				arraybuf.append(this.dataContainByte, 0, this.dataContainByte.length);
			}
			bytes = arraybuf.toByteArray();
		}
		return bytes;

	}

	/**
	 * Slices src from offset, clamping length into 0 to the bytes available, so a length field
	 * that claims more than arrived cannot read past the buffer.
	 */
	private static byte[] boundedSubByte(byte[] src, int offset, int length) {
		// A null source or an offset past the end counts as zero available bytes.
		int available = (src == null || offset > src.length) ? 0 : src.length - offset;
		// A negative length, which a declared length under 8 produces, is raised to 0.
		if (length < 0) {
			length = 0;
		} else if (length > available) {
			length = available;
		}
		return DataTypeOperation.subByte(src, offset, length);
	}

	/**
	 * Encodes number as 4 bytes with the most significant first, e.g. 19 becomes {0,0,0,19} and
	 * 0x01020304 becomes {1,2,3,4}.
	 */
	public byte[] IntToByte(int number) {
		int mask = 0xff;
		int temp;
		byte[] b = new byte[4];
		// Shift binds tighter than &, so this is number & (0xff << 24); the unsigned shift then
		// brings that byte down, and -1 gives 0xFF in every slot.
		temp = (number & mask << 24) >>> 24;
		b[0] = (byte) temp;
		temp = (number & mask << 16) >>> 16;
		b[1] = (byte) temp;
		temp = (number & mask << 8) >>> 8;
		b[2] = (byte) temp;
		temp = (number & mask);
		b[3] = (byte) temp;
		return b;
	}

	/**
	 * Debug text for parsed packages; it reads the field matching messageDataType, so it is
	 * meaningful only after the parsing constructor has run.
	 */
	public String getInfo() {
		StringBuffer stringbuf = new StringBuffer();
		stringbuf.append("Length:" + this.instructionLength);
		stringbuf.append(" Type:" + this.instructionType);
		stringbuf.append(" ");
		// The SyncMessage branches print the sub-type, the decoded string, the array's object
		// reference and the first 4 payload bytes as an int.
		if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage) {
			stringbuf.append("messageDataTypeScreenSyncMessage");
			stringbuf.append(" ");
			stringbuf.append(" syncMessagePackage=>" + this.syncMessagePackage.contentType);
			stringbuf.append(" ");
			stringbuf.append(" String->" + this.syncMessagePackage.optionMsg);
			stringbuf.append(" ");
			stringbuf.append(" Byte->" + this.syncMessagePackage.byteMsg);
			stringbuf.append(" ");
			stringbuf.append(" Int->" + DataTypeOperation.byteArrayToInt(this.syncMessagePackage.byteMsg, 0));
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookName) {
			stringbuf.append("messageDataTypeBookName");
			stringbuf.append(" ");
			stringbuf.append("bookName=" + this.bookName);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeSetUID) {
			stringbuf.append("messageDataTypeSetUID");
			stringbuf.append(" ");
			stringbuf.append("SetUID=" + this.SetUID);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeErrorCode) {
			stringbuf.append("messageDataTypeErrorCode");
			stringbuf.append(" ");
			stringbuf.append("errorCode=" + this.errorCode);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeInstructionSerialNumber) {
			stringbuf.append("messageDataTypeInstructionSerialNumber");
			stringbuf.append(" ");
			stringbuf.append("serialNum=" + this.serialNum);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage) {
			stringbuf.append("messageDataTypeBookSyncMessage");
			stringbuf.append(" ");
			// new String without a charset decodes the raw payload with the platform default
			// charset for display only.
			stringbuf.append("BookSyncMessage=" + new String(this.BookSyncMessage));
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage) {
			stringbuf.append("messageDataTypeApplicationSyncMessage");
			stringbuf.append(" ");
			stringbuf.append("BookSyncMessage=" + new String(this.ApplicationSyncMessage));
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage) {
			stringbuf.append("messageDataTypeMediaStreamMessage");
			stringbuf.append(" ");
			stringbuf.append(" syncMessagePackage=>" + this.syncMessagePackage.contentType);
			stringbuf.append(" ");
			stringbuf.append(" String->" + this.syncMessagePackage.optionMsg);
			stringbuf.append(" ");
			stringbuf.append(" Byte->" + this.syncMessagePackage.byteMsg);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeHolePunching) {
			// nothing to report for hole punching packets
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeVideo) {
			stringbuf.append("messageDataTypeVideo");
			stringbuf.append(" ");
			stringbuf.append("videoByte Length = " + this.videoByte.length);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeAudio) {
			stringbuf.append("messageDataTypeAudio");
			stringbuf.append(" ");
			stringbuf.append("audioByte Length = " + this.audioByte.length);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUID) {
			stringbuf.append("messageDataTypeUID");
			stringbuf.append(" ");
			stringbuf.append("UID=" + this.UID);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookPageIndex) {
			stringbuf.append("messageDataTypeBookPageIndex");
			stringbuf.append(" ");
			stringbuf.append("BookPageIndex=" + this.BookPageIndex);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage) {
			stringbuf.append("messageDataTypeBrowserSyncMessage");
			stringbuf.append(" ");
			stringbuf.append(" syncMessagePackage=>" + this.BrowserSyncMessage.contentType);
			stringbuf.append(" ");
			stringbuf.append(" String->" + this.BrowserSyncMessage.optionMsg);
			stringbuf.append(" ");
			stringbuf.append(" Byte->" + this.BrowserSyncMessage.byteMsg);
			stringbuf.append(" ");
			stringbuf.append(" Int->" + DataTypeOperation.byteArrayToInt(this.BrowserSyncMessage.byteMsg, 0));
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypePlayedAnimations) {
			stringbuf.append("messageDataTypePlayedAnimations");
			stringbuf.append(" ");
			stringbuf.append("AnimationsString=" + this.AnimationsString);
		}  else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookVersion) {
			stringbuf.append("messageDataTypeBookVersion");
			stringbuf.append(" ");
			stringbuf.append("BookVersionString=" + this.BookVersionString);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenshotImage) {
			// Only the type name is printed for screenshots; the image bytes are not rendered.
			stringbuf.append("messageDataTypeScreenshotImage");
			stringbuf.append(" ");
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncMessage) {
			stringbuf.append("messageDataTypeNoteSyncMessage");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncMessage = " + this.NoteSyncMessage);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncSerialNumber) {
			stringbuf.append("messageDataTypeNoteSyncSerialNumber");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncSerialNumber = " + this.NoteSyncSerialNumber);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard) {
			stringbuf.append("messageDataTypeNoteSyncDrawingBoard");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncDrawingBoard = " + this.NoteSyncDrawingBoard);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData) {
			stringbuf.append("messageDataTypeNoteSyncDrawingData");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncDrawingData = " + this.NoteSyncDrawingData);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier) {
			stringbuf.append("messageDataTypeNoteSyncDrawingDataIdentifier");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncDrawingDataIdentifier = " + this.NoteSyncDrawingDataIdentifier);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoardOpacity) {
			stringbuf.append("messageDataTypeNoteSyncDrawingBoardOpacity");
			stringbuf.append(" ");
			stringbuf.append("NoteSyncDrawingBoardOpacity = " + this.NoteSyncDrawingBoardOpacity);
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage) {
			stringbuf.append("messageDataTypeConnectionMessage");
			stringbuf.append(" ");
			stringbuf.append(" syncMessagePackage=>" + this.syncMessagePackage.contentType);
			stringbuf.append(" ");
			stringbuf.append(" String->" + this.syncMessagePackage.optionMsg);
			stringbuf.append(" ");
			stringbuf.append(" Byte->" + this.syncMessagePackage.byteMsg);
			stringbuf.append(" ");
			stringbuf.append(" Int->" + DataTypeOperation.byteArrayToInt(this.syncMessagePackage.byteMsg, 0));
		} else if (this.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo) {
			stringbuf.append("messageDataTypeUdpSplitInfo");
			stringbuf.append(" ");
			stringbuf.append(" splitInfo=>");
			stringbuf.append(" serialNum=" + this.splitInfo.serialNum);
			stringbuf.append(" totalSplitNum=" + this.splitInfo.totalSplitNum);
			stringbuf.append(" splitNum=" + this.splitInfo.splitNum);
		}
		return stringbuf.toString();
	}

	/**
	 * Non-static inner class, so it needs an enclosing InnerMessagePackage and uses that
	 * instance's DEV tag and the shared boundedSubByte.
	 */
	public class SyncMessage {
		public SyncMessage() {

		}

		/**
		 * Reads the nested header from the payload: contentLength counts its own 8 header bytes,
		 * so the body is contentLength minus 8, clamped to what is present.
		 */
		public SyncMessage(byte[] _meesageData) {
			this.contentLength = DataTypeOperation.byteArrayToInt(_meesageData, 0);
			this.contentType = DataTypeOperation.byteArrayToInt(_meesageData, 4);
			this.byteMsg = boundedSubByte(_meesageData, 8, this.contentLength - 8);
			// When byteMsg is non-null both views are filled: the raw bytes and their UTF-8
			// decoding in optionMsg.
			try {
				if (this.byteMsg != null) {
					this.optionMsg = new String(this.byteMsg, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(DEV, e.toString());
			}
		}

		/**
		 * Sub-frame size including the 8-byte sub-header; the complex constructors derive
		 * instructionLength from it by adding 8.
		 */
		public int contentLength;
		public int contentType;
		/**
		 * For outgoing messages only one of optionMsg and byteMsg is set, and toByte checks
		 * optionMsg first.
		 */
		public String optionMsg = null;
		public byte[] byteMsg = null;
	}

	/**
	 * Counters read from a UDP split-info payload: a serial number, the total number of splits and
	 * this split's index.
	 */
	public class SplitInfo {
		public int serialNum;
		public int totalSplitNum;
		public int splitNum;
	}
}
