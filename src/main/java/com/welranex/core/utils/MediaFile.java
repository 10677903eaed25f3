/*
 * Finds a media type for a file name, path or URL from its extension. getFileTypeName cuts off any
 * query and fragment and takes the text after the last dot in the last path segment. getFileType
 * upper-cases that text and looks it up in a map of type numbers and MIME types, which the static
 * block fills when the class loads. The video and image checks compare the type number against
 * fixed ranges. The path overloads return false when the extension is not in the map.
 */
package com.welranex.core.utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 根据文件扩展名判断媒体类型。类型编号与 Android 的 MediaFile 一致：视频 21-30，图片 31-37（32 为 GIF），
 * 文档 100-107（102 为 PDF）。
 */
public class MediaFile {

    // video
    public static final int FILE_TYPE_MP4 = 21;
    public static final int FILE_TYPE_M4V = 22;
    public static final int FILE_TYPE_3GPP = 23;
    public static final int FILE_TYPE_3GPP2 = 24;
    public static final int FILE_TYPE_WMV = 25;
    public static final int FILE_TYPE_ASF = 26;
    public static final int FILE_TYPE_MKV = 27;
    public static final int FILE_TYPE_MP2TS = 28;
    public static final int FILE_TYPE_AVI = 29;
    public static final int FILE_TYPE_WEBM = 30;
    /**
     * The range check needs the video numbers 21 to 30 to be contiguous, so a new video type must
     * fall inside these bounds or the bounds must move.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_WEBM;

    // image
    public static final int FILE_TYPE_JPEG = 31;
    public static final int FILE_TYPE_GIF = 32;
    public static final int FILE_TYPE_PNG = 33;
    public static final int FILE_TYPE_BMP = 34;
    public static final int FILE_TYPE_WBMP = 35;
    public static final int FILE_TYPE_WEBP = 36;
    public static final int FILE_TYPE_HEIF = 37;
    /**
     * Images span 31 to 37, so GIF (32) also counts as an image in isImageFileType.
     */
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_HEIF;

    // documents
    public static final int FILE_TYPE_TEXT = 100;
    public static final int FILE_TYPE_HTML = 101;
    public static final int FILE_TYPE_PDF = 102;
    public static final int FILE_TYPE_XML = 103;
    public static final int FILE_TYPE_MS_WORD = 104;
    public static final int FILE_TYPE_MS_EXCEL = 105;
    public static final int FILE_TYPE_MS_POWERPOINT = 106;
    public static final int FILE_TYPE_ZIP = 107;

    /**
     * Pairs a type number with the MIME type to send for it, and several extensions may share one
     * type number.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are upper-case extensions without the dot, e.g. "JPG" and "JPEG" for the same JPEG
     * entry.
     */
    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<>();

    /**
     * A second call with the same extension replaces the earlier entry.
     */
    private static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        addFileType("MP4", FILE_TYPE_MP4, "video/mp4");
        addFileType("M4V", FILE_TYPE_M4V, "video/mp4");
        // MOV reuses the MP4 type number, so it passes isVideoFileType, but it keeps its own MIME
        // type, "video/quicktime".
        addFileType("MOV", FILE_TYPE_MP4, "video/quicktime");
        addFileType("3GP", FILE_TYPE_3GPP, "video/3gpp");
        addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp");
        addFileType("3G2", FILE_TYPE_3GPP2, "video/3gpp2");
        addFileType("3GPP2", FILE_TYPE_3GPP2, "video/3gpp2");
        addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
        addFileType("ASF", FILE_TYPE_ASF, "video/x-ms-asf");
        addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");
        addFileType("TS", FILE_TYPE_MP2TS, "video/mp2ts");
        addFileType("AVI", FILE_TYPE_AVI, "video/avi");
        addFileType("WEBM", FILE_TYPE_WEBM, "video/webm");

        addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg");
        addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg");
        addFileType("GIF", FILE_TYPE_GIF, "image/gif");
        addFileType("PNG", FILE_TYPE_PNG, "image/png");
        addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp");
        addFileType("WBMP", FILE_TYPE_WBMP, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_WEBP, "image/webp");
        // HEIC and HEIF share type 37 and "image/heif".
        addFileType("HEIC", FILE_TYPE_HEIF, "image/heif");
        addFileType("HEIF", FILE_TYPE_HEIF, "image/heif");

        // Document numbers from 100 up lie outside both ranges, so these files are neither video
        // nor image.
        addFileType("TXT", FILE_TYPE_TEXT, "text/plain");
        addFileType("HTM", FILE_TYPE_HTML, "text/html");
        addFileType("HTML", FILE_TYPE_HTML, "text/html");
        addFileType("PDF", FILE_TYPE_PDF, "application/pdf");
        addFileType("XML", FILE_TYPE_XML, "application/xml");
        addFileType("DOC", FILE_TYPE_MS_WORD, "application/msword");
        addFileType("DOCX", FILE_TYPE_MS_WORD, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addFileType("XLS", FILE_TYPE_MS_EXCEL, "application/vnd.ms-excel");
        addFileType("XLSX", FILE_TYPE_MS_EXCEL, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addFileType("PPT", FILE_TYPE_MS_POWERPOINT, "application/vnd.ms-powerpoint");
        addFileType("PPTX", FILE_TYPE_MS_POWERPOINT, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        addFileType("ZIP", FILE_TYPE_ZIP, "application/zip");
    }

    /**
     * Both bounds are inclusive, so 21 and 30 both count as video.
     */
    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
    }

    /**
     * Returns false both for an unknown extension and for a known type that is not a video.
     */
    public static boolean isVideoFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && isVideoFileType(type.fileType);
    }

    public static boolean isImageFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && isImageFileType(type.fileType);
    }

    public static boolean isGifFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == FILE_TYPE_GIF;
    }

    /**
     * The type of a file name, path or URL by its extension, or null for an unknown extension.
     */
    public static MediaFileType getFileType(String path) {
        String extension = getFileTypeName(path);
        // With no extension there is nothing to look up, so the method returns null at once.
        if (extension.length() == 0) {
            return null;
        }
        // Locale.ROOT keeps the upper-casing independent of the device language: under Turkish
        // rules "gif" would become "GİF" and miss the "GIF" key.
        return sFileTypeMap.get(extension.toUpperCase(Locale.ROOT));
    }

    /**
     * The extension of a file name, path or URL without the dot, e.g. "mp4" for
     * "https://host/a/b.mp4?t=1"; "" when there is none.
     */
    public static String getFileTypeName(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        // A '#' counts only when it comes before the query, e.g. "a.mp4#x?y" is cut at the '#'.
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String name = path.substring(0, end);
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
