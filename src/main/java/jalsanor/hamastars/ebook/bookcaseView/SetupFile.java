/*
 * Saves user setup options (flip effect, category state and background style) as a serialized
 * SetupData in SetupData.dat under Config.SDCardRoot/Config.RootDirectoryPath. saveFile overwrites
 * that file, and readFile deserializes it. When the file is missing or unreadable, readFile
 * returns a new SetupData with default values instead. Errors are logged and never thrown to the
 * caller.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import jalsanor.hamastars.ebook.Loader.Config;

public class SetupFile
{
  private String DEV = "SetupFile";

  public static class SetupData implements Serializable
  {
	public boolean bookFlipperEffectDefaultEnable = true;
	/**
	 * Each new instance copies the current Config value. An object read from the file keeps the
	 * stored value instead.
	 */
	public  int BookCaseCategoryState = Config.BookCaseCategoryState;
	public int bookCaseBackgroundStyle = 1;
  }

  /**
   * Writes the whole object and overwrites any earlier file. The file stream is closed in finally
   * even if writing fails, and I/O errors are only printed.
   */
  public void saveFile(SetupData setupData)
  {
    try
    {
    	Log.d(DEV, "path = " + Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
      FileOutputStream fos = new FileOutputStream(Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
      try
      {
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(setupData);
        oos.close();
      } finally
      {
        fos.close();
      }
    } catch (FileNotFoundException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public SetupData readFile()
  {
    SetupData readData = null;
    try
    {
    	Log.d(DEV, "path = " + Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
      FileInputStream fis = new FileInputStream(Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/SetupData.dat");
      try
      {
      // resolveClass rejects any class descriptor other than SetupData by throwing
      // InvalidClassException, an IOException caught below. Since SetupData holds only primitive
      // fields, it is the only class the stream should name.
      ObjectInputStream ois = new ObjectInputStream(fis)
      {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
          if (!SetupData.class.getName().equals(desc.getName()))
          {
            throw new InvalidClassException(desc.getName(), "unexpected class in setup data");
          }
          return super.resolveClass(desc);
        }
      };
      readData = (SetupData) ois.readObject();
      ois.close();
      } finally
      {
        fis.close();
      }
    } catch (FileNotFoundException e)
    {
      e.printStackTrace();
      Log.e(DEV, "FileNotFoundException e = " + e.toString());
    } catch (IOException e)
    {
      e.printStackTrace();
      Log.e(DEV, "IOException e = " + e.toString());
    } catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      Log.e(DEV, "ClassNotFoundException e = " + e.toString());
    }
    // Any failure leaves readData null, so the caller always receives an object, falling back to
    // the field defaults.
    if (null != readData)
    {
    	Log.d(DEV, "readFile: state = " + readData.BookCaseCategoryState);
    } else
    {
    	Log.d(DEV, "readFile: data is null");
      readData = new SetupData();
    }

    return readData;
  }
}
