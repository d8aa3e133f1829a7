package com.im.stealthtalk.ui.utils

import java.io.File

/**
 * Utilities for file paths
 */
object eUtilsFilePath {

    /**
     * Return file path for an extracted message file.
     */
    fun FileTransferExtracted(index: Int, _fileName: String): String {
        // Index 3 and "a.txt" give "<external>/cache/extracted/3/a.txt". Each index gets its own
        // folder, so equal names under different indexes do not collide.
        return String.format("%s%s%s%s%s%s%s",
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL, File.separator,
                "cache/extracted", File.separator, index, File.separator, _fileName)
    }

    /**
     * Return file path for an extracting message file.
     */
    fun FileTransferExtracting(_fileName: String): String {
        // There is no index level here, so files with the same name map to the same path.
        return String.format("%s%s%s%s%s", eUtilsEnvironment.PATH_STORAGE_EXTERNAL, File.separator,
                "cache/extracting", File.separator, _fileName)
    }
}
