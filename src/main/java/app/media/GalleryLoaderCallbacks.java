/*
 * Loads device images from MediaStore through a LoaderManager cursor loader with id 247 and hands
 * a GalleryAdapter to the ready listener. Construction already asks for storage permission and
 * starts the loader when that request returns true; reload() repeats the same step. Every finished
 * load reuses the same adapter and swaps in the new cursor.
 */
package app.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.mitanix.dimelosdk.main.MitanixPermission;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class GalleryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    public interface AdapterReadyListener {
        public void onAdapterReady(CursorAdapter adapter);
    }


    private final Fragment fragment;
    private final AdapterReadyListener readyListener;
    private CursorAdapter adapter;
    /**
     * Read only when the adapter is first created, so it must be set before the first load
     * finishes; later changes do not reach an existing adapter.
     */
    private GalleryAdapter.SelectionListener selectionListener;


    public GalleryLoaderCallbacks(Fragment fragment, AdapterReadyListener readyListener) {
        this.fragment = fragment;
        this.readyListener = readyListener;
        loadIfPermitted();
    }


    private Loader<Cursor> createCursorLoader() {
        final String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA
        };
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Returns null when the fragment has no view yet, because the loader needs the view's
        // context.
        if (fragment.getView() == null || fragment.getView().getContext() == null) {
            return null;
        }
        // Selects only rows whose media type is image, newest first by date added.
        return new CursorLoader(fragment.getView().getContext(), queryUri, projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    private void startLoader() {
        LoaderManager loaderManager = fragment.getLoaderManager();
        //247 is the id of the gallery loader
        Loader<Cursor> loader = loaderManager.getLoader(247);
        // A missing or reset loader is initialized; an existing one is restarted so that a reload
        // queries again.
        if (loader == null || loader.isReset()) {
            loaderManager.initLoader(247, null, this);
        } else {
            loaderManager.restartLoader(247, null, this);
        }
    }

    private void loadIfPermitted() {
        // When this returns false, nothing loads here, and loading waits for a later reload().
        if (MitanixPermission.requestPermissionFromFragment(fragment, MitanixPermission.PermissionType.WRITE_EXTERNAL_STORAGE)) {
            startLoader();
        }
    }


    /* LoaderManager.LoaderCallbacks<Cursor> */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 247:
                return createCursorLoader();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }


    public void handleCursor(Loader<Cursor> loader, Cursor data) {
        if (adapter == null) {
            adapter = new GalleryAdapter(data, selectionListener);   //create adapter with current cursor data
        }
        // The listener is told on every load, not only the first, and before the new cursor is
        // swapped in.
        readyListener.onAdapterReady(adapter);
        adapter.swapCursor(data);    //set current cursor data
    }

    public void reload() {
        loadIfPermitted();
    }

    public void setSelectionListener(GalleryAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void clearSelection() {
        if (adapter instanceof GalleryAdapter) {
            ((GalleryAdapter) adapter).clearSelection();
        }
    }
}
