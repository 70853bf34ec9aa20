/*
 * Robolectric tests for AppStorage, the view's file-access object, reached through reflection as
 * the native side would reach it. They check that sound files in assets or internal storage can be
 * found, sized, read into a ByteBuffer and opened as descriptors. A sound is found by its stem,
 * PNG images decode to ARGB pixels, and missing files give false, -1 or null. Save data must
 * round-trip through local and external storage.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

	private AppActivity activity;
	private AppStorage storage;

	@Before
	public void open() throws Exception {
		activity = Jni.open().get();
		storage = (AppStorage) Jni.field(Jni.view(activity), "storage");
	}

	/**
	 * Flips the buffer so the bytes written so far, from 0 up to the old position, become
	 * readable, then copies them out; after 5 bytes are put, it returns those 5.
	 */
	private static byte[] bytes(ByteBuffer buffer) {
		buffer.flip();
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return data;
	}

	@Test
	public void rawAssetAndInternalFilesAreFoundSizedAndRead() throws Exception {
		Jni.internalSE(activity);

		// Each pair is a file name and the text it holds, so the text's length is the expected
		// size. jingle.ogg and beep.ogg come from the assets, and x.ogg from the internal file
		// written above.
		String[][] files = { { "jingle.ogg", "jingle" }, { "beep.ogg", "beep" }, { "x.ogg", "internal" } };
		for (String[] file : files) {
			assertEquals(true, Jni.call(storage, "getFileExist", file[0], AppStorage.FILETYPE_SE));
			assertEquals(file[1].length(), Jni.call(storage, "getFileSize", file[0], AppStorage.FILETYPE_SE));
			// 64 bytes is more than any of these contents, so each whole file fits.
			ByteBuffer buffer = ByteBuffer.allocate(64);
			assertEquals(true, Jni.call(storage, "getFileData", file[0], AppStorage.FILETYPE_SE, buffer));
			assertArrayEquals(file[1].getBytes(), bytes(buffer));
			AssetFileDescriptor fd = storage.getFileDescriptor(file[0], AppStorage.FILETYPE_SE);
			assertNotNull(file[0], fd);
			fd.close();
		}

		// The list holds beep.ogg and x.ogg but not jingle.ogg, although jingle.ogg was found by
		// name above.
		assertArrayEquals(new String[] { "beep.ogg", "x.ogg" }, storage.getFileNameList(AppStorage.FILETYPE_SE));
	}

	@Test
	public void soundIsFoundByItsStemOggBeforeMid() throws Exception {
		// Asking for song.wav gives the size of the text song-ogg, so the .ogg file is the one
		// found for the stem song.
		assertEquals("song-ogg".length(), Jni.call(storage, "getFileSize", "song.wav", AppStorage.FILETYPE_BGM));
	}

	@Test
	public void imageGivesItsSizeAndArgbPixels() throws Exception {
		Object image = Jni.call(storage, "getFileImage", "dot.png");
		assertEquals(2, Jni.field(image, "width"));
		assertEquals(1, Jni.field(image, "height"));
		ByteBuffer pixels = (ByteBuffer) Jni.field(image, "buffer");
		// The 2 by 1 image gives one int per pixel in ARGB order: the first pixel is opaque red
		// and the second opaque blue.
		assertEquals(0xFFFF0000, pixels.getInt(0));
		assertEquals(0xFF0000FF, pixels.getInt(4));
		// getFileImageSize reports the same height of 1.
		assertEquals(1, Jni.field(Jni.call(storage, "getFileImageSize", "dot.png"), "height"));
	}

	@Test
	public void missingFileGivesFalseMinusOneAndNull() throws Exception {
		assertEquals(false, Jni.call(storage, "getFileExist", "none.png", AppStorage.FILETYPE_IMAGE));
		assertEquals(-1, Jni.call(storage, "getFileSize", "none.png", AppStorage.FILETYPE_IMAGE));
		assertNull(Jni.call(storage, "getFileImage", "none.png"));
		assertNull(storage.getFileDescriptor("none.png", AppStorage.FILETYPE_IMAGE));
	}

	@Test
	public void saveDataIsWrittenReadAndCopiedToExternalStorageAndBack() throws Exception {
		byte[] save = { 1, 2, 3, 4, 5 };
		// Writes five bytes, then checks and reads them back. It copies the file out under the
		// name backup and deletes the local copy, then restores it and reads the same bytes again.
		assertEquals(true, Jni.call(storage, "writeLocalStorageFile", "save.dat", ByteBuffer.wrap(save)));
		assertEquals(true, Jni.call(storage, "checkLocalStorageFileExist", "save.dat"));
		assertArrayEquals(save, bytes((ByteBuffer) Jni.call(storage, "readLocalStorageFile", "save.dat")));

		assertEquals(true, Jni.call(storage, "copyLocalStorageFileToExternalStorage", "save.dat", "backup"));
		// deleteFile removes it from the app's private files directory, so this is where the save
		// file lives.
		assertTrue(activity.deleteFile("save.dat"));
		assertEquals(false, Jni.call(storage, "checkLocalStorageFileExist", "save.dat"));
		assertEquals(true, Jni.call(storage, "copyExternalStorageFileToLocalStorage", "save.dat", "backup"));
		assertArrayEquals(save, bytes((ByteBuffer) Jni.call(storage, "readLocalStorageFile", "save.dat")));
	}
}
