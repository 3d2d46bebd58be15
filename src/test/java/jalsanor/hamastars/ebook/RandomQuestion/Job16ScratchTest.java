package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.QuestionBaseXmlPaser;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Job16ScratchTest {
	@Test
	public void t() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckDeviceLayout(host);
		Config.assetManager = host.getAssets();
		Config.setVersion(host.getPackageName(), host);
		Config.setStrings(host);
		Config.isLeaderExam = true; Config.ScreenHeight = 470;
		File dir = Files.createTempDirectory("rq").toFile();
		Config.setTargetDirectoryPath(dir.getAbsolutePath());
		QuestionBaseXmlPaser p = new QuestionBaseXmlPaser(host);
		javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(new java.io.ByteArrayInputStream(RandomQuestionTest.bank(12).getBytes("UTF-8")), p);
		RandomQuestionBook b = new RandomQuestionBook(host);
		b.setRandomQuestionNumber(10);
		b.initial(p.getQuestionBaseDictionary());
		System.out.println("PAGES " + b.getProcedureSliceList().size());
	}
}
