package app.media;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter over the rows of a Cursor, swapped in as a loader delivers them. */
public abstract class CursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;

    public CursorAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            onBindViewHolder(viewHolder, position, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor != cursor) {
            cursor = newCursor;
            notifyDataSetChanged();
        }
    }
}
