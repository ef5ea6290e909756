/*
 * Static archive and file helpers that share no state except ZIP_SIGNATURE. The entry point for
 * unpacking is extract, which probes the input in a fixed order: tar by extension, gzip by its
 * first two bytes, then zip by the four bytes in ZIP_SIGNATURE. It hands the input to
 * extractArchive, gunzipFile or extractZipEntry, and each of these writes a single output file.
 * zipFolder and zipFiles go the other way, building a flat zip from a list of files. The remaining
 * methods are small path and URL helpers.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that detect an archive by its header or extension, extract it, and zip files.
 */
public class FileUtils {
    /**
     * True only when the first ZIP_SIGNATURE.length bytes equal ZIP_SIGNATURE. A shorter or
     * unreadable file gives false.
     */
    public static boolean isZipFile(File file) {
        int ZIP_SIGNATURE_LENGTH = ZIP_SIGNATURE.length;
        byte[] signature = new byte[ZIP_SIGNATURE_LENGTH];
        boolean result = false;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            // readFully throws EOFException when the file is shorter than the signature, and the
            // catch turns that into false.
            randomAccessFile.readFully(signature);
            for (int i = 0; i < ZIP_SIGNATURE_LENGTH; i++) {
                // The check stops at the first differing byte, and the file is closed before
                // returning.
                if (signature[i] != ZIP_SIGNATURE[i]) {
                    randomAccessFile.close();
                    result = false;
                    return result;
                }
            }
            randomAccessFile.close();
            result = true;
            return result;
        } catch (Throwable ignored) {
            return result;
        }
    }

    /**
     * Decompresses the whole gzip stream into output and overwrites that file. Returns false on an
     * IOException.
     */
    public static boolean gunzipFile(Context context, File input, File output) {
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];

        try {

            GZIPInputStream gzis =
                    new GZIPInputStream(new FileInputStream(input));

            FileOutputStream out =
                    new FileOutputStream(output);

            int len;
            while ((len = gzis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            gzis.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * isZipFile compares a file's leading bytes against these four values, which the static block
     * below fills in.
     */
    public static byte[] ZIP_SIGNATURE = new byte[4];

    static {
        ZIP_SIGNATURE[0] = (byte) 80;
        ZIP_SIGNATURE[1] = (byte) 75;
        ZIP_SIGNATURE[2] = (byte) 3;
        ZIP_SIGNATURE[3] = (byte) 4;
    }

    /**
     * Checks the extension only, not the content. "a.tar" gives true, while "a.tar.gz" yields "gz"
     * and gives false.
     */
    public static boolean isTarFile(File input) {
        try {
            // Only the text after the last dot is compared, ignoring case, so "X.TAR" also counts
            // as tar.
            String ext = MimeTypeMap.getFileExtensionFromUrl(input.getPath());
            if (ext.equalsIgnoreCase("tar")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the first entry whose extension is a substring of entry to output, then stops.
     * Example: with entry "mp4,ts", "x.ts" matches. A name without a dot yields "", which every
     * entry string contains. Returns false if nothing matches.
     */
    public static boolean extractZipEntry(Context context, String entry, File input, File output) {
        try {
            byte[] buffer = new byte[1024];
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(input));
            // Entries are read in archive order, so the first match wins even if later entries
            // would also match.
            ZipEntry ze = zipInputStream.getNextEntry();
            int n;
            while (ze != null) {
                String fileName = ze.getName();
                // Only the extension is lowercased, so entry must list extensions in lowercase:
                // "a.MP4" matches "mp4,ts", but an entry string of "MP4" matches only names
                // without a dot.
                if (entry.contains(getFileExtension(fileName).toLowerCase())) {
                    FileOutputStream fos = new FileOutputStream(output);
                    // While positioned on an entry, ZipInputStream's read returns only that
                    // entry's data, so only the matching entry is copied.
                    while ((n = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, n);
                    }
                    fos.close();
                    zipInputStream.close();
                    return true;
                }
                ze = zipInputStream.getNextEntry();
            }
            // This is reached only when no entry matched.
            zipInputStream.closeEntry();
            zipInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGzipFile(File input) {
        // head stays 0 when the file cannot be opened, so the comparison below gives false.
        int head = 0;
        try {
            // On a one-byte file the second read returns -1, which masks to 0xff00, so head can
            // never equal the gzip magic.
            RandomAccessFile f = new RandomAccessFile(input, "r");
            // Combines the first two bytes little-endian. Bytes 0x1f and 0x8b give 0x8b1f, which
            // is GZIPInputStream.GZIP_MAGIC.
            head = (f.read() & 0xff) | ((f.read() << 8) & 0xff00);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head == GZIPInputStream.GZIP_MAGIC;
    }

    /**
     * Every non-directory entry is written to the same outputFile, and each write truncates what
     * the previous entry wrote. The parent directories are created if they are missing.
     */
    public static boolean extractArchive(String archivePath, File outputFile) {
        // try-with-resources closes the archive stream on both success and failure.
        try (ArchiveInputStream in = new ArchiveInputStream(new FileInputStream(archivePath))) {
            while (true) {
                ArchiveEntry entry = in.getNextEntry();
                if (entry == null) {
                    break;
                }
                if (!entry.isDirectory()) {
                    // outputFile must have a directory part, because getParentFile returns null
                    // for a bare name and the next line dereferences it.
                    File parent = outputFile.getParentFile();

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // A new FileOutputStream is opened for each entry, so after the loop
                    // outputFile holds the last non-directory entry.
                    ArchiveUtils.copy(in, new FileOutputStream(outputFile));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The order decides the method: a tar extension first, then the gzip header, then the zip
     * header. entry is used only for zip. Any other input returns false.
     */
    public static boolean extract(Context context, File input, File output, String entry) {
        // "a.tar.gz" has the extension "gz", so it is not tar by name; it reaches the gzip check
        // and is gunzipped whole into output.
        if (isTarFile(input)) {
            return extractArchive(input.getPath(), output);
        }
        if (isGzipFile(input)) {
            return gunzipFile(context, input, output);
        }
        if (isZipFile(input)) {
            return extractZipEntry(context, entry, input, output);
        }

        return false;
    }

    /**
     * Returns the trimmed text after the last dot, keeping its case. "clip.MP4 " gives "MP4". A
     * name with no dot gives "".
     */
    public static String getFileExtension(String fileName) {
        int dotInd = fileName.lastIndexOf('.');
        if (dotInd > -1) {
            // Trimming happens after the substring, so trailing spaces after the extension are
            // dropped, and a name ending in a dot gives "".
            return fileName.substring(dotInd + 1, fileName.length()).trim();
        }
        return "";
    }

    /**
     * Zips the top-level items of inputFolderPath plus filesToAdd. Each entry is named by the file
     * name only, with no directory path. A repeated name makes ZipOutputStream throw, and the
     * method then returns false.
     */
    public static boolean zipFolder(String inputFolderPath, String outZipPath, File... filesToAdd) {
        try {
            FileOutputStream fos = new FileOutputStream(outZipPath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            ArrayList<File> srcFiles = new ArrayList<>();
            // listFiles returns null when the path is not a readable directory, and srcFiles then
            // starts empty.
            File[] files = new File(inputFolderPath).listFiles();
            if (files != null && files.length > 0) {
                // Copying into a new ArrayList makes the list growable; Arrays.asList is
                // fixed-size, so the add below would otherwise throw.
                srcFiles = new ArrayList<>(Arrays.asList(files));
            }
            if (filesToAdd != null && filesToAdd.length > 0) {
                for (File file : filesToAdd) {
                    srcFiles.add(file);
                }
            }


            for (File srcFile : srcFiles) {
                File fileToZip = srcFile;
                // A subdirectory among the listed items cannot be opened as a FileInputStream, so
                // its presence makes the whole call return false.
                FileInputStream fis = new FileInputStream(fileToZip);
                ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                zos.putNextEntry(zipEntry);

                byte[] bytes = new byte[1024];
                int length;
                while ((length = fis.read(bytes)) > 0) {
                    zos.write(bytes, 0, length);
                }

                zos.closeEntry();
                fis.close();
            }

            zos.close();
            return true;
        } catch (Exception e) {
            Log.e("zipFolder", e.getMessage());
            return false;
        }
    }

    public static boolean archiveFiles(String zipFile, File... srcFiles) {
        return zipFiles(zipFile, srcFiles);
    }

    /**
     * Same as zipFolder but only for the given files, with the same rule for repeated names.
     */
    public static boolean zipFiles(String zipFile, File... srcFiles) {
        try {
            // The output file is created or truncated before any source is opened, so a failure
            // partway leaves a partial archive at zipFile.
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for (File srcFile : srcFiles) {
                File fileToZip = srcFile;
                FileInputStream fis = new FileInputStream(fileToZip);
                ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                zos.putNextEntry(zipEntry);

                byte[] bytes = new byte[1024];
                int length;
                while ((length = fis.read(bytes)) > 0) {
                    zos.write(bytes, 0, length);
                }

                zos.closeEntry();
                fis.close();
            }

            zos.close();
            return true;
        } catch (Exception e) {
            Log.e("zipFolder", e.getMessage());
            return false;
        }
    }

    /**
     * The file name in folder; with no folder the name alone.
     */
    public static File resolve(String folder, String name) {
        // TextUtils.isEmpty treats null and "" alike, so resolve(null, "a") and resolve("", "a")
        // both give new File("a").
        return TextUtils.isEmpty(folder) ? new File(name) : new File(folder, name);
    }

    /**
     * True for an address with a scheme, such as http://, udp:// or rtsp://, and for an absolute
     * file path.
     */
    public static boolean isValidUrl(String url) {
        return url != null && (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.+") || url.startsWith("/"));
    }

    /**
     * The part after the last slash; null for null.
     */
    public static String getFileName(String path) {
        // lastIndexOf returns -1 when there is no slash, so the whole path comes back; a trailing
        // slash gives "".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * True on devices with the Amlogic video decoder.
     */
    public static boolean isAmCodecAvailable() {
        return new File("/dev/amvideo").exists();
    }
}
