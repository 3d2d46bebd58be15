/*
 * Records one reading session through CountController instead of a local serialized file. The
 * constructor builds the book ID from the target directory name plus a platform suffix. It then
 * starts a thread that stores a count of "1" and the elapsed whole seconds. When the user is
 * logged in, that thread also starts CountController's upload thread.
 */
package jalsanor.hamastars.ebook.Thread;

import android.content.Context;
import android.util.Log;

import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/***
 * 記錄閱讀次數與時間，登入時上傳
 */
public class BookReadCountThreadV2 {

	Context context;
	String DEV = "BookReadCountThreadV2";

	long startBookTime;
	String fileName;
	CountController countController;

	public BookReadCountThreadV2(Context context, long startBookTime) {
		this.context = context;
		this.startBookTime = startBookTime;
		fileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1, Config.getTargetDirectoryPath().length());
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
			fileName = fileName + ".apa";
		else
			fileName = fileName + ".aph";
		countController = new CountController(context);

		saveBookToXMLThread.start();
	}

	private Thread saveBookToXMLThread = new Thread() {
		@Override
		public void run() {
			// Elapsed milliseconds are cut down to whole seconds, so 125,900 ms is stored as 125.
			int totaltime = (int) (System.currentTimeMillis() - startBookTime);
			totaltime = totaltime / 1000;

			countController.saveBookToXML(fileName, "1", String.valueOf(totaltime));

			Log.d(DEV, "fileName=" + fileName + "  count=1  totaltime=" + totaltime);

			// When not logged in, the saved entry waits; LoginThread starts the same upload thread
			// after a successful login.
			if (GlobalSetting.isLogIn) {
				new CountController(context).clientServerWithoutResetLogin.start();
			}
		}
	};
}
