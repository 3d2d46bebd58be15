package jalsanor.hamastars.ebook.utility;

import java.io.Serializable;

/** Login saved by serialization in the user data file. */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String LoginID;
	public String PassWord;
}
