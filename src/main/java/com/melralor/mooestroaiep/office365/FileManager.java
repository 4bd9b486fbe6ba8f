/*
 * Collects the attachments of an outgoing message in one shared list and turns picked files into
 * attachment data. A caller resolves a picked Uri to a filesystem path with getPath, reads and
 * base64-encodes that file with getBytesEncoded, and formats sizes for display with
 * humanReadableByteCount. addFile does no checking of its own, so hasSizeAvailable must be asked
 * before adding. All callers share the same list through getInstance, and clearFiles empties it.
 */
package com.melralor.mooestroaiep.office365;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import com.melralor.mooestroaiep.office365.model.AttachmentVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the files attached to the mail being written, up to 4,000,000 bytes in all, with the helpers
 * that turn a picked file into an attachment.
 */
public class FileManager {

    /**
     * Inclusive limit on the sum of all attachment sizes: with 3,500,000 bytes held, a
     * 500,000-byte file still fits (exactly 4,000,000) but 500,001 bytes does not.
     */
    private static final long MAX_SIZE = 4000000L;
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static FileManager INSTANCE = new FileManager();
    /**
     * getFiles hands out this list itself, so changes a caller makes to it are changes to the
     * shared state.
     */
    private List<AttachmentVO> files = new ArrayList<>();

    private FileManager() {
    }

    public static FileManager getInstance() {
        return INSTANCE;
    }

    public List<AttachmentVO> getFiles() {
        return files;
    }

    /**
     * Accepts duplicates and any size; the size limit holds only if the caller checked
     * hasSizeAvailable first.
     */
    public void addFile(AttachmentVO file) {
        files.add(file);
    }

    /** Removes the file with the same path (the one given may be a copy). */
    public void removeFile(AttachmentVO file) {
        // Only the first entry with a matching path is removed, and every stored entry needs a
        // non-null path for the comparison.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(file.getPath())) {
                files.remove(i);
                return;
            }
        }
    }

    public void clearFiles() {
        files.clear();
    }

    public int getTotalItems() {
        return files.size();
    }

    /**
     * Recomputed on every call by summing the stored sizes; nothing is cached.
     */
    public long getTotalSize() {
        long total = 0;
        for (AttachmentVO file : files)
            total += file.getSize();
        return total;
    }

    public boolean hasSizeAvailable(long bytes) {
        return getTotalSize() + bytes <= MAX_SIZE;
    }

    /** The file path of a picked content, or null when the provider gives none. */
    public String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps any later colons in the path part: "primary:Download/a:b.pdf"
            // gives "primary" and "Download/a:b.pdf".
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume is mapped onto the external storage directory; any other
            // volume id gives null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return "primary".equalsIgnoreCase(docId[0]) && docId.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
            // A "raw" document id already carries the full path after the colon.
            if ("raw".equals(docId[0]) && docId.length > 1)
                return docId[1];
            // The type prefix picks the media table and the rest is the row id: "image:42" queries
            // the Images table for _ID = 42, and an unknown prefix falls back to the generic files
            // table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && docId.length > 1) {
                Uri contentUri = "image".equals(docId[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(docId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(docId[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{docId[1]});
            }
        }
        // Any other content Uri is queried directly for its DATA column.
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        // Schemes other than file and content give no path.
        return null;
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no row, or any
     * exception, including a missing column from getColumnIndexOrThrow.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBytesEncoded(File file) {
        // The buffer is sized from the file length cast to int.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops until the buffer is
            // full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // NO_WRAP keeps the base64 text on one line with no line breaks; an IOException returns
        // null instead.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Example for 1536 bytes, binary: unit 1024, exp = floor(log 1536 / log 1024) = 1, prefix
     * "Ki", 1536 / 1024 = 1.5, giving "1.5 KiB"; with si the same input gives "1.5 kB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes is at least one unit, so exp - 1 indexes from the
        // first prefix letter.
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // The default locale picks the decimal separator, so some locales print "1,5 KiB".
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** The file name without its extension: "notas.final.pdf" gives "notas.final". */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension, so ".profile" stays whole, as does a
        // name with no dot.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
