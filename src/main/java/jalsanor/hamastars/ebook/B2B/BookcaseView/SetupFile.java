/*
 * Stores SetupData as a single Java-serialized object in SetupData.dat under Config.SDCardRoot and
 * Config.RootDirectoryPath, and reads it back. saveFile overwrites the file and only prints
 * errors. readFile reads through a stream that accepts SetupData's class alone, and on any failure
 * returns a new default SetupData instead of null.
 */
package jalsanor.hamastars.ebook.B2B.BookcaseView;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import jalsanor.hamastars.ebook.Loader.Config;

public class SetupFile {
	
	private String DEV = "SetupFile";

	/**
	 * The finally block closes the file stream even if writeObject throws. The caller is never
	 * told whether the save succeeded.
	 */
	public void saveFile(SetupData data) {
		try {
			Log.d(DEV, "path = " + Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
			FileOutputStream fileStream = new FileOutputStream(Config.SDCardRoot+"/"+ Config.RootDirectoryPath + "/SetupData.dat");
			try {
				ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
				objectStream.writeObject(data);
				objectStream.close();
			} finally {
				fileStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null. A missing file, a read error or an unexpected class all fall through to
	 * a new SetupData with its field defaults.
	 */
	public SetupData readFile() {
		SetupData data = null;
		try {
			Log.d(DEV, "path = " + Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
			FileInputStream fileStream = new FileInputStream(Config.SDCardRoot+"/"+ Config.RootDirectoryPath + "/SetupData.dat");
			try {
				ObjectInputStream objectStream = openSetupDataStream(fileStream);
				data = (SetupData) objectStream.readObject();
				objectStream.close();
			} finally {
				fileStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "FileNotFoundException e = " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException e = " + e.toString());

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "ClassNotFoundException e = " + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(DEV, "Exception e = " + e.toString());
		}
		if (data != null) {
			Log.d(DEV, "readFile: state = " + data.BookCaseCategoryState);
		} else {
			Log.d(DEV, "readFile: data is null");
			data = new SetupData();
		}

		return data;
	}

	/**
	 * Any class descriptor in the stream other than SetupData's raises InvalidClassException, an
	 * IOException that readFile catches. SetupData's fields are primitives, so its own descriptor
	 * is the only one needed.
	 */
	private ObjectInputStream openSetupDataStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!SetupData.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in setup data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * BookCaseCategoryState takes Config's value at construction time: 1 selects the bookshelf
	 * mode and 0 the outline mode in SettingView.
	 */
	public static class SetupData implements Serializable {
		public boolean bookFlipperEffectDefaultEnable = true;
		public int BookCaseCategoryState = Config.BookCaseCategoryState;
		public int bookCaseBackgroundStyle = 1;
	}

}
