/*
 * RecyclerView adapter over a MediaStore image cursor that shows thumbnails with Glide and keeps
 * at most one item selected. On Android Q and later each row loads through a content URI built
 * from the _ID column; earlier versions load the DATA file path. Clicks go through
 * toggleSelection, which updates the selected position, reports deselection directly and redraws
 * the affected rows. Selection itself is reported from bindImage when the selected row is bound.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.RcDrawables;
import app.resources2.RcLayouts;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import com.mitanix.dimelosdk.helpers.DimeLog;
import com.bumptech.glide.Glide;

public class GalleryAdapter extends CursorAdapter {
    public interface SelectionListener {
        public void onItemSelected(Object item);
        public void onItemDeselected(Object item, boolean explicitDeselect);
    }


    public class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final View clickableFrame;

        public ImageHolder(View viewRoot) {
            super(viewRoot);

            imageView = viewRoot.findViewById(ViewIds.image);
            clickableFrame = viewRoot.findViewById(ViewIds.image_clickable_frame);
        }
    }


    private final SelectionListener listener;
    /**
     * Index of the single selected row, or -1 when none; selectedItem holds the Uri or path
     * reported for it.
     */
    private int selectedPosition;
    private Object selectedItem;


    public GalleryAdapter(Cursor cursor, SelectionListener listener) {
        super(cursor);
        this.listener = listener;
        this.selectedPosition = -1;
        this.selectedItem = null;
    }


    //prefers the legacy resource name when the app still defines it
    private String getLocalizedString(Context context, String resourceName, int stringID) {
        String resourceStringName;
        // getIdentifier returns 0 when the app defines no string with that name, so the supplied
        // rc_ id is used instead.
        if (context.getResources().getIdentifier(resourceName, "string", context.getPackageName()) != 0) {
            DimeLog.warn(resourceName + " key is deprecated, please use rc_" + resourceName);
            resourceStringName = context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
        } else {
            resourceStringName = context.getString(stringID);
        }
        return resourceStringName;
    }


    /* CursorAdapter */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Cursor cursor) {
        bindImage((ImageHolder) viewHolder, position, cursor);
    }

    public void bindImage(ImageHolder viewHolder, final int position, Cursor cursor) {
        Object picture;
        final String path;
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //using content uris
            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idColumnIndex);
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            path = DateViewUtils.getPath(viewHolder.imageView.getContext(), uri);
            picture = uri;
        } else {
            //using path images
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            picture = null;
            uri = null;
        }

        // Without a listener, rows get no click handler and cannot be selected.
        if (listener != null) {
            //using listener
            viewHolder.clickableFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item passed is the Uri on Q and later, otherwise the path; the position
                    // is the one captured when this row was bound.
                    toggleSelection(position, uri == null ? path : uri);
                }
            });

            // Because selection is reported here, the listener is called again each time the
            // selected row is rebound, for example after scrolling back to it.
            if (selectedPosition == position) {
                //current position is active
                viewHolder.itemView.setSelected(true);
                listener.onItemSelected(picture != null ? picture : path);  //still need to notify listener about the selection when this is called
            } else {
                //current position is inactive
                viewHolder.itemView.setSelected(false);
            }
        }

        viewHolder.imageView.setContentDescription(getLocalizedString(viewHolder.imageView.getContext(), "row_gallery_img", StringIds.rc_row_gallery_img));

        Glide
                .with(viewHolder.imageView.getContext())
                .load(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "file://" + path : picture)
                .centerCrop()
                .placeholder(RcDrawables.gallery_placeholder)
                .into(viewHolder.imageView);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(RcLayouts.mitanix_row_gallery_linear, parent, false);
        return new ImageHolder(view);
    }


    /* Listener responsible */
    void toggleSelection(int position, Object item) {
        // Trace: row 3 is selected and row 5 is clicked. Row 3 is redrawn, onItemDeselected(item3,
        // true) fires, then row 5 becomes selected and is redrawn, and its bind reports
        // onItemSelected. Clicking row 5 again redraws it, fires onItemDeselected(item5, false)
        // and resets the selection to -1.
        if (selectedPosition != -1) {
            //currently something is selected
            notifyItemChanged(selectedPosition);
            if (selectedItem != null) {
                // The flag is true when another row replaces the selection, and false when the
                // same row is clicked again or the selection is cleared.
                listener.onItemDeselected(selectedItem, selectedPosition != position);
            }
        }

        if (selectedPosition == position) {
            //same view clicked twice
            selectedPosition = -1;
            selectedItem = null;
        } else {
            //selecting the image
            selectedPosition = position;
            selectedItem = item;
            notifyItemChanged(selectedPosition);
        }
    }

    public void clearSelection() {
        // Passing the selected position takes the same-row branch, so the current item is
        // deselected with false and the state resets; with nothing selected, this does nothing.
        toggleSelection(selectedPosition, null);
    }
}
