/*
 * Binds cursor rows into a badge and a date-time text view, reading columns by index instead of
 * SimpleCursorAdapter's from/to mapping.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class CursorRowAdapter extends SimpleCursorAdapter {

    public CursorRowAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                            int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Column 1 fills the badge and column 2 the date, so the cursor's projection order must match;
     * super.bindView is not called.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView badge = view.findViewById(R.id.badge);
        TextView dateTime = view.findViewById(R.id.dateTime);
        // A failed read is logged, and the row keeps its previous text.
        try {
            badge.setText(cursor.getString(1));
            String dateTimeString = cursor.getString(2);
            dateTime.setText(dateTimeString);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
