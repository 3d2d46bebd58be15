package jalsanor.hamastars.ebook.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;

/**
 * The reader's 360-degree object tool asks the picture gallery for several pictures;
 * two of the device's three are picked, returned and placed on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGalleryTest {

	/** The device's media library for the tests: rows inserted through the ContentResolver, listed by _id (one row for a .../_id uri). */
	public static class MediaLibrary extends ContentProvider {
		private final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (projection == null)
				projection = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
			MatrixCursor cursor = new MatrixCursor(projection);
			String id = uri.getLastPathSegment();
			for (int i = 0; i < paths.size(); i++) {
				if (id.matches("\\d+") && Integer.parseInt(id) != i + 1)
					continue;
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1) : paths.get(i);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void picksTwoOfThreePicturesForA360Object() throws Exception {
		Main main = TestBooks.open(TestBooks.makeBook(1));
		Controller c = Main.controller;
		Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);
		String[] pictures = new String[3];
		for (int i = 0; i < 3; i++) {
			File picture = File.createTempFile("photo" + i, ".png");
			Files.write(picture.toPath(), TestBooks.png(160 + 40 * i, 120, Color.GREEN));
			pictures[i] = picture.getAbsolutePath();
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, pictures[i]);
			main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}

		c.buttonController.addRotationObjectButton.performClick();
		ImageSection page = (ImageSection) c.ProcedureSliceList.get(0).motherboard.section;
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("the tap asked for no pictures", pick);
		ResolveInfo handler = main.getPackageManager().resolveActivity(pick.intent, 0);
		assertNotNull("nothing handles " + pick.intent.getAction(), handler);
		assertEquals(CustomGalleryActivity.class.getName(), handler.activityInfo.name);

		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class,
				new Intent(pick.intent).setClassName(main, handler.activityInfo.name)).setup().get();
		GridView grid = (GridView) gallery.findViewById(jalsanor.hamastars.R.id.gridGallery);
		long end = System.currentTimeMillis() + 5000;
		while (grid.getAdapter().getCount() < 3 && System.currentTimeMillis() < end)
			TestBooks.idle(50);
		assertEquals("the device's pictures are not shown", 3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 0, 0);
		gallery.findViewById(jalsanor.hamastars.R.id.btnGalleryOk).performClick();
		ShadowActivity result = shadowOf(gallery);
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertArrayEquals("picked in the order chosen", new String[] { pictures[2], pictures[0] },
				result.getResultIntent().getStringArrayExtra("all_path"));

		shadowOf(main).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
		TestBooks.idle(200);
		RotationImageObject placed = null;
		for (Object o : page.whiteBoardObjectList)
			if (o instanceof RotationImageObject)
				placed = (RotationImageObject) o;
		assertNotNull("no 360 object on the page", placed);
		HashMap<String, Object> attributes = page.whiteboardObjectDictionaryArray.get(page.whiteboardObjectDictionaryArray.size() - 1);
		assertEquals(2, ((List<?>) attributes.get("XFileNameList")).size());
	}

	/** A multiple-pick gallery over that many new pictures, at most maxSelectionNumber picked, once its grid shows them. */
	private static CustomGalleryActivity multiplePick(int pictures, int maxSelectionNumber) throws Exception {
		Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Config.setVersion(host.getPackageName(), host);
		Config.PackageName = host.getPackageName();
		for (int i = 0; i < pictures; i++) {
			File picture = File.createTempFile("photo" + i, ".png");
			Files.write(picture.toPath(), TestBooks.png(100, 100, Color.RED));
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
			host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		Intent intent = new Intent(host.getPackageName() + ".ACTION_MULTIPLE_PICK").setClass(host, CustomGalleryActivity.class)
				.putExtra("maxSelectionNumber", maxSelectionNumber);
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(jalsanor.hamastars.R.id.gridGallery);
		long end = System.currentTimeMillis() + 5000;
		while (grid.getAdapter().getCount() < pictures && System.currentTimeMillis() < end)
			TestBooks.idle(50);
		return gallery;
	}

	@Test
	public void keepsToTheMaximumNumberOfPictures() throws Exception {
		CustomGalleryActivity gallery = multiplePick(3, 2);
		GridView grid = (GridView) gallery.findViewById(jalsanor.hamastars.R.id.gridGallery);
		for (int i = 0; i < 3; i++)
			grid.performItemClick(null, i, i);
		gallery.findViewById(jalsanor.hamastars.R.id.btnGalleryOk).performClick();
		assertEquals("a third picture past the maximum of two", 2, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path").length);
	}

	@Test
	public void aDeselectedPictureLeavesTheBar() throws Exception {
		CustomGalleryActivity gallery = multiplePick(2, 2);
		GridView grid = (GridView) gallery.findViewById(jalsanor.hamastars.R.id.gridGallery);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		ViewGroup bar = (ViewGroup) gallery.findViewById(jalsanor.hamastars.R.id.selectedPictureChoiceLayout);
		assertEquals("the deselected picture's thumbnail stays in the bar", 1, bar.getChildCount());
	}
}
