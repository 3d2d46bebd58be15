package jalsanor.hamastars.ebook.synchronism;

import java.io.Serializable;

/** Login and meeting room state saved by Config.writeBackRestoreFile and read back after a crash. */
public class RestoreFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Account;
	public String PassWord;
	public String EMail;
	public String PinCode;
	public String UID;
	public String meetingRoomID;
	public String meetingRoomName;
	public boolean isLogIn;
	public long UIDValidTime;
}
