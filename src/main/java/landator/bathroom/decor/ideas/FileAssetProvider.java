/*
 * Serves files from the app's assets through a content provider: the URI path, minus its leading
 * slash, names the asset, which is read through the AssetManager captured in onCreate. Both open
 * methods return the asset's file descriptor or throw FileNotFoundException with a localized
 * message. query reports a single row with the display name, the size when it can be read, and a
 * fixed JPEG MIME type. The insert, delete and update operations change nothing and return null or
 * zero.
 */
package landator.bathroom.decor.ideas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that serves files from the app's assets
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Formats the app's string resource with the URI to build the message for every
     * FileNotFoundException thrown here.
     */
    private static String createOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * {@link AssetManager} used to access asset files
     */
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset actually contains.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // onCreate runs before the open and query calls, so assetManager is already set when they
        // use it.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Dropping the first character strips the leading slash, so the path "/images/a.jpg"
        // becomes the asset name "images/a.jpg".
        String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                return assetManager.openFd(filePath);
            } catch (IOException e) {
                // Any IOException from openFd is rethrown as FileNotFoundException, the only
                // checked exception this method declares.
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(createOpenErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same path mapping as openAssetFile and ignores the MIME filter and options.
        String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                return assetManager.openFd(filePath);
            } catch (IOException e) {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(createOpenErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String filePath = uri.getPath().substring(1);

        // Zero also means "size unknown": it stays zero when the asset can't be opened, and then
        // the SIZE column is left out.
        long fileSize = 0;
        if (filePath != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(filePath);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed
                        // straight away.
                        fd.close();
                    } catch (IOException e) {
                        // ignored, the size is already known
                    }
                }
            } catch (IOException e) {
                // size stays unknown
            }
        }

        // Each column list must match the order of its row below; with a known size the row is
        // name, size, "image/jpeg", name.
        final String[] columns = fileSize == 0 ? new String[]{
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        } : new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        // DISPLAY_NAME and DATA both hold the last path segment, for example "a.jpg" for the path
        // "/images/a.jpg".
        cursor.addRow(fileSize == 0 ? new Object[]{
                uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment()
        } : new Object[]{
                uri.getLastPathSegment(),
                fileSize,
                "image/jpeg",
                uri.getLastPathSegment()
        });

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
