/*
 * Catalogue of media file kinds, each tying an uppercase extension, a numeric category, a MIME
 * type and an MTP format code, or -1 when none is given. The static block indexes every constant
 * into lookup maps by extension, MIME type and format code, and the static helpers use these maps
 * to classify paths and MIME strings; the instance predicates classify by category range. Later
 * constants overwrite earlier ones under the same key, so a lookup returns the last constant
 * declared for a shared extension or MIME type.
 */
package com.im.stealthtalk.ui.utils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum eMediaFileType
{
    UNKNOWN("", -1, ""),

    // Last argument, where given, is the MTP object format code
    AUDIO_ALL("AUDIO", 0, "audio/*"),
    MP3("MP3", 1, "audio/mpeg", 12297),
    MPGA("MPGA", 1, "audio/mpeg", 12297),
    M4A("M4A", 2, "audio/mp4", 12299),
    WAV("WAV", 3, "audio/x-wav", 12296),
    AMR("AMR", 4, "audio/amr"),
    AWB("AWB", 5, "audio/amr-wb"),
    OGG("OGG", 7, "audio/ogg", 47362),
    APP_OGG("OGG", 7, "application/ogg", 47362),
    OGA("OGA", 7, "application/ogg", 47362),
    AAC("AAC", 8, "audio/aac", 47363),
    AAC_ADTS("AAC", 8, "audio/aac-adts", 47363),
    MKA("MKA", 9, "audio/x-matroska"),
    MID("MID", 11, "audio/midi"),
    MIDI("MIDI", 11, "audio/midi"),
    XMF("XMF", 11, "audio/midi"),
    RTTTL("RTTTL", 11, "audio/midi"),
    SMF("SMF", 12, "audio/sp-midi"),
    IMY("IMY", 13, "audio/imelody"),
    RTX("RTX", 11, "audio/midi"),
    OTA("OTA", 11, "audio/midi"),
    MXMF("MXMF", 11, "audio/midi"),

    VIDEO_ALL("VIDEO_ALL", 20, "video/*"),
    MPEG("MPEG", 21, "video/mpeg", 12299),
    MPG("MPG", 21, "video/mpeg", 12299),
    MP4("MP4", 21, "video/mp4", 12299),
    M4V("M4V", 22, "video/mp4", 12299),
    V_3GP("3GP", 23, "video/3gpp", 47492),
    V_3GPP("3GPP", 23, "video/3gpp", 47492),
    V_3G2("3G2", 24, "video/3gpp2", 47492),
    V_3GPP2("3GPP2", 24, "video/3gpp2", 47492),
    MKV("MKV", 27, "video/x-matroska"),
    WEBM("WEBM", 30, "video/webm"),
    TS("TS", 28, "video/mp2ts"),
    AVI("AVI", 29, "video/avi"),

    IMAGE_ALL("IMAGE", 30, "image/*"),
    JPG("JPG", 31, "image/jpeg", 14337),
    JPEG("JPEG", 31, "image/jpeg", 14337),
    GIF("GIF", 36, "image/gif", 14343),
    PNG("PNG", 32, "image/png", 14347),
    BMP("BMP", 33, "image/x-ms-bmp", 14340),
    WBMP("WBMP", 34, "image/vnd.wap.wbmp"),
    WEBP("WEBP", 35, "image/webp"),

    M3U("M3U", 41, "audio/x-mpegurl", 47633),
    APP_M3U("M3U", 41, "application/x-mpegurl", 47633),
    PLS("PLS", 42, "audio/x-scpls", 47636),
    WPL("WPL", 43, "application/vnd.ms-wpl", 47632),
    VND_APPLE_MPEGURL("M3U8", 44, "application/vnd.apple.mpegurl"),
    MPEGURL("M3U8", 44, "audio/mpegurl"),
    M3U8_X("M3U8", 44, "audio/x-mpegurl"),

    FL("FL", 51, "application/x-android-drm-fl"),

    TEXT_ALL("TXT", 100, "text/*"),
    TXT("TXT", 101, "text/plain", 12292),
    HTM("HTM", 102, "text/html", 12293),
    HTML("HTML", 102, "text/html", 12293),
    PDF("PDF", 103, "application/pdf"),
    DOC("DOC", 104, "application/msword", 47747),
    XLS("XLS", 105, "application/vnd.ms-excel", 47749),
    PPT("PPT", 106, "application/mspowerpoint", 47750),

    FLAC("FLAC", 10, "audio/flac", 47366),

    ZIP("ZIP", 107, "application/zip"),
    MPG_MP2P("MPG", 200, "video/mp2p"),
    MPEG_MP2P("MPEG", 200, "video/mp2p");

    public static class eConstants
    {
    }

    /**
     * Enum constants are constructed before other static fields, so the constructors cannot fill
     * these maps; the static block below does it afterwards from values().
     */
    private static final Map<String, eMediaFileType> fileTypeMap = new HashMap<>(values().length);
    private static final Map<String, eMediaFileType> mimeTypeMap = new HashMap<>(values().length);
    private static final Map<String, Integer> fileTypeToFormatMap = new HashMap<>(values().length);
    private static final Map<String, Integer> mimeTypeToFormatMap = new HashMap<>(values().length);
    private static final SparseArray<String> formatToMimeTypeMap = new SparseArray<>(values().length);

    static
    {
        for (eMediaFileType type : values())
        {
            // Duplicate keys overwrite: extension "MPG" ends up as MPG_MP2P, "OGG" as APP_OGG, and
            // MIME "audio/mpeg" as MPGA.
            fileTypeMap.put(type.extension, type);
            mimeTypeMap.put(type.mimeType, type);
            // Constants without a code store -1 here, so "MPG" maps to -1 once MPG_MP2P replaces
            // MPG's 12299.
            fileTypeToFormatMap.put(type.extension, type.mtpFormatCode);
            mimeTypeToFormatMap.put(type.mimeType, type.mtpFormatCode);
            // Key -1 also receives a MIME type, that of the last code-less constant, "video/mp2p".
            formatToMimeTypeMap.put(type.mtpFormatCode, type.mimeType);
        }
    }

    /*Private members*/
    private final String extension;
    private final String mimeType;
    private final int fileType;
    private final int mtpFormatCode;

    public static eMediaFileType GetFileTypeForMimeType(String mimeType)
    {
        // Null, empty and unlisted MIME types all yield UNKNOWN, never null.
        if(mimeType == null || mimeType.isEmpty()) return eMediaFileType.UNKNOWN;

        eMediaFileType type = mimeTypeMap.get(mimeType);
        if(type == null) return eMediaFileType.UNKNOWN;

        return type;
    }

    public static String GetMimeTypeForFile(String path)
    {
        eMediaFileType type = GetFileType(path);
        // GetFileType returns null for an unlisted extension and UNKNOWN, whose MIME type is
        // empty, when there is no dot, so both cases give an empty string.
        return (type == null ? "" : type.GetMimeType());
    }

    public static int GetFormatCode(String path, String mimeType)
    {
        if(mimeType != null)
        {
            Integer code = mimeTypeToFormatMap.get(mimeType);
            // -1 marks a constant with no code, so such a MIME type falls through to the extension
            // check.
            if(code != null && code != -1) return code;
        }

        int idx = path.lastIndexOf('.');
        // idx > 0 skips names that only start with a dot. Example: "clip.mpg" with a null MIME
        // type finds -1 for "MPG" and ends at 12288.
        if(idx > 0)
        {
            String ext = path.substring(idx + 1).toUpperCase(Locale.ROOT);

            Integer code = fileTypeToFormatMap.get(ext);

            if(code != null && code != -1) return code;
        }

        // MTP "undefined" object format
        return 12288;
    }

    public static eMediaFileType GetFileType(String path)
    {
        int idx = path.lastIndexOf('.');
        // Only a missing dot gives UNKNOWN; an unlisted extension, or a dot inside a directory
        // name as in "/a.b/file", returns null.
        if(idx < 0) return UNKNOWN;

        return fileTypeMap.get(path.substring(idx + 1).toUpperCase(Locale.ROOT));
    }

    public static String GetFileTitle(String path)
    {
        int start = path.lastIndexOf('/');
        // The directory part is removed only when something follows the last slash, so "dir/"
        // comes back unchanged.
        if(start >= 0 && (start + 1) < path.length())
        {
            start = start + 1;
            path = path.substring(start);
        }
        int end = path.lastIndexOf('.');
        // end > 0 keeps dot-files whole: "/music/song.mp3" gives "song", while ".nomedia" stays
        // ".nomedia".
        if(end > 0 )
        {
            path = path.substring(0, end);
        }


        return path;
    }

    eMediaFileType(String extension, int fileType, String mimeType)
    {
        this.fileType = fileType;
        this.mimeType = mimeType;
        this.extension = extension;

        // -1 means no MTP format code; GetFormatCode skips it.
        mtpFormatCode = -1;
    }

    eMediaFileType(String extension, int fileType, String mimeType, int mtpFormatCode)
    {
        this.fileType = fileType;
        this.mimeType = mimeType;
        this.extension = extension;

        this.mtpFormatCode = mtpFormatCode;
    }

    public static String GetMimeTypeForFormatCode(int formatCode)
    {
        // SparseArray.get returns null for a code that no constant declares.
        return formatToMimeTypeMap.get(formatCode);
    }

    public boolean IsTextType()
    {
        // Matches TEXT_ALL, TXT, HTM and HTML; PDF at 103 is outside.
        return fileType >= 100 && fileType <= 102;
    }

    public boolean IsAudioFileType()
    {
        // Together these cover 1..13, including FLAC (10) but not AUDIO_ALL (0).
        return (fileType >= 1 && fileType <= 10)
                ||
               (fileType >= 11 && fileType <= 13);
    }

    public boolean IsVideoFileType()
    {
        return (fileType >= 20 && fileType <= 30)
                ||
               (fileType >= 200 && fileType <= 200);
    }

    public boolean IsImageFileType()
    {
        // WEBM shares category 30 with IMAGE_ALL, so it is excluded by identity to keep it a video
        // type only.
        return fileType >= 30 && fileType <= 36 && this != WEBM;
    }

    public boolean IsSupportedImageFileType()
    {
        // Narrower than IsImageFileType: GIF (36) and IMAGE_ALL (30) fall outside 31..35.
        return fileType >= 31 && fileType <= 35;
    }

    public boolean IsPlayListFileType()
    {
        return fileType >= 41 && fileType <= 44;
    }

    public boolean IsDrmFileType()
    {
        return fileType >= 51 && fileType <= 51;
    }

    public boolean IsMimeTypeMedia()
    {
        // Text, PDF, ZIP and DRM kinds are not counted as media here.
        return IsAudioFileType() || IsVideoFileType() || IsImageFileType() || IsPlayListFileType();
    }

    public boolean IsPdf()
    {
        return fileType == 103;
    }

    public int GetFileType()
    {
        return fileType;
    }

    public int GetMtpFormatCode()
    {
        return mtpFormatCode;
    }

    public String GetMimeType()
    {
        return mimeType;
    }

    public String GetExtension()
    {
        return extension;
    }

    @Override
    public String toString()
    {
        // Returns the extension, so UNKNOWN prints as empty and APP_OGG as "OGG".
        return extension;
    }
}
