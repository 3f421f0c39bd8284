/*
 * Keeps an in-memory map from each inserted item URI to its file, so openFile can open only items
 * that this provider instance inserted. The file itself is created only when it is opened for
 * writing. root is static and public, so Start.start can point it at another folder. query,
 * update, delete and getType answer with null or 0.
 */
package com.norsalix.art.coloring.by.number;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays Android's media store for the start command and the tests: an insert makes the file
 * RELATIVE_PATH/DISPLAY_NAME under the album folder, and the returned URI opens it for writing.
 */
public class AlbumProvider extends ContentProvider {
    /**
     * Relative to the working folder; Start replaces it from the start.album property.
     */
    public static File root = new File("target/album");
    private final Map<Uri, File> mFiles = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Both values must be present, because a null child name makes the File constructor throw
        // a NullPointerException.
        File dir = new File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        // Ids count up from the map size: the first insert gets id 1 and the second id 2. The same
        // name inserted twice gets two ids that share one file.
        Uri item = ContentUris.withAppendedId(uri, mFiles.size() + 1);
        mFiles.put(item, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI that was never inserted here fails with FileNotFoundException.
        File file = mFiles.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns "w" into write-only with create and truncate, which is when the file
        // comes into being.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        return null;
    }

    @Override
    public int delete(Uri u, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri u, ContentValues v, String s, String[] a) {
        return 0;
    }
}
