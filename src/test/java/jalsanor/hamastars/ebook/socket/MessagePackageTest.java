package jalsanor.hamastars.ebook.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;

@RunWith(RobolectricTestRunner.class)
public class MessagePackageTest {
	/** The integers of a message (lengths, types, an int payload) go out big-endian and come back through MessagePackage. */
	@Test
	public void messageIntegersRoundTrip() {
		MessagePackage pack = new MessagePackage(); // as the toolbar asks for a sync state: state int, then the UID
		pack.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageRequestSyncState,
				DataTypeOperation.combineTwoByte(DataTypeOperation.intToByteArray(300), "u-1".getBytes(UTF_8)));
		pack.addMessageDataTypeUID("u-9");
		byte[] bytes = pack.ToBytes();
		assertEquals(4 + 23 + 11, bytes.length);
		assertEquals(bytes.length, DataTypeOperation.byteArrayToInt(bytes, 0));
		assertEquals(111, bytes[19]); // sub type after total, length, type and sub length

		MessagePackage read = new MessagePackage(bytes);
		assertEquals(2, read.list.size());
		InnerMessagePackage.SyncMessage sync = read.list.get(0).syncMessagePackage;
		assertEquals(ScreenSyncMessage.screenSyncMessageRequestSyncState, ScreenSyncMessage.fromInteger(sync.contentType));
		assertEquals(300, DataTypeOperation.byteArrayToInt(sync.byteMsg, 0));
		assertEquals("u-1", new String(DataTypeOperation.subByte(sync.byteMsg, 4, 3), UTF_8));
		assertEquals("u-9", read.getUID());
	}

	/** The service reads every message's data as an int too: a page turn's "1" holds none and reads 0. */
	@Test
	public void shortDataReadsNoInt() {
		MessagePackage pack = new MessagePackage();
		pack.addMessageDataTypeScreenSyncMessage(ScreenSyncMessage.screenSyncMessageNextPage, "1");
		byte[] data = new MessagePackage(pack.ToBytes()).list.get(0).syncMessagePackage.byteMsg;
		assertEquals(0, DataTypeOperation.byteArrayToInt(data, 0));
	}
}
