package jalsanor.hamastars.ebook.bookcaseView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Loader.Config;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BookcaseTest {
	@Test
	public void smoke() throws Exception {
		Config.SDCardRoot = Environment.getExternalStorageDirectory();
		System.out.println("ENV " + Environment.getExternalStorageDirectory() + " CFG " + Config.SDCardRoot);
		FliperBookCase b = Robolectric.buildActivity(FliperBookCase.class).setup().get();
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("XML " + b.XmlList.size() + " root " + Config.RootDirectoryPath);
	}
}
