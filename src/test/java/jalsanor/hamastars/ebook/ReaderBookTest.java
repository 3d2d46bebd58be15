package jalsanor.hamastars.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderBookTest {
	@Test
	public void opensThreePageBook() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		File book = TestBooks.makeBook(3);
		Main main = TestBooks.open(book);
		assertNotNull(main);
		assertNotNull(Main.controller);
		assertEquals(3, Main.controller.ProcedureSliceList.size());
		assertEquals(0, Main.controller.CurrentSlice);
		Main.controller.nextPageWithCustomBehavior();
		TestBooks.idle(300);
		assertEquals(1, Main.controller.CurrentSlice);
	}
}
