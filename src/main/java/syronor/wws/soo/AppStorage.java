/*
 * Finds game resource files by base name across raw resources, packaged assets and the app's
 * internal files directory, and loads them as bytes, decoded ARGB pixels, descriptors or name
 * lists. Every query goes through getFileInfo and findFile: these check infoCache first, then
 * search raw resources, assets and internal storage in turn. The directory walks also fill
 * infoCache with each other file they pass, so later lookups skip the walk. The constructor seeds
 * the cache from a packaged list of asset paths. pathBuilder, readBuffer and infoCache are shared
 * by all methods, so calls on one instance must not overlap.
 */
package syronor.wws.soo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class AppStorage {
	/**
	 * These values index FILETYPE_DIRECTORY and are passed as the type argument of the lookups;
	 * FILETYPE_MAX is only the array length and is not a valid type.
	 */
	static final int FILETYPE_ANY = 0;
	static final int FILETYPE_IMAGE = 1;
	static final int FILETYPE_MODEL = 2;
	static final int FILETYPE_ANIMATION = 3;
	static final int FILETYPE_BGM = 4;
	static final int FILETYPE_SE = 5;
	static final int FILETYPE_VOICE = 6;
	static final int FILETYPE_MAP = 7;
	static final int FILETYPE_SCRIPT = 8;
	static final int FILETYPE_OTHER = 9;
	static final int FILETYPE_MAX = 10;

	/**
	 * Slot FILETYPE_ANY is left null, so a lookup with type 0 skips the type-folder pass and only
	 * searches the whole tree.
	 */
	private static final String[] FILETYPE_DIRECTORY;
	static {
		FILETYPE_DIRECTORY = new String[FILETYPE_MAX];
		FILETYPE_DIRECTORY[FILETYPE_IMAGE] = "image";
		FILETYPE_DIRECTORY[FILETYPE_MODEL] = "model";
		FILETYPE_DIRECTORY[FILETYPE_ANIMATION] = "animation";
		FILETYPE_DIRECTORY[FILETYPE_BGM] = "bgm";
		FILETYPE_DIRECTORY[FILETYPE_SE] = "se";
		FILETYPE_DIRECTORY[FILETYPE_VOICE] = "voice";
		FILETYPE_DIRECTORY[FILETYPE_MAP] = "map";
		FILETYPE_DIRECTORY[FILETYPE_SCRIPT] = "script";
		FILETYPE_DIRECTORY[FILETYPE_OTHER] = "other";
	}

	/**
	 * getFileInfo tries these suffixes in this order for sound types and stops at the first one
	 * found.
	 */
	private static final String[] SOUND_EXTENSION = new String[]{ ".ogg", ".mid", };

	/**
	 * The storage type decides which FileInfo fields are filled: RAW uses id, ASSET uses path, and
	 * INTERNAL uses path and file.
	 */
	private static final int STORAGE_ASSET = 0;
	private static final int STORAGE_RAW = 1;
	private static final int STORAGE_INTERNAL = 2;
	private static final int STORAGE_EXTERNAL = 3;

	/**
	 * This is the chunk size for getFileData, so a file is copied in pieces of at most 102400
	 * bytes.
	 */
	private static final int READ_BUFFER_SIZE = 102400;

	private Context context;
	/**
	 * This is scratch space reused by the search and copy methods. Each caller takes toString()
	 * before recursing, because the callee resets the same builder.
	 */
	private StringBuilder pathBuilder;
	/**
	 * The key is a base name such as "title.ogg", or the exact name passed to findFile. HashMap
	 * keys are case-sensitive, while the directory matches ignore case.
	 */
	private HashMap<String, FileInfo> infoCache;
	private byte[] readBuffer;

	/**
	 * size holds the last value read from available() by getFileSize or getFileData, and stays 0
	 * until one of them runs.
	 */
	private static class FileInfo {
		private int storageType;
		private int id;
		private int size;
		private String path;
		private File file;
	}

	/**
	 * buffer holds width*height ints in native byte order, or is null when only the dimensions
	 * were asked for.
	 */
	private class ImageInfo {
		private ByteBuffer buffer;
		private int width;
		private int height;
	}

	public AppStorage(Context context) {
		this.context = context;
		this.pathBuilder = new StringBuilder();
		this.infoCache = new HashMap<String, FileInfo>();
		this.readBuffer = new byte[READ_BUFFER_SIZE];

		// The list is read as a raw resource, one asset path per line, so listed assets resolve
		// from the cache without walking the asset tree.
		addFileInfoFromList(R.raw.assets, STORAGE_ASSET);
	}

	
	/**
	 * Returns null both for an out-of-range type and for FILETYPE_ANY, and callers treat null as
	 * "no type folder".
	 */
	private static String getFileTypeDirectory(int type) {
		if(!(type >= 0 && type < FILETYPE_MAX)) {
			return null;
		}

		return FILETYPE_DIRECTORY[type];
	}

	/**
	 * Searches the type folder first, then the whole asset root. The root pass visits the type
	 * folder again, so a miss costs two walks. The first match wins, and a listing failure is only
	 * logged before the next pass runs.
	 */
	private FileInfo findAssetStorage(String fileName, int type) {
		FileInfo info = null;

		AssetManager am = context.getAssets();

		String typePath = getFileTypeDirectory(type);
		if(typePath != null) {
			try {
				for(String dir: am.list(typePath)) {
					this.pathBuilder.setLength(0);
					this.pathBuilder.append(typePath).append(File.separator).append(dir);
					// toString() is taken before the call because the recursive search overwrites
					// pathBuilder.
					if((info = findAssetStorage(am, this.pathBuilder.toString(), fileName)) != null) {
						return info;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		try {
			for(String assetFile: am.list("")) {
				if((info = findAssetStorage(am, assetFile, fileName)) != null) {
					return info;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Recursive step: a directory is walked depth first, and a file is either the match or is
	 * cached under its base name. It returns null for anything but a match.
	 */
	private FileInfo findAssetStorage(AssetManager am, String path, String fileName) {
		FileInfo info = null;
		boolean isDir = false;

		// Opening a directory fails, so a failed open marks the path as a directory
		InputStream in = null;
		try {
			in = am.open(path);
		} catch(Exception e) {
			isDir = true;
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		if(isDir) {
			try {
				this.pathBuilder.setLength(0);
				for(String dir: am.list(path)) {
					this.pathBuilder.setLength(0);
					this.pathBuilder.append(path).append(File.separator).append(dir);
					if((info = findAssetStorage(am, this.pathBuilder.toString(), fileName)) != null) {
						return info;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			String baseName = getFileName(path);

			// The match ignores case and compares only the base name, so "BG01.PNG" matches
			// "image/town/bg01.png".
			if(fileName.compareToIgnoreCase(baseName) == 0) {
				info = new FileInfo();
				info.storageType = STORAGE_ASSET;
				info.path = path;
				return info;
			}

			// Only the first path seen for a base name is cached, so an earlier file with the same
			// name in another folder hides later ones.
			if(!infoCache.containsKey(baseName)) {
				info = new FileInfo();
				info.storageType = STORAGE_ASSET;
				info.path = path;
				infoCache.put(baseName, info);
			}
		}

		return null;
	}

	/**
	 * Only the base name without folder or extension is used, so "bgm/title.ogg" looks up the raw
	 * resource "title". getIdentifier returns 0 when there is no such resource.
	 */
	private FileInfo findRawStorage(String fileName) {
		String baseName = getFileNameWithoutExtension(fileName);
		int id = this.context.getResources().getIdentifier(baseName, "raw", this.context.getPackageName());
		FileInfo info = null;
		if(id != 0) {
			info = new FileInfo();
			info.storageType = STORAGE_RAW;
			info.id = id;
		}

		return info;
	}

	/**
	 * Same two-pass order as findAssetStorage: first any top-level folder whose name equals the
	 * type folder ignoring case, then every entry of the files directory.
	 */
	private FileInfo findInternalStorage(String fileName, int type) {
		FileInfo info = null;

		File file = this.context.getFilesDir();

		String typePath = getFileTypeDirectory(type);
		if(typePath != null) {
			for(File f: file.listFiles()) {
				if(f.isDirectory()) {
					if(typePath.compareToIgnoreCase(f.getName()) == 0) {
						if((info = findFileStorage(f, STORAGE_INTERNAL, fileName)) != null) {
							return info;
						}
					}
				}
			}
		}

		// Reached with info still null, so the method returns null when this pass finds nothing.
		for(File f: file.listFiles()) {
			if((info = findFileStorage(f, STORAGE_INTERNAL, fileName)) != null) {
				return info;
			}
		}

		return info;
	}

	/**
	 * Walks a file or folder depth first. A matching file returns a FileInfo with both path and
	 * file set. Any other file is cached under its name unless that name is already cached.
	 */
	private FileInfo findFileStorage(File file, int storageType, String fileName) {
		FileInfo info = null;

		if(file != null) {
			if(file.isFile()) {
				String baseName = file.getName();

				if(fileName.compareToIgnoreCase(baseName) == 0) {
					info = new FileInfo();
					info.storageType = storageType;
					info.path = file.getAbsolutePath();
					info.file= new File(file.toURI());
				} else {
					if(!infoCache.containsKey(baseName)) {
						FileInfo cached = new FileInfo();
						cached.storageType = storageType;
						cached.path = file.getAbsolutePath();
						cached.file= new File(file.toURI());
						infoCache.put(baseName, cached);
					}
				}
			} else {
				for(File f: file.listFiles()) {
					if((info = findFileStorage(f, storageType, fileName)) != null) {
						return info;
					}
				}

				// A folder with no match returns null here so the caller moves on to its next
				// entry.
				return null;
			}
		}

		return info;
	}

	/**
	 * Each non-empty line becomes an entry keyed by its last path segment. put replaces any
	 * earlier entry with the same name, so a later line wins over an earlier one.
	 */
	private boolean addFileInfoFromList(InputStream in, int type) {
		DataInputStream dis = null;
		try {
			String entry;
			dis = new DataInputStream(in);
			do {
				if((entry = dis.readLine()) != null) {
					if(entry.length() > 0) {
						FileInfo info = new FileInfo();
						info.storageType = type;
						info.path = entry;
						infoCache.put(getFileName(entry), info);
					}
				}
			} while(entry != null);
		} catch(Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			if(dis != null) {
				try { dis.close(); } catch(Exception e) { }
			}
		}

		return true;
	}

	/**
	 * Returns false only when the asset cannot be opened; the result of reading the list is not
	 * passed on.
	 */
	private boolean addFileInfoFromList(String assetFilePath, int type) {
		InputStream in = null;
		try {
			if((in = this.context.getAssets().open(assetFilePath)) != null) {
				addFileInfoFromList(in, type);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		return true;
	}

	/**
	 * The resource stream is closed here, after the stream overload has also closed it through its
	 * wrapper.
	 */
	private boolean addFileInfoFromList(int id, int type) {
		InputStream in = null;
		try {
			if((in = this.context.getResources().openRawResource(id)) != null) {
				addFileInfoFromList(in, type);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		return true;
	}
	
	/**
	 * Returns the text after the last separator, so "image/ui/btn.png" gives "btn.png". A path
	 * without a separator comes back unchanged, and null stays null.
	 */
	public static String getFileName(String path) {
		String fileName = path;
		if(fileName != null) {
			int index = fileName.lastIndexOf(File.separator);
			if(index != -1) {
				fileName = fileName.substring(index + 1);
			}
		}

		return fileName;
	}

	/**
	 * Strips only the last extension, so "a/b.tar.gz" gives "b.tar"; a name without a dot is
	 * returned whole.
	 */
	public static String getFileNameWithoutExtension(String path) {
		String fileName = getFileName(path);
		if(fileName != null) {
			int index = fileName.lastIndexOf(".");
			if(index != -1) {
				fileName = fileName.substring(0, index);
			}
		}

		return fileName;
	}

	/**
	 * A hit is cached under the requested name as well as its base name. Misses are not cached, so
	 * every failed lookup repeats the whole search. Raw resources take priority over assets, and
	 * assets over internal storage.
	 */
	private FileInfo findFile(String fileName, int type) {
		FileInfo info = null;
		// A null value stored under the key falls through to a full search.
		if(infoCache.containsKey(fileName)) {
			info = infoCache.get(fileName);
			if(info != null) {
				return info;
			}
		}

		if((info = findRawStorage(fileName)) == null && (info = findAssetStorage(fileName, type)) == null) {
			info = findInternalStorage(fileName, type);
		}

		if(info != null) {
			// The hit is stored under the name exactly as requested, so a later call with
			// different letter case searches again.
			this.infoCache.put(fileName, info);
		}

		if(info == null) {
			Log.e(getClass().getPackage().getName(), "File not found:" + fileName + "(" + type + ")");
		}

		return info;
	}

	/**
	 * For BGM, SE and voice the given extension is swapped for each sound suffix, so "title.mp3"
	 * tries "title.ogg" and then "title.mid". Each miss logs its own error.
	 */
	private FileInfo getFileInfo(String fileName, int type) {
		FileInfo info = null;
		String baseName;

		switch(type) {
		case FILETYPE_BGM:
		case FILETYPE_SE:
		case FILETYPE_VOICE:
			baseName = getFileNameWithoutExtension(fileName);
			for(String ext: SOUND_EXTENSION) {
				this.pathBuilder.setLength(0);
				this.pathBuilder.append(baseName).append(ext);
				// The name is copied out before findFile, since the asset search writes to the
				// same builder.
				if((info = findFile(this.pathBuilder.toString(), type)) != null) {
					break;
				}
			}
			break;
		default:
			info = findFile(fileName, type);
			break;
		}

		return info;
	}

	private boolean getFileExist(String fileName, int type) {
		return getFileInfo(fileName, type) != null;
	}

	/**
	 * Returns -1 only when the file is not found. If opening or reading fails, it returns the size
	 * stored by an earlier call, or 0.
	 */
	private int getFileSize(String fileName, int type) {
		FileInfo info = getFileInfo(fileName, type);

		int size = -1;
		if(info != null) {
			InputStream in = null;
			FileInputStream fin = null;
			try {
				switch(info.storageType) {
				case STORAGE_ASSET:
					in = this.context.getAssets().open(info.path);
					break;
				case STORAGE_RAW:
					in = this.context.getResources().openRawResource(info.id);
					break;
				case STORAGE_INTERNAL:
				case STORAGE_EXTERNAL:
					fin = new FileInputStream(info.path);
					in = new BufferedInputStream(fin);
					break;
				}

				if(in != null) {
					info.size = in.available();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(in != null) {
					try { in.close(); } catch(Exception e0) { }
				}
				if(fin != null) {
					try { fin.close(); } catch(Exception e0) { }
				}
			}
			size = info.size;
		}

		return size;
	}

	/**
	 * The file is copied into buffer from position 0, and the position is left just past the last
	 * byte, so callers must rewind or flip before reading. The method returns false when the file
	 * is missing, cannot be opened, or is larger than the buffer's capacity.
	 */
	private boolean getFileData(String fileName, int type, ByteBuffer buffer) {
		FileInfo info = null;
		if((info = getFileInfo(fileName, type)) != null) {
			InputStream in = null;
			FileInputStream fin = null;
			int rest;
			try {
				switch(info.storageType) {
				case STORAGE_ASSET:
					in = this.context.getAssets().open(info.path);
					break;
				case STORAGE_RAW:
					in = this.context.getResources().openRawResource(info.id);
					break;
				case STORAGE_INTERNAL:
				case STORAGE_EXTERNAL:
					fin = new FileInputStream(info.path);
					in = new BufferedInputStream(fin);
					break;
				}

				if(in != null) {
					info.size = in.available();
					// Capacity is checked, not remaining space, because the copy always restarts
					// at position 0.
					if(buffer.capacity() >= info.size) {
						rest = info.size;
						buffer.position(0);
						for(;;) {
							int readSize;
							// Each read asks for the smaller of what is left and the chunk size,
							// so 250000 bytes arrive as 102400, 102400 and 45200.
							readSize = in.read(this.readBuffer, 0, Math.min(rest, this.readBuffer.length));
							if(readSize == -1) {
								break;
							}
							buffer.put(this.readBuffer, 0, readSize);
							rest -= readSize;
							if(rest <= 0) {
								break;
							}
						}
						// End of stream before rest reaches 0 also ends here with true, so fewer
						// bytes than the reported size can be copied.
						return true;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(in != null) {
					try { in.close(); } catch(Exception e) { }
				}
			}
		}

		return false;
	}

	/**
	 * Decodes the image and copies its pixels, one int per pixel as returned by Bitmap.getPixels,
	 * into a new direct buffer. It returns null when the file is missing or cannot be decoded.
	 */
	private ImageInfo getFileImage(String fileName) {
		FileInfo info = null;
		if((info = getFileInfo(fileName, FILETYPE_IMAGE)) != null) {
			InputStream in = null;
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Turning off density scaling keeps the decoded size equal to the file's own pixel
			// size, whatever the screen density.
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


			switch(info.storageType) {
			case STORAGE_ASSET:
				try {
					in = this.context.getResources().getAssets().open(info.path);
					bitmap = BitmapFactory.decodeStream(in, null, opts);
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					if(in != null) {
						try { in.close(); } catch(Exception e) { }
					}
				}
				break;
			case STORAGE_RAW:
				bitmap = BitmapFactory.decodeResource(this.context.getResources(), info.id, opts);
				break;
			case STORAGE_INTERNAL:
			case STORAGE_EXTERNAL:
				bitmap = BitmapFactory.decodeFile(info.path, opts);
				break;
			}

			if(bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				try {
					int size = width * height;
					int[] lineData = new int[width];
					ImageInfo image = new ImageInfo();
					// Four bytes per pixel, so a 256x128 image takes 131072 bytes.
					image.buffer = ByteBuffer.allocateDirect(size << 2).order(ByteOrder.nativeOrder());
					image.buffer.position(0);
					// The IntBuffer view has its own position, so the returned ByteBuffer still
					// sits at position 0 after the rows are written.
					IntBuffer intBuffer = image.buffer.asIntBuffer();
					for(int y = 0; y < height; y++) {
						// Copying one row at a time needs only a width-sized int array instead of
						// one the size of the whole image.
						bitmap.getPixels(lineData, 0, width, 0, y, width, 1);
						intBuffer.put(lineData);
					}
					image.width = width;
					image.height = height;
					return image;
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled on both success and failure, after its pixels have
					// been copied out.
					bitmap.recycle();
				}
			}
		}

		return null;
	}

	/**
	 * Decodes the whole image just to read its width and height, then releases it at once; the
	 * returned buffer is null.
	 */
	private ImageInfo getFileImageSize(String fileName) {
		FileInfo info = null;
		if((info = getFileInfo(fileName, FILETYPE_IMAGE)) != null) {
			InputStream in = null;
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


			switch(info.storageType) {
			case STORAGE_ASSET:
				try {
					in = this.context.getResources().getAssets().open(info.path);
					bitmap = BitmapFactory.decodeStream(in, null, opts);
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					if(in != null) {
						try { in.close(); } catch(Exception e) { }
					}
				}
				break;
			case STORAGE_RAW:
				bitmap = BitmapFactory.decodeResource(this.context.getResources(), info.id, opts);
				break;
			case STORAGE_INTERNAL:
			case STORAGE_EXTERNAL:
				bitmap = BitmapFactory.decodeFile(info.path, opts);
				break;
			}

			if(bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				bitmap.recycle();
				ImageInfo image = new ImageInfo();
				image.buffer = null;
				image.width = width;
				image.height = height;
				return image;
			}
		}

		return null;
	}

	/**
	 * The caller owns the returned descriptor and must close it. It returns null when the file is
	 * missing or opening fails.
	 */
	AssetFileDescriptor getFileDescriptor(String fileName, int type) {
		AssetFileDescriptor descriptor = null;
		FileInfo info = null;
		if((info = getFileInfo(fileName, type)) != null) {
			boolean exception = false;
			try {
				switch(info.storageType) {
				case STORAGE_ASSET:
					descriptor = this.context.getAssets().openFd(info.path);
					break;
				case STORAGE_RAW:
					descriptor = this.context.getResources().openRawResourceFd(info.id);
					break;
				case STORAGE_INTERNAL:
				case STORAGE_EXTERNAL:
					// This uses info.file, which only findFileStorage sets. The length is reported
					// as unknown from offset 0, so readers take the whole file.
					descriptor = new AssetFileDescriptor(
							ParcelFileDescriptor.open(info.file, ParcelFileDescriptor.MODE_READ_ONLY),
							0,
							AssetFileDescriptor.UNKNOWN_LENGTH);
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
				exception = true;
			} finally {
				// A descriptor opened before a failure is closed and dropped, so a caller never
				// gets back one from a failed call.
				if(exception && descriptor != null) {
					try { descriptor.close(); } catch(Exception e) { }
					descriptor = null;
				}
			}
		}

		return descriptor;
	}

	/**
	 * Lists only the type folder of the assets. With FILETYPE_ANY or an invalid type the list is
	 * left unchanged.
	 */
	private void getAssetStorageFileNameList(int type, ArrayList<String> fileNameList) {
		AssetManager am = this.context.getAssets();

		String typePath = getFileTypeDirectory(type);
		try {
			if(typePath != null) {
				for(String dir: am.list(typePath)) {
					this.pathBuilder.setLength(0);
					this.pathBuilder.append(typePath).append(File.separator).append(dir);
					getAssetStorageFileNameList(am, this.pathBuilder.toString(), fileNameList);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same depth-first walk as the asset search, but it collects every file instead of matching
	 * one.
	 */
	private void getAssetStorageFileNameList(AssetManager am, String path, ArrayList<String> fileNameList) {
		boolean isDir = false;

		// Opening a directory fails, so a failed open marks the path as a directory
		InputStream in = null;
		try {
			in = am.open(path);
		} catch(Exception e) {
			isDir = true;
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		if(isDir) {
			try {
				this.pathBuilder.setLength(0);
				for(String dir: am.list(path)) {
					this.pathBuilder.setLength(0);
					this.pathBuilder.append(path).append(File.separator).append(dir);
					getAssetStorageFileNameList(am, this.pathBuilder.toString(), fileNameList);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only base names are added, so files with the same name in different folders appear
			// more than once.
			fileNameList.add(getFileName(path));
		}
	}

	/**
	 * Only top-level folders named like the type folder, ignoring case, are listed; files directly
	 * in the files directory are not.
	 */
	private void getInternalStorageFileNameList(int type, ArrayList<String> fileNameList) {
		File file = this.context.getFilesDir();

		String typePath = getFileTypeDirectory(type);
		if(typePath != null) {
			for(File f: file.listFiles()) {
				if(f.isDirectory()) {
					if(typePath.compareToIgnoreCase(f.getName()) == 0) {
						getStorageFileNameList(f, fileNameList);
					}
				}
			}
		}
	}

	private void getStorageFileNameList(File file, ArrayList<String> fileNameList) {
		if(file != null) {
			if(file.isFile()) {
				fileNameList.add(file.getName());
			} else {
				for(File f: file.listFiles()) {
					getStorageFileNameList(f, fileNameList);
				}
			}
		}
	}

	/**
	 * Asset names come first, then internal-storage names. Duplicates are kept, and the result is
	 * empty when neither source has the type folder.
	 */
	String[] getFileNameList(int type) {
		ArrayList<String> fileNameList = new ArrayList<String>();

		getAssetStorageFileNameList(type, fileNameList);
		getInternalStorageFileNameList(type, fileNameList);

		return fileNameList.toArray(new String[0]);
	}

	/**
	 * Reads a whole file from the app's private files directory into a new direct buffer. The
	 * buffer's position is left at its end, and null is returned on failure.
	 */
	private ByteBuffer readLocalStorageFile(String fileName) {
		ByteBuffer buffer = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(this.context.openFileInput(fileName));
			int offset = 0;
			int size = in.available();
			byte[] data = new byte[size];
			while(offset < size) {
				offset += in.read(data, offset, size - offset);
			}
			in.close();
			in = null;
			buffer = ByteBuffer.allocateDirect(size);
			buffer.put(data);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		return buffer;
	}

	/**
	 * Writes buffer.capacity() bytes from its current position. The buffer must therefore be at
	 * position 0, or get throws and the method returns false. An existing file with that name is
	 * replaced, and the buffer's position advances to its end.
	 */
	private boolean writeLocalStorageFile(String fileName, ByteBuffer buffer) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(this.context.openFileOutput(fileName, Context.MODE_PRIVATE));
			int size = buffer.capacity();
			byte[] data = new byte[size];
			buffer.get(data);
			out.write(data);
			out.flush();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(out != null) {
				try { out.close(); } catch(Exception e) { }
			}
		}

		return true;
	}

	/**
	 * A successful open is taken as proof that the file exists; any failure counts as absent.
	 */
	private boolean checkLocalStorageFileExist(String fileName) {
		InputStream in = null;
		try {
			if((in = this.context.openFileInput(fileName)) != null) {
				return true;
			}
		} catch(Exception e) {
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		return false;
	}

	/**
	 * Copies a private file to <external storage>/Android/data/<package>/files/<dir>/<fileName>,
	 * creating the folders first. A failed read returns false, while an empty source writes
	 * nothing and still returns true.
	 */
	private boolean copyLocalStorageFileToExternalStorage(String fileName, String dir) {
		InputStream in = null;
		int size = -1;
		byte[] data = null;
		try {
			in = new BufferedInputStream(this.context.openFileInput(fileName));
			int offset = 0;
			size = in.available();
			data = new byte[size];
			while(offset < size) {
				offset += in.read(data, offset, size - offset);
			}
			in.close();
			in = null;
		} catch(Exception e) {
			return false;
		} finally {
			if(in != null) {
				try { in.close(); } catch(Exception e) { }
			}
		}

		if(data != null && size > 0) {
			this.pathBuilder.setLength(0);
			this.pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			this.pathBuilder.append(File.separator).append("Android");
			this.pathBuilder.append(File.separator).append("data");
			this.pathBuilder.append(File.separator).append(this.context.getPackageName());
			this.pathBuilder.append(File.separator).append("files");
			this.pathBuilder.append(File.separator).append(dir);

			OutputStream out =  null;

			File file = new File(this.pathBuilder.toString());
			// The folder must exist or be created before the file name is appended to the same
			// builder.
			if(file.exists() || file.mkdirs()) {
				this.pathBuilder.append(File.separator).append(fileName);
				file = new File(this.pathBuilder.toString());
				try {
					out = new BufferedOutputStream(new FileOutputStream(file));
					out.write(data);
					out.flush();
				} catch(Exception e) {
					return false;
				} finally {
					if(out != null) {
						try { out.close(); } catch(Exception e) { }
					}
				}
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Copies the file back from the external path used by copyLocalStorageFileToExternalStorage
	 * into private storage, replacing any file of that name. A missing or empty external file
	 * writes nothing and still returns true.
	 */
	private boolean copyExternalStorageFileToLocalStorage(String fileName, String dir) {
		this.pathBuilder.setLength(0);
		this.pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		this.pathBuilder.append(File.separator).append("Android");
		this.pathBuilder.append(File.separator).append("data");
		this.pathBuilder.append(File.separator).append(this.context.getPackageName());
		this.pathBuilder.append(File.separator).append("files");
		this.pathBuilder.append(File.separator).append(dir);
		this.pathBuilder.append(File.separator).append(fileName);

		File file = new File(this.pathBuilder.toString());

		if(file.exists()) {
			InputStream in = null;
			int size = -1;
			byte[] data = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				int offset = 0;
				size = in.available();
				data = new byte[size];
				while(offset < size) {
					offset += in.read(data, offset, size - offset);
				}
				in.close();
				in = null;
			} catch(Exception e) {
				return false;
			} finally {
				if(in != null) {
					try { in.close(); } catch(Exception e) { }
				}
			}

			if(data != null && size > 0) {
				OutputStream out =  null;
				try {
					out = new BufferedOutputStream(this.context.openFileOutput(fileName, Context.MODE_PRIVATE));
					out.write(data);
					out.flush();
				} catch(Exception e) {
					return false;
				} finally {
					if(out != null) {
						try { out.close(); } catch(Exception e) { }
					}
				}
			}
		}

		return true;
	}
}
