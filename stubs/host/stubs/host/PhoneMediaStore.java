/*
 * Host stand-in: the phone's media provider (MediaStore, authority "media") for the audio table.
 * On a phone the media scanner indexes the audio files on shared storage; here the audio files in
 * the shared Music folder (Environment.DIRECTORY_MUSIC, where the run puts its tracks) are the
 * rows of MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, by file name, with the columns asked for
 * (_id, _data = the file's path). Robolectric has no media provider.
 * Use: PhoneMediaStore.install() before the app queries.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

public class PhoneMediaStore extends ContentProvider {
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");

    public static void install() {
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection
                : new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        long id = 0;
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (!file.isFile() || dot < 0 || !AUDIO.contains(name.substring(dot + 1).toLowerCase())) {
                continue;
            }
            id++;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (MediaStore.Audio.Media._ID.equals(columns[i])) {
                    row[i] = id;
                } else if (MediaStore.Audio.Media.DATA.equals(columns[i])) {
                    row[i] = file.getAbsolutePath();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
