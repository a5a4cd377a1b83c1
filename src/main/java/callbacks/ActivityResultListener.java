package callbacks;

import android.widget.TextView;

/** Receives the item picked in a search list, with its position and the field it fills. */
public interface ActivityResultListener {

    void onItemSelected(String item, int position, TextView target);
}
