/*
 * Holds app storage paths, computed once from the application context when the class loads, so
 * eApplication.Instance() must be ready by first use. It also holds placeholder size limits taken
 * from the display. Uris are turned into file paths for deletion through document providers or the
 * file scheme. Temporary folders are created lazily and cached.
 */
package com.im.stealthtalk.ui.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;

import java.io.File;

public class eUtilsEnvironment {
	public static final String  PATH_STORAGE_INTERNAL;
	public static final String  PATH_DB;
	/**
	 * These stay null when no external cache directory is available.
	 */
	public static       String  PATH_STORAGE_EXTERNAL;
	public static       String  PATH_FOLDER_CRASH;
	public static       String  PATH_FOLDER_CRASH_ZIP;
	public static       String  PATH_FOLDER_CACHE;
	public static       String  PATH_FOLDER_LOGS;
	private static      File    tmpFilesFolder;
	private static      File    tmpImagesFolder;
	private static final String[] DOCUMENT_PROJECTION = new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME};

	private static final String TAG = eUtilsEnvironment.class.getSimpleName();
	public static final String FILES_AUTHORITY = "com.app.stealthtalk.fileprovider";
	public static final String NAME_FILE_JAVA_UI_LOG = "stealthtalk_java_ui.log";
	public static final Uri SDS_SOUND_URI = GetRawUri();
	/**
	 * Static fields and the static block run in textual order, so these are set before the paths
	 * below.
	 */
	public static final DisplayMetrics displayMetrics = eApplication.Instance().getResources().getDisplayMetrics();
	/**
	 * Example: height 2000 px gives 800; width 1000 px at density 2 gives 800 − 22 = 778; the
	 * minimums are half, 400 and 389.
	 */
	public static final Float    placeholderMaxHeight  = (float) (displayMetrics.heightPixels * 0.4);
	public static final Float    placeholderMaxWidth   = (float) (displayMetrics.widthPixels * 0.8 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, displayMetrics));
	public static final Float    placeholderMinHeight  = placeholderMaxHeight / 2.0f;
	public static final Float    placeholderMinWidth   = placeholderMaxWidth / 2.0f;

	static {
		final Context context = eApplication.Instance();
		// The parent of the private "files" dir that getDir creates is the app's data root.
		PATH_STORAGE_INTERNAL = context.getDir("files", Context.MODE_PRIVATE).getParent();
		PATH_DB = context.getDatabasePath("im.sqlite").getParent();
		final File external = context.getExternalCacheDir();
		if (external != null) {
			// The folder paths are only built here and not created.
			PATH_STORAGE_EXTERNAL = external.getParent();
			PATH_FOLDER_CRASH = PATH_STORAGE_EXTERNAL + File.separatorChar + "temp";
			PATH_FOLDER_CRASH_ZIP = PATH_STORAGE_EXTERNAL + File.separatorChar + "crashes";
			PATH_FOLDER_CACHE = PATH_STORAGE_EXTERNAL + File.separatorChar + "cache";
			PATH_FOLDER_LOGS = PATH_STORAGE_EXTERNAL + File.separatorChar + "logs";
		}
	}

	/**
	 * Cached after the first call even if mkdirs failed, so a failure is only logged once.
	 */
	private static File GetTmpFilesFolder() {
		if (tmpFilesFolder == null) {
			tmpFilesFolder = new File(eApplication.Instance().getExternalCacheDir(), "tmp_files");
			if (!tmpFilesFolder.exists() && !tmpFilesFolder.mkdirs()) {
				eLog.INSTANCE.WARNING(TAG, "Can't create tmp files folder");
			}
		}
		return tmpFilesFolder;
	}

	public static File GetTmpImagesFolder() {
		if (tmpImagesFolder == null) {
			final File dir = GetTmpFilesFolder();
			tmpImagesFolder = new File(dir, "images");
			if (!tmpImagesFolder.exists() && !tmpImagesFolder.mkdirs()) {
				eLog.INSTANCE.WARNING(TAG, "Can't create tmp photos folder");
			}
		}
		return tmpImagesFolder;
	}

	public static Uri GetUriForFile(File file, String authority) {
		// Appends the authority as a path segment: "/a/b.jpg" with authority X parses as
		// "/a/b.jpg/X".
		return Uri.parse(file.getAbsolutePath() + File.separatorChar + authority);
	}

	public static boolean FileDelete(Uri uri) {
		if (uri == null) return false;
		// False when the Uri is null or no path can be found; otherwise the result of File.delete.
		String path = FilePathFromUri(uri);
		if (path == null) return false;
		File file = new File(path);
		return file.delete();
	}

	private static Uri GetRawUri() {
		return Uri.parse("android.resource://com.app.stealthtalk/2131886088");
	}

	private static String FilePathFromUri(final Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(eApplication.Instance(), uri)) {
			return FilePathFromDocument(uri);
		}
		// Content Uris that are not document Uris resolve to null.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		return null;
	}

	private static String FilePathFromDocument(final Uri uri) {
		if (IsAuthority("com.android.externalstorage.documents", uri)) {
			// An id such as "primary:DCIM/x.jpg" maps to the external storage directory plus
			// "/DCIM/x.jpg"; other volumes return null.
			final String[] keys = DocumentsContract.getDocumentId(uri).split(":");
			final String type = keys[0];
			if ("primary".equalsIgnoreCase(type)) {
				return Environment.getExternalStorageDirectory() + "/" + keys[1];
			}
		} else if (IsAuthority("com.android.providers.downloads.documents", uri)) {
			final String id = DocumentsContract.getDocumentId(uri);
			// The id is parsed as a number; a non-numeric id does not resolve.
			final Uri contentUri;
			try {
				contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
			} catch (NumberFormatException e) {
				return null;
			}
			return GetDataColumn(contentUri, null, null);
		} else if (IsAuthority("com.android.providers.media.documents", uri)) {
			// An id such as "image:42" queries the images table for _id 42; types other than
			// image, video and audio leave contentUri null.
			final String[] keys = DocumentsContract.getDocumentId(uri).split(":");
			final String type = keys[0];
			Uri contentUri = null;
			if ("image".equals(type)) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(type)) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(type)) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			final String selection = "_id=?";
			final String[] selectionArgs = new String[]{keys[1]};
			return GetDataColumn(contentUri, selection, selectionArgs);
		} else if (IsAuthority("com.google.android.apps.photos.content", uri)) {
			return uri.getLastPathSegment();
		}
		return null;
	}

	private static String GetDataColumn(Uri uri, String selection, String[] selectionArgs) {
		String path = null;

		// Only the first row is read; the column index is -1 when the column is absent, leaving
		// the path null, and the cursor is closed whether a row was found or not.
		final Cursor cursor = eApplication.Instance().getContentResolver().query(uri, DOCUMENT_PROJECTION, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			int index;
			if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
				index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			} else {
				index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			}
			if (index != -1) {
				path = cursor.getString(index);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

	private static boolean IsAuthority(final String eAuthority, final Uri uri) {
		return eAuthority.equals(uri.getAuthority());
	}

	public static String GetChildPath(String dir, String file) {
		//noinspection SpellCheckingInspection
		return dir + File.separatorChar + file;
	}
}
