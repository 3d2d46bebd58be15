/*
 * Records one reading session of the current book and reports the running totals to a web service.
 * The constructor starts a background thread. That thread loads the serialized BookCountData from
 * Count.dat in the book's directory, adds one read and the whole seconds since startBookTime,
 * writes the result back, then sends it as UserData XML. An answer of "true" or "True" deletes
 * Count.dat, so the next session starts again from zero. Any other answer keeps the totals growing
 * until a report is accepted.
 */
package jalsanor.hamastars.ebook.Thread;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jalsanor.hamastars.ebook.BookReadCount.BookCountData;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;

public class BookReadCountThread {
	String DEV = "BookReadCountThread";
	/**
	 * 開始看書的時間
	 */
	long startBookTime;
	/**
	 * 書名
	 */
	String fileName;
	WebService webservice;

	public BookReadCountThread(long startBookTime) {
		this.startBookTime = startBookTime;
		// The book name is the last segment of the target directory, so ".../books/ABC" gives
		// "ABC". With no "/" in the path, lastIndexOf returns -1, the substring starts at 0, and
		// the whole path is used.
		fileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1, Config.getTargetDirectoryPath().length());
		webservice = new WebService(Config.bookReadCountURL, Config.bookReadCountMethod);
		// Field initializers run before the constructor body, so clientServer and path are both
		// set by the time the thread starts here.
		clientServer.start();
	}

	BookCountData data;
	/**
	 * 接收和上傳資料的Thread
	 */
	private Thread clientServer = new Thread() {
		@Override
		public void run() {
			data = readFile();
			// A missing, unreadable or wrongly typed file makes readFile return null, which is
			// handled as the first session.
			if (data == null) {
				data = new BookCountData();
				data.count = 0;
				data.totalReadTime = 0;
			}
			Log.d(DEV, "data.Count=" + data.count + "   data.totalReadTime=" + data.totalReadTime);
			data.count = data.count + 1;
			// Integer division by 1000 drops the milliseconds, so 90,500 ms adds 90 seconds.
			int totaltime = (int) (System.currentTimeMillis() - startBookTime);
			totaltime = totaltime / 1000;
			data.totalReadTime = data.totalReadTime + totaltime;
			// The totals are saved before uploading, so a failed report leaves them on disk to be
			// added to next time.
			saveFile(data);

			String webServiceReport = webservice.getWebServiceReportString("doc", getSendString(data));
			Log.d(DEV, "webServiceReport=" + webServiceReport);
			// Only these two exact answers count as accepted; anything else keeps Count.dat.
			if (webServiceReport.equals("true") || webServiceReport.equals("True")) {
				new File(path).delete();
			}
		}
	};
	String path = Config.getTargetDirectoryPath() + "/" + "Count.dat";

	/**
	 * 儲存本地端的檔案,要上傳的資料
	 * 
	 * @param data
	 */
	public void saveFile(BookCountData data) {
		FileOutputStream fos;

		try {
			Log.d(DEV, "save path=" + path);
			fos = new FileOutputStream(path);
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 讀取本地端的檔案,要上傳的資料
	 */
	public BookCountData readFile() {
		BookCountData data = null;
		Log.d(DEV, "read path=" + path);
		try (FileInputStream fis = new FileInputStream(path)) {
			ObjectInputStream ois;
			ois = new ObjectInputStream(fis);
			// Every listed failure is logged and leaves data as null instead of propagating.
			data = (BookCountData) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "FileNotFoundException e=" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException e=" + e.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(DEV, "ClassNotFoundException e=" + e.toString());
		} catch (ClassCastException e) {
			e.printStackTrace();
			Log.e(DEV, "ClassCastException e=" + e.toString());
		}
		return data;
	}

	/**
	 * Only the account is XML-escaped; the password goes through CipherUtility encoding. The
	 * BookID gets ".apa" on tablets and ".aph" otherwise.
	 */
	private String getSendString(BookCountData data) {
		StringBuffer str = new StringBuffer();
		str.append("<UserData>");
		str.append("<LoginID>");
		str.append(escapeXml(GlobalSetting.Account));
		str.append("</LoginID>");
		str.append("<PassWord>");
		str.append(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
		str.append("</PassWord>");
		str.append("<BookID>");
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
			str.append(fileName + ".apa");
		else
			str.append(fileName + ".aph");
		str.append("</BookID>");
		str.append("<ReadCount>");
		str.append(data.count);
		str.append("</ReadCount>");
		str.append("<ReadTime>");
		str.append(data.totalReadTime);
		str.append("</ReadTime>");
		str.append("</UserData>");
		return str.toString();
	}

	// 使用者輸入放進XML前先跳脫特殊字元
	private static String escapeXml(String value) {
		// htmlEncode turns characters such as <, > and & into entities. A null account stays null,
		// and StringBuffer then appends it as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
