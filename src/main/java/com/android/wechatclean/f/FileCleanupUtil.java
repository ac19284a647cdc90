/*
 * Keeps file-type and storage helpers for a cleanup tool. At class load it fills an
 * extension-to-MIME table and a MIME-to-extension table, first from a built-in list and then from
 * an optional properties file. It also describes files and folders as FileInfo records, formats
 * byte counts for display, expands wildcard delete paths, and measures folder sizes. Deletion
 * first tries java.io and then falls back to the Storage Access Framework. For that fallback, a
 * file is located under a storage root found through getExternalFilesDirs and cached, then walked
 * down as DocumentFile segments from a tree URI stored in default SharedPreferences under that
 * root path. MIME lookup uses the local table, except that 3gp/3gpp files go through MimeTypeMap
 * and a MediaStore query.
 */
package com.android.wechatclean.f;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.android.wechatclean.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FileCleanupUtil {
    private static final String logTag = "CleanupUtil";
    /**
     * Integer codes for kinds of trash; the codes run from 0 to 4 and are plain constants with no
     * behaviour attached here.
     */
    public static final int TRASH_TYPE_0 = 0;

    public static final int TRASH_TYPE_1 = 1;

    public static final int TRASH_TYPE_CHAT_MEDIA = 2;

    public static final int TRASH_TYPE_DOWNLOAD = 3;

    public static final int TRASH_TYPE_SAVED_MEDIA = 4;

    /**
     * The default is the same value as TRASH_TYPE_DOWNLOAD, 3, so comparing against either
     * constant gives the same result.
     */
    public static final int TRASH_TYPE_DEFAULT = TRASH_TYPE_DOWNLOAD;


    /**
     * String key paired with the TRASH_TYPE codes above.
     */
    public static final String EXTRA_TRASH_TYPE = "extra_wechat_trash_type";


    /**
     * Compared case-insensitively in getMimeTypeForFile, which maps it to MIMETYPE_DRM_CONTENT
     * before MimeTypeMap is consulted.
     */
    public static final String DCF_EXTENSION = "dcf";
    /**
     * Read once when the class loads, so it keeps the value from that moment.
     */
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    public static String secondaryStoragePath = "/storage/sdcard1";
    /**
     * isNotSecurePath compares against this exact string, so only a path spelled exactly this way
     * is excluded from child counts.
     */
    private static String androidSecurePath = "/mnt/sdcard/.android_secure";
    /**
     * Filled on the first getRootPaths call and never cleared in this class, so storage volumes
     * mounted later are not picked up until the process restarts.
     */
    private static List<String> rootPathCache = new ArrayList<String>();
    /**
     * expandPaths only substitutes directory entries whose name is longer than this, so a
     * 22-character name is skipped and a 23-character one is kept.
     */
    private static final int MIN_NAME_LENGTH = 22;
    /**
     * Extension to type; a later registration of the same extension replaces an earlier one.
     */
    private static final Map<String, String> extToMime = new HashMap<String, String>();
    /**
     * Type to extension; only the first extension registered for a type is kept, for example "doc"
     * for application/msword.
     */
    private static final Map<String, String> mimeToExt = new HashMap<String, String>();
    private static DateFormat dateFormat, timeFormat;
    private static String emulatedStoragePath;

    private static String externalStorageAbsolutePath;
    /**
     * Public, mutable set; each type in it is also registered as a value in the static table, so a
     * result of getMimeTypeByExtension such as "text/x-vcard" for "vcf" can be tested against it.
     */
    public static HashSet<String> documentMimeTypes = new HashSet<String>() {
        {
            add("text/plain");
            add("text/html");
            add("text/x-vcard");
            add("text/x-vcalendar");
            add("text/calendar");
            add("application/pdf");
            add("application/msword");
            add("application/vnd.ms-excel");
            add("application/vnd.ms-powerpoint");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            add("application/vnd.openxmlformats-officedocument.presentationml.template");
            add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        }
    };
    static {
        // 初始化MIME类型映射
        registerMimeType("application/andrew-inset", "ez");
        registerMimeType("application/dsptype", "tsp");
        // Order matters because registerMimeType overwrites extToMime: "spl" is registered again
        // later as application/x-futuresplash, and getMimeTypeByExtension("spl") returns that
        // later type.
        registerMimeType("application/futuresplash", "spl");
        registerMimeType("application/hta", "hta");
        registerMimeType("application/mac-binhex40", "hqx");
        registerMimeType("application/mac-compactpro", "cpt");
        registerMimeType("application/mathematica", "nb");
        registerMimeType("application/msaccess", "mdb");
        registerMimeType("application/oda", "oda");
        registerMimeType("application/ogg", "ogg");
        registerMimeType("application/pdf", "pdf");
        registerMimeType("application/pgp-keys", "key");
        registerMimeType("application/pgp-signature", "pgp");
        registerMimeType("application/pics-rules", "prf");
        registerMimeType("application/rar", "rar");
        registerMimeType("application/rdf+xml", "rdf");
        registerMimeType("application/rss+xml", "rss");
        registerMimeType("application/zip", "zip");
        registerMimeType("application/vnd.android.package-archive", "apk");
        registerMimeType("application/vnd.cinderella", "cdy");
        registerMimeType("application/vnd.ms-pki.stl", "stl");
        registerMimeType("application/vnd.oasis.opendocument.database", "odb");
        registerMimeType("application/vnd.oasis.opendocument.formula", "odf");
        registerMimeType("application/vnd.oasis.opendocument.graphics", "odg");
        registerMimeType("application/vnd.oasis.opendocument.graphics-template", "otg");
        registerMimeType("application/vnd.oasis.opendocument.image", "odi");
        registerMimeType("application/vnd.oasis.opendocument.spreadsheet", "ods");
        registerMimeType("application/vnd.oasis.opendocument.spreadsheet-template", "ots");
        registerMimeType("application/vnd.oasis.opendocument.text", "odt");
        registerMimeType("application/vnd.oasis.opendocument.text-master", "odm");
        registerMimeType("application/vnd.oasis.opendocument.text-template", "ott");
        registerMimeType("application/vnd.oasis.opendocument.text-web", "oth");
        registerMimeType("application/vnd.google-earth.kml+xml", "kml");
        registerMimeType("application/vnd.google-earth.kmz", "kmz");
        registerMimeType("application/msword", "doc");
        // Three extensions share one type, and mimeToExt keeps only "doc", the first one
        // registered.
        registerMimeType("application/msword", "dot");
        registerMimeType("application/msword", "docs");
        registerMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        registerMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        registerMimeType("application/vnd.ms-excel", "xls");
        registerMimeType("application/vnd.ms-excel", "xlt");
        registerMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        registerMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
        registerMimeType("application/vnd.ms-powerpoint", "ppt");
        registerMimeType("application/vnd.ms-powerpoint", "pot");
        registerMimeType("application/vnd.ms-powerpoint", "pps");
        registerMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        registerMimeType("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
        registerMimeType("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        registerMimeType("application/vnd.rim.cod", "cod");
        registerMimeType("application/vnd.smaf", "mmf");
        registerMimeType("application/vnd.stardivision.calc", "sdc");
        registerMimeType("application/vnd.stardivision.draw", "sda");
        registerMimeType("application/vnd.stardivision.impress", "sdd");
        registerMimeType("application/vnd.stardivision.impress", "sdp");
        registerMimeType("application/vnd.stardivision.math", "smf");
        registerMimeType("application/vnd.stardivision.writer", "sdw");
        registerMimeType("application/vnd.stardivision.writer", "vor");
        registerMimeType("application/vnd.stardivision.writer-global", "sgl");
        registerMimeType("application/vnd.sun.xml.calc", "sxc");
        registerMimeType("application/vnd.sun.xml.calc.template", "stc");
        registerMimeType("application/vnd.sun.xml.draw", "sxd");
        registerMimeType("application/vnd.sun.xml.draw.template", "std");
        registerMimeType("application/vnd.sun.xml.impress", "sxi");
        registerMimeType("application/vnd.sun.xml.impress.template", "sti");
        registerMimeType("application/vnd.sun.xml.math", "sxm");
        registerMimeType("application/vnd.sun.xml.writer", "sxw");
        registerMimeType("application/vnd.sun.xml.writer.global", "sxg");
        registerMimeType("application/vnd.sun.xml.writer.template", "stw");
        registerMimeType("application/vnd.visio", "vsd");
        registerMimeType("application/x-abiword", "abw");
        registerMimeType("application/x-apple-diskimage", "dmg");
        registerMimeType("application/x-bcpio", "bcpio");
        registerMimeType("application/x-bittorrent", "torrent");
        registerMimeType("application/x-cdf", "cdf");
        registerMimeType("application/x-cdlink", "vcd");
        registerMimeType("application/x-chess-pgn", "pgn");
        registerMimeType("application/x-cpio", "cpio");
        registerMimeType("application/x-debian-package", "deb");
        registerMimeType("application/x-debian-package", "udeb");
        registerMimeType("application/x-director", "dcr");
        registerMimeType("application/x-director", "dir");
        registerMimeType("application/x-director", "dxr");
        registerMimeType("application/x-dms", "dms");
        registerMimeType("application/x-doom", "wad");
        registerMimeType("application/x-dvi", "dvi");
        registerMimeType("application/x-font", "pfa");
        registerMimeType("application/x-font", "pfb");
        registerMimeType("application/x-font", "gsf");
        registerMimeType("application/x-font", "pcf");
        // This key contains a dot. getMimeType takes only the text after the last dot and
        // lowercases it, so "font.pcf.Z" looks up "z" and never reaches this entry.
        registerMimeType("application/x-font", "pcf.Z");
        registerMimeType("application/x-freemind", "mm");
        registerMimeType("application/x-futuresplash", "spl");
        registerMimeType("application/x-gnumeric", "gnumeric");
        registerMimeType("application/x-go-sgf", "sgf");
        registerMimeType("application/x-graphing-calculator", "gcf");
        registerMimeType("application/x-gtar", "gtar");
        registerMimeType("application/x-gtar", "tgz");
        registerMimeType("application/x-gtar", "taz");
        registerMimeType("application/x-hdf", "hdf");
        registerMimeType("application/x-ica", "ica");
        registerMimeType("application/x-internet-signup", "ins");
        registerMimeType("application/x-internet-signup", "isp");
        registerMimeType("application/x-iphone", "iii");
        registerMimeType("application/x-iso9660-image", "iso");
        registerMimeType("application/x-jmol", "jmz");
        registerMimeType("application/x-kchart", "chrt");
        registerMimeType("application/x-killustrator", "kil");
        registerMimeType("application/x-koan", "skp");
        registerMimeType("application/x-koan", "skd");
        registerMimeType("application/x-koan", "skt");
        registerMimeType("application/x-koan", "skm");
        registerMimeType("application/x-kpresenter", "kpr");
        registerMimeType("application/x-kpresenter", "kpt");
        registerMimeType("application/x-kspread", "ksp");
        registerMimeType("application/x-kword", "kwd");
        registerMimeType("application/x-kword", "kwt");
        registerMimeType("application/x-latex", "latex");
        registerMimeType("application/x-lha", "lha");
        registerMimeType("application/x-lzh", "lzh");
        registerMimeType("application/x-lzx", "lzx");
        registerMimeType("application/x-maker", "frm");
        registerMimeType("application/x-maker", "maker");
        registerMimeType("application/x-maker", "frame");
        registerMimeType("application/x-maker", "fb");
        registerMimeType("application/x-maker", "book");
        registerMimeType("application/x-maker", "fbdoc");
        registerMimeType("application/x-mif", "mif");
        registerMimeType("application/x-ms-wmd", "wmd");
        registerMimeType("application/x-ms-wmz", "wmz");
        registerMimeType("application/x-msi", "msi");
        registerMimeType("application/x-ns-proxy-autoconfig", "pac");
        registerMimeType("application/x-nwc", "nwc");
        registerMimeType("application/x-object", "o");
        registerMimeType("application/x-oz-application", "oza");
        registerMimeType("application/x-pkcs12", "p12");
        registerMimeType("application/x-pkcs7-certreqresp", "p7r");
        registerMimeType("application/x-pkcs7-crl", "crl");
        registerMimeType("application/x-quicktimeplayer", "qtl");
        registerMimeType("application/x-shar", "shar");
        registerMimeType("application/x-shockwave-flash", "swf");
        registerMimeType("application/x-stuffit", "sit");
        registerMimeType("application/x-sv4cpio", "sv4cpio");
        registerMimeType("application/x-sv4crc", "sv4crc");
        registerMimeType("application/x-tar", "tar");
        registerMimeType("application/x-texinfo", "texinfo");
        registerMimeType("application/x-texinfo", "texi");
        registerMimeType("application/x-troff", "t");
        registerMimeType("application/x-troff", "roff");
        registerMimeType("application/x-troff-man", "man");
        registerMimeType("application/x-ustar", "ustar");
        registerMimeType("application/x-wais-source", "src");
        registerMimeType("application/x-wingz", "wz");
        registerMimeType("application/x-webarchive", "webarchive");
        registerMimeType("application/x-webarchive-xml", "webarchivexml");
        registerMimeType("application/x-x509-ca-cert", "crt");
        // "crt" was just registered for the CA type, so this line leaves extToMime mapping "crt"
        // to application/x-x509-user-cert.
        registerMimeType("application/x-x509-user-cert", "crt");
        registerMimeType("application/x-xcf", "xcf");
        registerMimeType("application/x-xfig", "fig");
        registerMimeType("application/xhtml+xml", "xhtml");

        registerMimeType("audio/flac", "flac");
        // Re-registered later as video/3gpp, which wins in extToMime; getMimeType sends "3gpp" to
        // getMimeTypeForFile instead of this table in any case.
        registerMimeType("audio/3gpp", "3gpp");
        registerMimeType("audio/amr", "amr");
        registerMimeType("audio/basic", "snd");
        registerMimeType("audio/midi", "mid");
        registerMimeType("audio/midi", "midi");
        registerMimeType("audio/midi", "kar");
        registerMimeType("audio/midi", "xmf");
        registerMimeType("audio/mobile-xmf", "mxmf");
        registerMimeType("audio/mpeg", "mpga");
        registerMimeType("audio/mpeg", "mpega");
        registerMimeType("audio/mpeg", "mp2");
        registerMimeType("audio/mpeg", "mp3");
        registerMimeType("audio/mpeg", "m4a");
        registerMimeType("audio/mpegurl", "m3u");
        registerMimeType("audio/prs.sid", "sid");
        registerMimeType("audio/x-aiff", "aif");
        registerMimeType("audio/x-aiff", "aiff");
        registerMimeType("audio/x-aiff", "aifc");
        registerMimeType("audio/x-gsm", "gsm");
        // "m3u" was registered just above as audio/mpegurl; this later entry makes the lookup
        // return audio/x-mpegurl.
        registerMimeType("audio/x-mpegurl", "m3u");
        registerMimeType("audio/x-ms-wma", "wma");
        registerMimeType("audio/x-ms-wax", "wax");
        registerMimeType("audio/x-pn-realaudio", "ra");
        registerMimeType("audio/x-pn-realaudio", "rm");
        registerMimeType("audio/x-pn-realaudio", "ram");
        // Overrides the earlier audio/x-pn-realaudio entry, so "ra" resolves to audio/x-realaudio.
        registerMimeType("audio/x-realaudio", "ra");
        registerMimeType("audio/x-scpls", "pls");
        registerMimeType("audio/x-sd2", "sd2");
        registerMimeType("audio/x-wav", "wav");

        // "bmp" is registered again as image/x-ms-bmp further down, which is the type lookups
        // return.
        registerMimeType("image/bmp", "bmp");

        registerMimeType("audio/x-qcp", "qcp");

        registerMimeType("image/gif", "gif");
        registerMimeType("image/ico", "cur");
        registerMimeType("image/ico", "ico");
        registerMimeType("image/ief", "ief");
        registerMimeType("image/jpeg", "jpeg");
        registerMimeType("image/jpeg", "jpg");
        registerMimeType("image/jpeg", "jpe");
        registerMimeType("image/pcx", "pcx");
        registerMimeType("image/png", "png");
        registerMimeType("image/svg+xml", "svg");
        registerMimeType("image/svg+xml", "svgz");
        registerMimeType("image/tiff", "tiff");
        registerMimeType("image/tiff", "tif");
        registerMimeType("image/vnd.djvu", "djvu");
        registerMimeType("image/vnd.djvu", "djv");
        registerMimeType("image/vnd.wap.wbmp", "wbmp");
        registerMimeType("image/x-cmu-raster", "ras");
        registerMimeType("image/x-coreldraw", "cdr");
        registerMimeType("image/x-coreldrawpattern", "pat");
        registerMimeType("image/x-coreldrawtemplate", "cdt");
        // "cpt" was first registered as application/mac-compactpro; this entry replaces it in
        // extToMime.
        registerMimeType("image/x-corelphotopaint", "cpt");
        // Replaces the image/ico entry for "ico" registered above.
        registerMimeType("image/x-icon", "ico");
        registerMimeType("image/x-jg", "art");
        registerMimeType("image/x-jng", "jng");
        registerMimeType("image/x-ms-bmp", "bmp");
        registerMimeType("image/x-photoshop", "psd");
        registerMimeType("image/x-portable-anymap", "pnm");
        registerMimeType("image/x-portable-bitmap", "pbm");
        registerMimeType("image/x-portable-graymap", "pgm");
        registerMimeType("image/x-portable-pixmap", "ppm");
        registerMimeType("image/x-rgb", "rgb");
        registerMimeType("image/x-xbitmap", "xbm");
        registerMimeType("image/x-xpixmap", "xpm");
        registerMimeType("image/x-xwindowdump", "xwd");

        registerMimeType("model/iges", "igs");
        registerMimeType("model/iges", "iges");
        registerMimeType("model/mesh", "msh");
        registerMimeType("model/mesh", "mesh");
        registerMimeType("model/mesh", "silo");

        registerMimeType("text/calendar", "ics");
        registerMimeType("text/calendar", "icz");
        registerMimeType("text/comma-separated-values", "csv");
        registerMimeType("text/css", "css");
        registerMimeType("text/html", "htm");
        registerMimeType("text/html", "html");
        registerMimeType("text/h323", "323");
        registerMimeType("text/iuls", "uls");
        registerMimeType("text/mathml", "mml");
        registerMimeType("text/plain", "txt");
        registerMimeType("text/plain", "asc");
        registerMimeType("text/plain", "text");
        registerMimeType("text/plain", "diff");
        registerMimeType("text/plain", "po");
        registerMimeType("text/richtext", "rtx");
        registerMimeType("text/rtf", "rtf");
        registerMimeType("text/texmacs", "ts");
        registerMimeType("text/text", "phps");
        registerMimeType("text/tab-separated-values", "tsv");
        registerMimeType("text/xml", "xml");
        registerMimeType("text/x-bibtex", "bib");
        registerMimeType("text/x-boo", "boo");
        registerMimeType("text/x-c++hdr", "h++");
        registerMimeType("text/x-c++hdr", "hpp");
        registerMimeType("text/x-c++hdr", "hxx");
        registerMimeType("text/x-c++hdr", "hh");
        registerMimeType("text/x-c++src", "c++");
        registerMimeType("text/x-c++src", "cpp");
        registerMimeType("text/x-c++src", "cxx");
        registerMimeType("text/x-chdr", "h");
        registerMimeType("text/x-component", "htc");
        registerMimeType("text/x-csh", "csh");
        registerMimeType("text/x-csrc", "c");
        registerMimeType("text/x-dsrc", "d");
        registerMimeType("text/x-haskell", "hs");
        registerMimeType("text/x-java", "java");
        registerMimeType("text/x-literate-haskell", "lhs");
        registerMimeType("text/x-moc", "moc");
        registerMimeType("text/x-pascal", "p");
        registerMimeType("text/x-pascal", "pas");
        registerMimeType("text/x-pcs-gcd", "gcd");
        registerMimeType("text/x-setext", "etx");
        registerMimeType("text/x-tcl", "tcl");
        registerMimeType("text/x-tex", "tex");
        registerMimeType("text/x-tex", "ltx");
        registerMimeType("text/x-tex", "sty");
        registerMimeType("text/x-tex", "cls");
        registerMimeType("text/x-vcalendar", "vcs");
        registerMimeType("text/x-vcard", "vcf");

        // 视频
        registerMimeType("video/3gpp", "3gpp");
        registerMimeType("video/3gpp", "3gp");
        registerMimeType("video/3gpp", "3g2");
        registerMimeType("video/dl", "dl");
        registerMimeType("video/dv", "dif");
        registerMimeType("video/dv", "dv");
        registerMimeType("video/fli", "fli");
        registerMimeType("video/m4v", "m4v");
        registerMimeType("video/mpeg", "mpeg");
        registerMimeType("video/mpeg", "mpg");
        registerMimeType("video/mpeg", "mpe");
        registerMimeType("video/mp4", "mp4");
        registerMimeType("video/mpeg", "VOB");
        registerMimeType("video/quicktime", "qt");
        registerMimeType("video/quicktime", "mov");
        registerMimeType("video/vnd.mpegurl", "mxu");
        registerMimeType("video/x-la-asf", "lsf");
        registerMimeType("video/x-la-asf", "lsx");
        registerMimeType("video/x-mng", "mng");
        registerMimeType("video/x-ms-asf", "asf");
        registerMimeType("video/x-ms-asf", "asx");
        registerMimeType("video/x-ms-wm", "wm");
        registerMimeType("video/x-ms-wmv", "wmv");
        registerMimeType("video/x-ms-wmx", "wmx");
        registerMimeType("video/x-ms-wvx", "wvx");
        registerMimeType("video/x-msvideo", "avi");
        registerMimeType("video/x-sgi-movie", "movie");

        registerMimeType("x-conference/x-cooltalk", "ice");

        registerMimeType("x-epoc/x-sisx-app", "sisx");

        // Runs after the built-in list, so a properties entry for an existing extension overrides
        // it in extToMime. A new type it brings also enters mimeToExt if that type is not present
        // yet.
        loadMimeTypesFromProperties();

        // Default-locale formatters; buildFileInfo and buildFileInfoWithFilter join their outputs
        // with a space into dateText.
        dateFormat = DateFormat.getDateInstance();
        timeFormat = DateFormat.getTimeInstance();

        // Compared with the absolute external path in getExternalStoragePath.
        emulatedStoragePath = "/storage/emulated/0";

        // Read once at class load, like externalStoragePath.
        externalStorageAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    /**
     * Case-sensitive; getMimeType passes an already lowercased extension. A null argument throws
     * NullPointerException.
     */
    public static boolean isThreeGppExtension(String extension) {
        return extension.equals(FileCleanupUtil.THREEGPP_EXTENSION_1) || extension.equals(FileCleanupUtil.THREEGPP_EXTENSION_2);
    }

    /**
     * True for any path except the exact androidSecurePath string.
     */
    public static boolean isNotSecurePath(String path) {
        return !path.equals(androidSecurePath);
    }

    /**
     * True when getMatchingRootPath finds a cached storage root that is a string prefix of the
     * file's canonical path.
     */
    public static boolean isInWritableRoot(File file, Context context) {
        return getMatchingRootPath(file, context) != null;
    }



    /**
     * Returns false when the parent has no view with that id. A view with that id that is not a
     * TextView makes the cast throw ClassCastException.
     */
    public static boolean setTextViewText(View parentView, int textViewId, String text) {
        TextView textView = (TextView) parentView.findViewById(textViewId);
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        return true;
    }

    public static List<String> expandPaths(String fileDeletePath) {
        List<String> paths = new ArrayList<String>();
        if (TextUtils.isEmpty(fileDeletePath)) {
            return null;
        }
        int asteriskIndex = fileDeletePath.indexOf("*");
        if (asteriskIndex == -1) {
            paths.add(fileDeletePath);
            return paths;
        }
        File parentDir = new File(fileDeletePath.substring(0, asteriskIndex));
        if (!parentDir.exists() || parentDir.isFile()) {
            return null;
        }
        String[] subDirs = parentDir.list();
        if (subDirs == null) {
            return null;
        }
        int length = subDirs.length;
        if (length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            String subDir = subDirs[i];
            if (subDir.length() > MIN_NAME_LENGTH) {
                // String.replace substitutes every '*', so a pattern with two wildcards uses the
                // same entry name in both places.
                final String path = fileDeletePath.replace("*", subDir);
                if (new File(path).exists()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }


    /**
     * Returns null when a folder cannot be listed. For a folder, childCount holds the count of
     * qualifying children and sizeOnDisk is left unset. For a file, sizeOnDisk is set and
     * childCount is not.
     */
    public static FileInfo buildFileInfoWithFilter(Context context, File file, FilenameFilter filter, boolean deleteHidden) {
        // All fields are filled here from the file's state at call time; none is refreshed later.
        FileInfo info = new FileInfo();
        String filePath = file.getPath();
        File target = new File(filePath);
        info.readable = target.canRead();
        info.writable = target.canWrite();
        info.hiddenFile = target.isHidden();
        info.label = file.getName();
        info.modifiedTime = target.lastModified();
        // Date and time come from the default-locale formatters built in the static block.
        info.dateText = dateFormat.format(info.modifiedTime) + " " + timeFormat.format(info.modifiedTime);
        info.folder = target.isDirectory();
        if (!target.isDirectory()) {
            info.mimeType = getMimeType(context, filePath);
        } else {
            info.mimeType = null;
        }
        info.path = filePath;
        if (info.folder) {
            // The filter is applied by listFiles before the hidden and secure-path checks below.
            // An unreadable folder gives null, and the method then returns null.
            File[] files = target.listFiles(filter);
            if (files == null) {
                return null;
            }
            int count = 0;
            for (File child : files) {
                // A child counts when it is visible, or when deleteHidden is true, and its
                // absolute path is not the androidSecurePath folder.
                if ((child.isHidden() == false || deleteHidden == true) && FileCleanupUtil.isNotSecurePath(child.getAbsolutePath())) {
                    count++;
                }
            }
            info.childCount = count;
        } else {
            info.sizeOnDisk = target.length();
        }
        return info;
    }

    /**
     * Returns null for a missing path. sizeOnDisk is File.length() even for folders, which is not
     * the total of their contents. childCount is not set.
     */
    public static FileInfo buildFileInfo(Context context, String path) {
        // Unlike buildFileInfoWithFilter, this works from a path string and also reports a size
        // for folders.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.readable = file.canRead();
        info.writable = file.canWrite();
        info.hiddenFile = file.isHidden();
        // getFileName splits only on '/', so a bare name such as "notes.txt" gives an empty label.
        info.label = getFileName(path);
        info.modifiedTime = file.lastModified();
        info.dateText = dateFormat.format(info.modifiedTime) + " " + timeFormat.format(info.modifiedTime);
        info.folder = file.isDirectory();
        if (!file.isDirectory()) {
            info.mimeType = getMimeType(context, path);
        } else {
            info.mimeType = null;
        }
        info.path = path;
        info.sizeOnDisk = file.length();
        return info;
    }

    /**
     * Keeps the first extension per type in mimeToExt but always overwrites extToMime. Call order
     * in the static block therefore decides which type an extension resolves to.
     */
    private static void registerMimeType(String content_type, String file_ext) {
        if (!mimeToExt.containsKey(content_type)) {
            mimeToExt.put(content_type, file_ext);
        }
        extToMime.put(file_ext, content_type);
    }

    /**
     * Properties keys are read as extensions and values as types. An IOException during load stops
     * it, leaving whatever was registered before the failure. The stream is closed in the finally
     * block either way.
     */
    private static void loadMimeTypesFromProperties() {
        InputStream inputStream = FileCleanupUtil.openContentTypesStream();
        if (inputStream == null) {
            return;
        }
        try {
            Properties props = new Properties();
            props.load(inputStream);
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                final String fileExt = (String) entry.getKey();
                final String contentType = (String) entry.getValue();
                registerMimeType(contentType, fileExt);
            }
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns false when the folder is writable through java.io. Otherwise it returns true when no
     * writable DocumentFile can be reached. Under a known root that DocumentFile comes from
     * getDocumentFile; outside one it comes from a tree URI stored under this exact rootPath
     * string.
     */
    public static boolean needsWritePermission(Context context, String rootPath) {
        File rootFolder = new File(rootPath);
        LogUtil.log(logTag, "checkWritableRootPath info : rootPath = " + rootPath);
        if (!rootFolder.canWrite()) {
            LogUtil.log(logTag, "checkWritableRootPath info : rootPath = " + rootPath + ", canwrite ！！！！");
            if (isInWritableRoot(rootFolder, context)) {
                // isDirectory is true, so getDocumentFile creates any missing path segments as
                // folders while walking to rootFolder.
                DocumentFile documentFile = getDocumentFile(rootFolder, true, context);
                if (documentFile == null || !documentFile.canWrite()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The key must be the same string that was used when the tree URI was stored; an
                // empty default means no grant and gives true.
                final String uriStr = preferences.getString(rootPath, "");
                if (uriStr.isEmpty()) {
                    return true;
                }
                final DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(uriStr));
                if (file == null || !file.canWrite()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Uses binary steps of 1024. Values over 100 drop the decimal: 1536 gives "1.5 KB", 153600
     * gives "150 KB", 1023 gives "1023 B". String.format uses the default locale, so the decimal
     * separator may be a comma, and negative sizes fall through to the byte branch.
     */
    public static String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            final float numGBytes = (float) size / (1024 * 1024 * 1024);
            return String.format("%.1f GB", numGBytes);
        } else if (size >= 1024 * 1024) {
            final float numMBytes = (float) size / (1024 * 1024);
            final String format = numMBytes > 100 ? "%.0f MB" : "%.1f MB";
            return String.format(format, numMBytes);
        } else if (size >= 1024) {
            final float numKBytes = (float) size / 1024;
            final String format = numKBytes > 100 ? "%.0f KB" : "%.1f KB";
            return String.format(format, numKBytes);
        } else {
            return String.format("%d B", size);
        }
    }
    /**
     * Uses the same thresholds as formatSizeValue, so the two together reproduce formatSize's
     * output.
     */
    public static String formatSizeUnit(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return "GB";
        } else if (size >= 1024 * 1024) {
            return "MB";
        } else if (size >= 1024) {
            return "KB";
        } else {
            return "B";
        }
    }

    /**
     * Same rounding as formatSize, but returns only the number with a trailing space. For example,
     * 5242880 gives "5.0 ", and with formatSizeUnit's "MB" that reads "5.0 MB".
     */
    public static String formatSizeValue(long size) {
        if (size >= 1024L * 1024 * 1024) {
            final float numGBytes = (float) size / (1024 * 1024 * 1024);
            return String.format("%.1f ", numGBytes);
        } else if (size >= 1024 * 1024) {
            final float numMBytes = (float) size / (1024 * 1024);
            final String format = numMBytes > 100 ? "%.0f " : "%.1f ";
            return String.format(format, numMBytes);
        } else if (size >= 1024) {
            final float numKBytes = (float) size / 1024;
            final String format = numKBytes > 100 ? "%.0f " : "%.1f ";
            return String.format(format, numKBytes);
        } else {
            return String.format("%d ", size);
        }
    }


    public static final String THREEGPP_EXTENSION_1 = "3gpp";
    public static final String THREEGPP_EXTENSION_2 = "3gp";

    public static boolean isThreeGppFile(String filename) {
        final String extension = getExtensionOrDefault(filename);
        if (extension == null) {
            return false;
        }
        return extension.equals(FileCleanupUtil.THREEGPP_EXTENSION_1) || extension.equals(FileCleanupUtil.THREEGPP_EXTENSION_2);
    }


    /**
     * 删除文件，失败时通过 DocumentFile 再尝试删除
     */
    public static boolean deleteFile(final Context context, final File file) {
        // The DocumentFile fallback is used only when java.io deletion fails and the file lies
        // under a cached storage root. An exception from DocumentFile.delete is printed and the
        // method returns false.
        boolean deleted = file.delete();

        if (!deleted) {
            if (isInWritableRoot(file, context)) {
                // Called with isDirectory false, so getDocumentFile creates any missing folders on
                // the way and, if the file itself is missing, creates it before the exists check
                // and delete below.
                DocumentFile documentFile = FileCleanupUtil.getDocumentFile(file, false, context);

                if (documentFile != null && documentFile.exists()) {
                    try {
                        deleted = documentFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }
        return deleted;

    }


    /**
     * Returns video/3gpp when there is no resolver, when the query yields no cursor or no row, and
     * on any Throwable. When a row exists but its mime_type is null or the column is absent, it
     * returns UNKNOWN_3GPP_MIMETYPE.
     */
    private static String queryMimeTypeFromMediaStore(ContentResolver contentResolver, File originalFile) {
        if (contentResolver == null) {
            return FileCleanupUtil.MIMETYPE_3GPP_VIDEO;
        }
        String mimeType = null;
        // Busy-wait until the storage helper reports ready
        while (true) {
            // The calling thread stays in this loop for as long as isReady() reports false.
            if (StorageHelper.getInstance().isReady()){
                break;
            }
        }

        // The audio collection is searched by exact match of the stored DATA path against
        // File.getPath(), so a differently spelled path to the same file finds no row.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{FileCleanupUtil.MIME_TYPE_COLUMN}, MediaStore.MediaColumns.DATA + "=?", new String[]{originalFile.getPath()}, null);
        try {
            if (cursor == null) {
                return FileCleanupUtil.MIMETYPE_3GPP_VIDEO;
            }
            if (cursor.moveToFirst()) {
                mimeType = getCursorString(cursor, FileCleanupUtil.MIME_TYPE_COLUMN);
            } else {
                return FileCleanupUtil.MIMETYPE_3GPP_VIDEO;
            }
            if (mimeType != null) {
                return mimeType;
            }
            return FileCleanupUtil.UNKNOWN_3GPP_MIMETYPE;
        } catch (Throwable e) {
            return FileCleanupUtil.MIMETYPE_3GPP_VIDEO;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Tries the file named by the "content.types.user.table" system property, then
     * lib/content-types.properties under "java.home". It returns null when neither opens, and the
     * caller closes a non-null stream.
     */
    private static InputStream openContentTypesStream() {
        InputStream input = null;
        String contentTypesPropFileName = System.getProperty("content.types.user.table");
        if (contentTypesPropFileName != null) {
            File contentTypesPropFile = new File(contentTypesPropFileName);
            if (contentTypesPropFile.exists()) {
                try {
                    input = new FileInputStream(contentTypesPropFile);
                } catch (IOException e) {
                }
            }
        }
        if (input == null) {
            File contentTypesPropFile = new File(System.getProperty("java.home"), "lib" + File.separator + "content-types.properties");
            if (contentTypesPropFile.exists()) {
                try {
                    input = new FileInputStream(contentTypesPropFile);
                } catch (IOException e) {
                }
            }
        }
        return input;
    }

    /**
     * Reads from the cursor's current row, so the cursor must already be positioned. Returns null
     * for a null cursor or an unknown column.
     */
    public static String getCursorString(Cursor cursor, String columnName) {
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            return cursor.getString(columnIndex);
        } else {
            return null;
        }
    }

    /**
     * Both paths return the absolute external storage directory captured at class load.
     */
    public static String getExternalStoragePath() {
        if (emulatedStoragePath.equals(externalStorageAbsolutePath)) {
            return externalStorageAbsolutePath;
        }

        return externalStorageAbsolutePath;
    }

    /**
     * Returns null when the file has no cached root, its canonical path cannot be read, no tree
     * URI is stored for the root, or any step fails. Example: with root "/storage/sdcard1" and
     * file "/storage/sdcard1/DCIM/a.jpg", parts are "DCIM" and "a.jpg"; each is found or created
     * below the tree document. A missing last part is created as a file unless isDirectory is
     * true.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        // Returns null if file is not under a known storage root.
        String rootPath = getMatchingRootPath(file, context);
        if (rootPath == null) {
            return null;
        }
        boolean atRoot = false;
        String baseFolder = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!rootPath.equals(fullPath)) {
                // The +1 skips the separator after the root, so "/storage/sdcard1/DCIM" becomes
                // "DCIM".
                baseFolder = fullPath.substring(rootPath.length() + 1);
            } else {
                // We're at the root, we're done.
                atRoot = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            // Any other exception, for example from substring, makes the tree document itself the
            // result.
            atRoot = true;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same key scheme as needsWritePermission: the root path string maps to a stored tree URI
        // string.
        String uriAsString = preferences.getString(rootPath, null);
        Uri treeUri = null;
        if (uriAsString != null) {
            treeUri = Uri.parse(uriAsString);
        }
        if (treeUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (atRoot) {
            return document;
        }

        String[] parts = baseFolder.split("/");
        for (int i = 0; i < parts.length; ++i) {
            if (document == null) {
                return null;
            }
            if (!document.exists()) {
                return null;
            }
            DocumentFile nextDocument = null;
            try {
                nextDocument = document.findFile(parts[i]);
                if (nextDocument == null) {
                if (i >= parts.length - 1 && !isDirectory) {
                        // The MIME type comes from getMimeTypeForFile, which may be one of the
                        // UNKNOWN_ strings and, for 3gp files, waits on the MediaStore query.
                        nextDocument = document.createFile(getMimeTypeForFile(context, file), parts[i]);
                    } else {

                        nextDocument = document.createDirectory(parts[i]);}
                }
            } catch (Exception e) {
                // A failed lookup or creation sets the document to null, and the next iteration,
                // or the final return, yields null.
                nextDocument = null;
            }
            document = nextDocument;
        }
        return document;
    }

    /**
     * 获取拓展名
     */
    public static String getExtension(String filename) {
        // Uses the last dot and keeps the case. "archive.tar.gz" gives "gz", ".bashrc" gives
        // "bashrc", and a name without a dot gives "".
        int dotPos = filename.lastIndexOf('.');
        return (dotPos != -1) ? (filename.substring(dotPos + 1, filename.length())) : ("");
    }


    /**
     * Returns the first cached root, in getRootPaths order, that is a string prefix of the
     * canonical path. An IOException gives null.
     */
    private static String getMatchingRootPath(File file, Context context) {

        String[] rootPaths = getRootPaths(context);
        try {
            for (String rootPath : rootPaths) {
                String fullPath = file.getCanonicalPath();
                if (fullPath.startsWith(rootPath)) {
                    return rootPath;
                }
            }
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * For each external files directory other than the app's primary one, keeps the canonical path
     * before "/Android/data". For example, "/storage/sdcard1/Android/data/pkg/files/external"
     * gives "/storage/sdcard1". The result is cached, and later calls return a new array copy of
     * the cache.
     */
    private static String[] getRootPaths(Context context) {
        if (rootPathCache.size() > 0) {
            return rootPathCache.toArray(new String[0]);
        }
        for (File file : context.getExternalFilesDirs("external")) {
            // Skip over application specific directories.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    continue;
                }
                String rootPath = file.getAbsolutePath().substring(0, index);
                try {
                    // If canonicalization fails, the raw prefix is cached instead.
                    rootPath = new File(rootPath).getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rootPathCache.add(rootPath);
            }
        }
        if (rootPathCache.isEmpty()) {
            // When no secondary volume is found, this literal becomes the only root, so every
            // later call returns it too.
            rootPathCache.add("/storage/sdcard1");
        }
        return rootPathCache.toArray(new String[0]);
    }


    /**
     * Returns null when there is no dot, the dot is first, or the dot is last. "Photo.JPG" gives
     * "jpg", ".nomedia" gives null and "file." gives null.
     */
    public static String getLowerCaseExtension(String filename) {
        String ext;
        int dotPos = filename.lastIndexOf('.');
        if (0 < dotPos && dotPos < filename.length() - 1) {
            ext = filename.substring(dotPos + 1).toLowerCase();
        } else {
            ext = null;
        }
        return ext;
    }





    /**
     * Column read from the MediaStore row in queryMimeTypeFromMediaStore.
     */
    public static final String MIME_TYPE_COLUMN = "mime_type";
    public static final String MIMETYPE_DRM_CONTENT = "application/vnd.oma.drm.content";
    public static final String MIMETYPE_3GPP_VIDEO = "video/3gpp";
    public static final String MIMETYPE_3GPP2_VIDEO = "video/3gpp2";
    /**
     * These three strings are not real MIME types; getMimeTypeForFile returns them in place of a
     * type, and getDocumentFile passes them to createFile as they are.
     */
    public static final String UNKNOWN_NULL_MIMETYPE = "unknown_ext_null_mimeType";
    public static final String UNKNOWN_MIMETYPE = "unknown_ext_mimeType";
    public static final String UNKNOWN_3GPP_MIMETYPE = "unknown_3pgg_mimeType";

    /**
     * Returns null for a null file. A name with no usable extension gives UNKNOWN_NULL_MIMETYPE,
     * "dcf" gives the DRM type, and an extension unknown to MimeTypeMap gives UNKNOWN_MIMETYPE.
     * 3GPP video types are resolved per file through MediaStore; anything else returns
     * MimeTypeMap's answer.
     */
    public static String getMimeTypeForFile(Context context, File file) {
        ContentResolver contentResolver = null;
        if (file == null) {
            return null;
        }
        String extension = getLowerCaseExtension(file.getName());
        if (extension == null) {
            return UNKNOWN_NULL_MIMETYPE;
        }
        // Checked before MimeTypeMap, so a .dcf file always gets MIMETYPE_DRM_CONTENT.
        if (extension.equalsIgnoreCase(DCF_EXTENSION)) {
            return MIMETYPE_DRM_CONTENT;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return UNKNOWN_MIMETYPE;
        }
        if (mimeType.equalsIgnoreCase(MIMETYPE_3GPP_VIDEO) || mimeType.equalsIgnoreCase(MIMETYPE_3GPP2_VIDEO)) {
            // A null context leads to a null resolver, which makes queryMimeTypeFromMediaStore
            // return video/3gpp without querying.
            if (context == null) {
                contentResolver = null;
            } else {
                contentResolver = context.getContentResolver();
            }
            return queryMimeTypeFromMediaStore(contentResolver, file);
        }
        return mimeType;
    }


    public static String getMimeType(Context context, String path) {
        final int index = path.lastIndexOf('.');
        if (index == -1) {
            return "*/*";
        }
        final String extension = path.substring(index + 1, path.length()).toLowerCase();
        final String mimeType;

        // For "3gp" and "3gpp", the type is taken per file from getMimeTypeForFile and not from
        // the table.
        if (FileCleanupUtil.isThreeGppExtension(extension)) {
            mimeType = getMimeTypeForFile(context, new File(path));
        } else {
            mimeType = getMimeTypeByExtension(extension);
        }
        return (mimeType != null) ? mimeType : "*/*";
    }

    /**
     * Adds the length of every file below the folder, recursing into subfolders. listFiles returns
     * null for a plain file or an unlistable folder; the resulting exception is caught, so such
     * input gives 0. A failure partway stops the loop at that level and returns the partial sum.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    /**
     * Only '/' is treated as a separator; a path without one returns "".
     */
    public static String getFileName(String path) {
        int index = path.lastIndexOf('/');
        return index != -1 ? path.substring(index + 1) : "";
    }

    public static String getExtensionOrDefault(String path) {
        int index = path.lastIndexOf('.');
        if (index == -1) {
            return "application/*";
        }
        return path.substring(index + 1, path.length()).toLowerCase();
    }

    /**
     * Case-sensitive map lookup, so callers pass a lowercased extension. Returns null for null,
     * empty or unknown input.
     */
    public static String getMimeTypeByExtension(String extension) {
        if ((extension == null) || (extension.isEmpty())) {
            return null;
        }
        return extToMime.get(extension);
    }
}
