/*
 * Resolves Android content and file URIs to local paths, display names, sizes and types, and
 * copies, moves, deletes, opens and shares files. FilePathFromUri dispatches on a document URI's
 * provider authority and mostly ends in GetDataColumn, which queries the _data column; Drive
 * documents are instead copied into the external cache by GetGoogleDriveFile. Every byte copy ends
 * in Copy, which streams through file channels, reports progress to an optional
 * eTransferProgressListener and closes both streams, so callers must not reuse the streams they
 * pass in. Opening and sharing use FileProvider URIs and start activities from the application
 * with a new-task flag. The object keeps no mutable state; only the size formatter and unit table
 * are shared across calls.
 */
package com.im.stealthtalk.ui.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore

import java.io.Closeable
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.util.Locale

object eUtilsFile {
    enum class ePreviewType {
        PT_UNSUPPORTED,
        PT_IMAGE,
        PT_GIF,
        PT_PDF,
        PT_VIDEO
    }

    /**
     * Name and byte size of a file as built by FileDisplayInfoByUri; the name is nullable because
     * the provider's display name column may hold null.
     */
    data class eFileDisplayInfo(val fileName: String?, val fileSize: Long)
    interface eTransferProgressListener {
        /**
         * Called by Copy after each channel transfer with the running byte count and the source
         * size taken before copying started.
         */
        fun OnChanged(_transferred: Long, _total: Long);
    }

    /**
     * Appended to the fixed authority prefix in OpenInExternalApp and ShareFile to form the
     * FileProvider authority.
     */
    const val FILE_PROVIDER_NAME = ".fileprovider"
    const val FILE_EXTENSION_IMAGE = "jpeg"
    /**
     * Also used by IsGif as the expected text of a file's first three bytes, compared ignoring
     * case.
     */
    const val FILE_EXTENSION_GIF = "gif"

    const val URI_SCHEME_FILE = "file"
    const val URI_SCHEME_CONTENT = "content"

    /**
     * One optional decimal with thousands grouping, so FormatSize prints values such as 1.5 or
     * 1,023.
     */
    private val fileSizeFormatter: DecimalFormat = DecimalFormat("#,##0.#")
    /**
     * Indexed by the power of 1024 that FormatSize computes; index 0 is plain bytes.
     */
    private val SIZE_UNITS = arrayOf("B", "kB", "MB", "GB", "TB")

    /**
     * Returns a filesystem path for the URI, or null when no branch can resolve it. Document URIs
     * are dispatched by provider authority. Other URIs are handled by scheme: content URIs are
     * queried for their data column, and file URIs give their path.
     */
    fun FilePathFromUri(_uri: Uri, _context: Context): String? {
        var filePath: String? = null;

        if (DocumentsContract.isDocumentUri(eApplication.Instance(), _uri)) {
            // ExternalStorageProvider
            if (IsExternalStorageDocument(_uri)) {
                val docId = DocumentsContract.getDocumentId(_uri)
                // Document ids here have the form volume:relative path, e.g.
                // primary:Download/a.txt splits into primary and Download/a.txt. Only the primary
                // volume yields a path; any other volume leaves the result null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    filePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1];
                }
            } else if (IsDownloadsDocument(_uri)) {
                var documentId = DocumentsContract.getDocumentId(_uri);

                // "raw:" ids carry the file path directly
                if (documentId != null && documentId.startsWith("raw:")) {
                    // Drops the four characters of the raw: prefix.
                    return documentId.substring(4);
                }
                // A numeric download id is tried against each of these bases in turn; the first
                // query that returns a data column wins.
                val contentUriPrefixesToTry = arrayOf(
                    "content://downloads/public_downloads",
                    "content://downloads/my_downloads",
                    "content://downloads/all_downloads"
                );
                for (contentUriPrefix in contentUriPrefixesToTry) {
                    // A non-numeric id makes toLong throw, and a failed query throws too. Either
                    // is logged and the next prefix is tried, so the result stays null if all
                    // three fail.
                    try {
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse(contentUriPrefix),
                            documentId.toLong()
                        );
                        filePath = GetDataColumn(_context, contentUri, null, null);
                        if (filePath != null) {
                            return filePath;
                        }
                    } catch (e: Exception) {
                        eLog.DEBUG("file", "Can't load${e.localizedMessage}");
                    }
                }
            } else if (IsMediaDocument(_uri)) {
                val docId = DocumentsContract.getDocumentId(_uri);
                // Media ids look like image:42. The part before the colon picks the MediaStore
                // table, and the part after it is matched against _id.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
                val type = split[0];

                val urlImages: Uri?;
                when (type) {
                    "image" ->
                        urlImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    "video" ->
                        urlImages = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    "audio" ->
                        urlImages = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    else ->
                        urlImages = null;
                }
                val selection = "_id=?";
                val selectionArgs = arrayOf(split[1]);
                // Types other than image, video or audio leave the path null. Exceptions from
                // GetDataColumn in this branch are not caught here and reach the caller.
                if (urlImages != null) {
                    filePath = GetDataColumn(_context, urlImages, selection, selectionArgs);
                }
            } else if (IsGoogleDriveDocument(_uri)) {
                // A Drive document has no local path, so a copy is made in the external cache and
                // the copy's path is returned.
                return GetGoogleDriveFile(_uri);
            }
        } else {
            // Non-document URIs must carry a scheme; a null scheme throws here.
            val scheme = _uri.scheme!!
            if (URI_SCHEME_CONTENT.equals(scheme, ignoreCase = true)) {
                if (IsGooglePhotosUri(_uri)) {
                    // For this authority the last path segment is returned as the path, without
                    // querying the provider.
                    filePath = _uri.lastPathSegment;
                } else {
                    filePath = GetDataColumn(_context, _uri, null, null);
                }
            } else if (URI_SCHEME_FILE.equals(scheme, ignoreCase = true)) {
                filePath = _uri.path;
            }
        }
        return filePath;
    }

    /**
     * For a content URI, reads the display name and size from the first row of a provider query.
     * For any other scheme, takes them from the file at the URI's path. Returns null when no row
     * is found, when the path is not a regular file, or when the lookup throws.
     */
    fun FileDisplayInfoByUri(_fileUri: Uri): eFileDisplayInfo? {
        var fileInfo: eFileDisplayInfo? = null;
        if (_fileUri.scheme?.equals(URI_SCHEME_CONTENT, ignoreCase = true) == true) {
            eLog.DEBUG("eUtilsFile", "[OnStateExtractNameAndSize] content uri")
            try {
                val cursor = eApplication.Instance().contentResolver.query(_fileUri, null, null, null, null);
                try {
                    if ((cursor != null) && cursor.moveToFirst()) {
                        val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                        val fileDisplayName = cursor.getString(displayNameIndex);
                        val fileSize = cursor.getLong(sizeIndex);
                        fileInfo = eFileDisplayInfo(fileDisplayName, fileSize);
                        eLog.DEBUG("eUtilsFile", "[OnStateExtractNameAndSize] fileName/${fileInfo?.fileName}, fileSize/${fileInfo?.fileSize}")
                    }
                } finally {
                    // The cursor is closed even when reading a column throws; that exception then
                    // reaches the outer catch, and the result stays null.
                    cursor?.close();
                }
            } catch (e: Exception) {
                eLog.ERROR("eUtilsFile", "[FileDisplayInfoByUri] ${e.localizedMessage}")
            }
        } else {
            eLog.DEBUG("eUtilsFile", "[OnStateExtractNameAndSize] uri path/${_fileUri.path}");
            _fileUri.path?.let {
                try {
                    val file = File(it);
                    if (file.isFile) {
                        fileInfo = eFileDisplayInfo(file.name, file.length());
                    }
                } catch (e: Exception) {
                    eLog.ERROR("eUtilsFile", "[OnStateFileTransferLimitsCheck] file failed/${e.localizedMessage}");
                }
            }
        }
        return fileInfo;
    }

    /**
     * Copies the content at the source URI into a file of the given name in the destination
     * folder, creating the folder and file as needed. An existing file of that name is
     * overwritten, since FileOutputStream truncates it. Returns false on any failure, including a
     * provider that yields no descriptor.
     */
    @SuppressLint("Recycle")
    fun CopyFile(
        _contentResolver: ContentResolver,
        _sourceUri: Uri,
        _destinationFolder: File,
        _name: String,
        listener: eTransferProgressListener? = null
    ): Boolean {
        val destinationFile = File(_destinationFolder, _name);
        try {
            if (_destinationFolder.exists() || _destinationFolder.mkdirs()) {
                if (destinationFile.exists() || destinationFile.createNewFile()) {
                    val hf =
                        _contentResolver.openFileDescriptor(_sourceUri, "r");
                    if (hf != null) {
                        // use closes the descriptor after Copy has already closed the streams
                        // built on it.
                        hf.use {
                            return Copy(
                                FileInputStream(hf.fileDescriptor),
                                FileOutputStream(destinationFile),
                                listener
                            );
                        }
                    }
                    return false;
                } else {
                    eLog.DEBUG("eUtilsFile", "[CopyFile] can't create destination file");
                    return false;
                }
            } else {
                eLog.DEBUG("eUtilsFile", "[CopyFile] can't create destination file");
                return false;
            }

        } catch (e: Exception) {
            eLog.DEBUG("eUtilsFile", "[CopyFile] ${e.localizedMessage}");
            return false;
        }
    }

    /**
     * Copies one file to another. A missing source or unwritable target throws in the stream
     * constructors, and the method returns false.
     */
    fun CopyFile(
        _from: File,
        _to: File,
        listener: eTransferProgressListener?
    ): Boolean {
        try {
            return Copy(FileInputStream(_from), FileOutputStream(_to), listener);
        } catch (e: Exception) {
            eLog.ERROR("eUtilsFile", "[CopyFile] can't copy file ${_from.path} => ${_to.path}")
            return false;
        }
    }

    /**
     * Same copy for raw descriptors, but a failed copy is reported by throwing IOException instead
     * of returning false.
     */
    @Throws(IOException::class)
    fun CopyFile(
        _from: FileDescriptor,
        _to: FileDescriptor,
        listener: eTransferProgressListener?
    ) {
        if (!Copy(FileInputStream(_from), FileOutputStream(_to), listener)) {
            throw IOException("Copy failed");
        }
    }

    /**
     * Copies the whole input into the output through file channels and closes both streams on
     * success as well as on failure. The total is the source size when the copy starts, and the
     * listener gets the running total after each transferTo call. An empty source skips the loop,
     * never calls the listener and still returns true.
     */
    fun Copy(_from: FileInputStream, _to: FileOutputStream, listener: eTransferProgressListener?): Boolean {
        try {
            val inChannel = _from.channel;
            val outChannel = _to.channel;

            var bytes = inChannel.size()
            var transferred: Long = 0
            while (transferred < bytes) {
                // transferTo is given the full size as its count but copies at most what remains
                // after the position. For example, if a 10 000-byte file is moved as 4 000 and
                // then 6 000 bytes, the listener sees 4 000/10 000 and then 10 000/10 000.
                transferred += inChannel.transferTo(transferred, inChannel.size(), outChannel)
                listener?.OnChanged(transferred, bytes);
            }

            inChannel.close()
            return true;

        } catch (e: Exception) {
            eLog.ERROR("eUtilsFile", "[Copy] filed with error - ${e.localizedMessage}");
            return false;
        } finally {
            CloseQuietly(_from);
            CloseQuietly(_to);
        }
    }

    /**
     * Renames the file. If the rename fails or throws, as it can across filesystems, it copies the
     * file instead and then deletes the source. Returns true once either step succeeds, even if
     * the source delete then fails; returns false at once if the source does not exist.
     */
    fun FileMove(_from: File, _to: File): Boolean {
        if (_from.exists().not()) return false;

        var result = false;
        try {
            result = _from.renameTo(_to);
        } catch (e: Exception) {
            eLog.ERROR("eUtilsFile", "[FileMove] failed can't move ${_from.absolutePath} => ${_to.absolutePath}");
        }

        if (result.not()) {
            if (CopyFile(_from, _to, null)) {
                _from.delete();
                result = true;
            }
        }

        return result;
    }

    /**
     * Deletes the file at the path if it exists; a failed delete is not reported to the caller.
     */
    fun Delete(_filePath: String) {
        val file = File(_filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (e: Exception) {
            eLog.ERROR("eUtilsFile", "[Delete] can't delete file");
        }
    }

    /**
     * Deletes children before their directory, since File.delete removes only empty directories. A
     * null listing skips the children, and the directory delete then fails without any report.
     */
    fun RecursiveDelete(_file: File) {
        if (_file.isDirectory) {
            _file.listFiles()?.forEach {
                RecursiveDelete(it);
            }
        }
        _file.delete();
    }

    /**
     * Moves each regular file of the source folder into the destination folder by renaming it
     * under the same name. Subfolders are left in place, and nothing happens unless both folders
     * already exist.
     */
    fun CopyFolder(_srcFolder: File, _dstFolder: File) {
        if (_srcFolder.exists() && _dstFolder.exists()) {
            eLog.DEBUG("eUtilsFile", "[CopyFolder]");
            _srcFolder.listFiles()?.also {
                if (it.isNotEmpty()) {
                    eLog.DEBUG("eUtilsFile", "[CopyFolder] file exist");
                    it.forEach { nextFile ->
                        if (nextFile.isFile) {
                            eLog.DEBUG("eUtilsFile", "[CopyFolder] copy file - ${nextFile.name}");
                            nextFile.renameTo(File(_dstFolder, "${nextFile.name}"))
                        }
                    };
                }
            }
        }
    }

    /**
     * Picks the largest power of 1024 not above the size and prints the scaled value with that
     * unit. E.g. 1536 gives log10(1536)/log10(1024) ≈ 1.06, so power 1, and 1536/1024 = 1.5 prints
     * as 1.5 kB; 1023 gives power 0 and prints 1,023 B. Zero and negative sizes print 0 B.
     */
    fun FormatSize(sizeBytes: Long): String {
        if (sizeBytes <= 0) {
            return "0 B"
        }

        val digitGroups = (Math.log10(sizeBytes.toDouble()) / Math.log10(1024.0)).toInt()
        return fileSizeFormatter.format(sizeBytes / Math.pow(1024.0, digitGroups.toDouble())) + " " + SIZE_UNITS[digitGroups]
    }

    /**
     * Uses the display name from FileDisplayInfoByUri, so it returns null when that lookup fails
     * or yields no name.
     */
    fun FileExtension(_uri: Uri): String? {
        val fileInfo = FileDisplayInfoByUri(_uri);
        if (fileInfo != null) {
            fileInfo.fileName?.also {
                return FileExtension(it);
            }
        }
        return null;
    }

    /**
     * Returns the text after the last dot in lower case. E.g. Photo.Final.JPG gives jpg, and name.
     * gives an empty string; a name with no dot gives null.
     */
    fun FileExtension(_fileName: String): String?{
        if (_fileName.contains('.')) {
            return _fileName.substring(_fileName.lastIndexOf('.') + 1).lowercase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Gets a MIME type from the content resolver for content URIs, or from the URL's extension for
     * file URIs. It then asks eMediaFileType whether that type is a supported image. Other
     * schemes, unresolvable MIME types and UNKNOWN file types give false.
     */
    fun IsImage(_fileUri: Uri): Boolean {
        val mimeType: String? =
            when (_fileUri.scheme) {
                URI_SCHEME_CONTENT ->
                    eApplication.Instance().contentResolver.getType(_fileUri)
                URI_SCHEME_FILE ->
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(_fileUri.toString()).lowercase(Locale.ROOT))
                else ->
                    null
            }

        mimeType?.also {
            val fileType = eMediaFileType.GetFileTypeForMimeType(it);
            if (fileType != eMediaFileType.UNKNOWN) {
                return fileType.IsSupportedImageFileType();
            }
        }
        return false;
    }

    /**
     * Reads the first three bytes of the content and compares them as text with
     * FILE_EXTENSION_GIF, ignoring case. A short read, an open failure or any other exception
     * gives false, and the stream is closed in every case.
     */
    fun IsGif(_fileUri: Uri): Boolean {
        var result: Boolean = false
        var inStream: InputStream? = null
        try {
            inStream = eApplication.Instance().contentResolver.openInputStream(_fileUri)

            val buffer = ByteArray(3)
            if ((inStream != null) && (inStream.read(buffer, 0, 3) == 3)) {
                if (String(buffer).equals(FILE_EXTENSION_GIF, ignoreCase = true)) {
                    result = true
                }
            }
        } catch (e: Exception) {
            eLog.ERROR("eUtilsFile", "[IsGif] error/${e.localizedMessage}")
        } finally {
            if (inStream != null) {
                try {
                    inStream.close()
                } catch (e: Exception) {
                    eLog.ERROR("eUtilsFile", "[IsGif] file close error/${e.localizedMessage}")
                }
            }
        }
        return result
    }

    /**
     * Opens an existing file in another app through ACTION_VIEW, using a FileProvider URI with
     * read permission granted. It shows a localized alarm with the file name when no activity
     * matches. A missing file returns without any message.
     */
    fun OpenInExternalApp(_fileFolder: String, _fileName: String) {
        eLog.DEBUG("eUtilsFile", "[OpenInExternalApp]");
        val imageFile = File(_fileFolder, _fileName)
        if (imageFile.exists().not()) return;

        val intent = Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application rather than
        // from an activity.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        val uri = FileProvider.getUriForFile(eApplication.ApplicationContext(), "com.app.stealthtalk$FILE_PROVIDER_NAME", imageFile)

        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(imageFile.extension.lowercase(Locale.ROOT)));

        // From API 23, MATCH_ALL turns off the platform's filtering of the results, so the check
        // is not limited to default handlers.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager.MATCH_ALL;
        } else {
            PackageManager.MATCH_DEFAULT_ONLY; }

        val list = eApplication.ApplicationContext().packageManager?.queryIntentActivities(intent, flag);
        if (list.isNullOrEmpty()) {
            val errorMessage = String.format(eLocalizationControl.Get("file_transfer_error_file_open_no_app_to_open"), _fileName);
            eCore.ShowAlarm(errorMessage);
        } else {
            eApplication.Instance().startActivity(intent);
        }
    }

    /**
     * Offers the file to other apps through a chooser, as the stream extra of an ACTION_SEND
     * intent. With _useMime the type comes from the file extension and stays null when no MIME
     * type is known; otherwise any type is declared.
     */
    fun ShareFile(_file: File, _useMime: Boolean = true) {
        val intent = Intent(Intent.ACTION_SEND);
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK

        val fileURI = FileProvider.getUriForFile(eApplication.ApplicationContext(), "com.app.stealthtalk$FILE_PROVIDER_NAME", _file);
        intent.putExtra(Intent.EXTRA_STREAM, fileURI);
        if (_useMime) {
            intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(_file.extension.lowercase(Locale.ROOT));
        } else {
            intent.type = "*/*";
        }

        val chooser = Intent.createChooser(intent, null);
        // The chooser is a separate intent, so it needs its own NEW_TASK flag to start from the
        // application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        eApplication.Instance().startActivity(chooser);
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private fun IsExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private fun IsDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private fun IsMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photo.
     */
    private fun IsGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    private fun IsGoogleDriveDocument(uri: Uri): Boolean {
        return "com.google.android.apps.docs.storage" == uri.authority;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun GetDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        var path: String? = null;
        val column = "_data";
        val projection = arrayOf(column, "_display_name")

        val resolver = context.contentResolver;
        try {
            cursor = resolver.query(uri!!, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // For this gallery authority the display name column is read instead of _data. A
                // missing column gives -1 and leaves the path null. Query exceptions are not
                // caught here; they reach the caller after the cursor is closed.
                val columnIndex = if(uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    cursor.getColumnIndex("_display_name");
                }
                else {
                    cursor.getColumnIndex(column);
                }
                if(columnIndex != -1) {
                    path = cursor.getString(columnIndex);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }


    // Copies the Drive document into the external cache dir and returns the copy's path.
    private fun GetGoogleDriveFile(uri: Uri?) : String? {
        if (uri == null)
            return null;

        // The display name becomes the file name of the cache copy, so an earlier copy with the
        // same name in the cache is overwritten.
        var returnCursor = eApplication.Instance().contentResolver.query(uri, null, null, null, null);
        var name: String? = null;
        if (null != returnCursor && returnCursor.moveToFirst()) {
            name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        returnCursor?.close()

        var path: String? = null;
        var fd: ParcelFileDescriptor? = null;
        var fis: FileInputStream? = null;
        var fos: FileOutputStream? = null;
        try {
            fd = eApplication.Instance().contentResolver.openFileDescriptor(uri, "r") ?: return null;
            val file = File( eApplication.Instance().externalCacheDir, name);
            fis = FileInputStream(fd.fileDescriptor);
            fos = FileOutputStream(file);
            var read: Int = 0
            val buffer = ByteArray(4096);

            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((fis.read(buffer).also { read = it }) != -1) {
                fos.write(buffer, 0, read);
            }
            // The streams are closed before the path is recorded and again in finally, where the
            // second close has no further effect. Any exception returns null after finally has
            // closed the streams and the descriptor.
            CloseQuietly(fis);
            CloseQuietly(fos);
            path = file.absolutePath;
        } catch (e: Exception) {
            eLog.DEBUG("eFileImage", e.localizedMessage);
            return null;
        } finally {
            CloseQuietly(fis);
            CloseQuietly(fos);
            CloseQuietly(fd);
        }
        return path;
    }

    /**
     * Swallows only IOException from close; any other exception still propagates to the caller.
     */
    private fun CloseQuietly(closeable: Closeable?) {
        try {
            closeable?.close();
        } catch (e: IOException) {
            eLog.DEBUG("eFileImage", e.localizedMessage);
        }
    }
}
