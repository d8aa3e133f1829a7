/*
 * Provides zip helpers on top of java.util.zip: reading an entry comment, unpacking an archive
 * into a directory, and packing a folder's top-level files into one archive. Extract streams
 * entries through a ZipInputStream and aborts on any entry whose resolved path leaves the target
 * directory. Archive copies each regular file into the zip and then deletes the source file. Both
 * log failures and return false instead of throwing.
 */
package com.im.stealthtalk.ui.utils

import com.im.stealthtalk.api.types.eLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object eUtilsZIP {
    fun ExtractComment(_file: File): String? {
        // Entry comments are kept only in the central directory, which ZipFile reads and a
        // stream reader never reaches.
        val zipFile = ZipFile(_file)
        val entries = zipFile.entries()
        var ze: ZipEntry?
        var comment: String? = null
        // Each entry overwrites comment, so the last entry's comment is returned, or null for an
        // empty archive.
        while (entries.hasMoreElements()) {
            ze = entries.nextElement()
            eLog.DEBUG("eUtilsZIP", "[ExtractComment] ${ze?.comment}")
            comment = ze?.comment
        }
        zipFile.close()
        return comment
    }

    fun Extract(_pathFrom: String, _pathTo: String): Boolean {
        val buffer = ByteArray(1024 * 50)
        try {
            val fis = FileInputStream(_pathFrom)
            val zis = ZipInputStream(fis)
            // basePrefix ends in a separator so that a sibling like /data/out2 does not pass the
            // startsWith check for /data/out.
            val basePath = File(_pathTo + "/").canonicalPath
            val basePrefix =
                if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            var ze: ZipEntry?
            while (zis.nextEntry.also { ze = it } != null) {
                val fileName = _pathTo + "/" + ze!!.name
                // canonicalPath resolves "..", so an entry named ../x falls outside basePrefix and
                // aborts the whole extraction; files written before it remain.
                if (!File(fileName).canonicalPath.startsWith(basePrefix)) {
                    zis.close()
                    throw IOException("Entry is outside of the target dir: ${ze!!.name}")
                }
                // A directory entry ("dir/") is only created; it has no content to copy.
                if (ze!!.isDirectory) {
                    File(fileName).mkdirs()
                    continue
                }
                // Creates parent directories, since a file entry may come before, or without, an
                // entry for its directory.
                DirChecker(fileName)
                val fout = FileOutputStream(fileName)
                var count: Int
                // read returns -1 at the end of the current entry, which ends this copy.
                while (zis.read(buffer).also { count = it } > 0)
                    fout.write(buffer, 0, count)
                zis.closeEntry()
                fout.close()
            }
            zis.close()
        } catch (ex: Exception) {
            // Any exception, including the escape check above, is logged and reported as false.
            eLog.DEBUG("eUtilsZIP", ex.localizedMessage)
            return false
        }
        return true
    }

    fun Archive(_srcFilePath: String, _dstFilePath: String): Boolean {
        var result = false
        val buffer = ByteArray(1024 * 50)
        try {
            val dest = FileOutputStream(File(_dstFilePath))
            val zout = ZipOutputStream(BufferedOutputStream(dest))
            val folder: File = File(_srcFilePath)
            val files = folder.listFiles()

            // Only regular files directly inside the folder are zipped; a null listFiles leaves
            // result false.
            files?.forEach { nextFile ->
                if (nextFile.isDirectory) return@forEach

                val fis = FileInputStream(nextFile)
                val ze = ZipEntry(nextFile.name)
                zout.putNextEntry(ze)
                while (true) {
                    val count = fis.read(buffer, 0, buffer.size)
                    if (count == -1) break
                    zout.write(buffer, 0, count)
                }
                zout.closeEntry()

                fis.close()
                // Each source is deleted right after its entry is written, so files already
                // archived are gone even if a later one fails.
                FileDelete(nextFile.path)

                // This becomes true once any file has been added, so an empty folder returns
                // false.
                result = true
            }
            zout.close()
        } catch (e: IOException) {
            eLog.DEBUG("eUtilsZIP", e.localizedMessage)
            return false
        }
        return result
    }

    /**
     * For a path that is not an existing directory, only its parent chain is created.
     */
    private fun DirChecker(path: String) {
        val f = File(path)
        if (f.isDirectory) {
            f.mkdirs()
        } else {
            f.parentFile?.mkdirs()
        }
    }

    private fun FileDelete(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }
}
