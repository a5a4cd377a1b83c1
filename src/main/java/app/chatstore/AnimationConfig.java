/*
 * Holds one loader animation, built either from a server JSON entry via from or from a database
 * row via readFromCursor. toContentValues writes it back under the same column names that from
 * reads as JSON keys, so one set of names serves both the server answer and the "loaders" table.
 */
package app.chatstore;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/** A page loader animation: its type ("1" two images, "2"/"3" one banner), colour and images. */
public class AnimationConfig {
    private Long id;
    private String animId;
    private String type;
    private String backgroundColor;
    private String primaryImage;
    private String secondaryImage;

    /** A loader of the home's home/getloaders answer, whose keys are the columns it is kept under. */
    public static AnimationConfig from(JSONObject json) {
        AnimationConfig config = new AnimationConfig();
        // optString gives "" for a missing key, so absent JSON fields become empty strings, not
        // null, while id stays null until setId or readFromCursor sets it.
        config.animId = json.optString("animid");
        config.type = json.optString("type");
        config.backgroundColor = json.optString("bgcolor");
        config.primaryImage = json.optString("image1");
        config.secondaryImage = json.optString("image2");
        return config;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getSecondaryImage() {
        return secondaryImage;
    }

    public ContentValues toContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (id != null) {
            values.put("_id", id);
        }
        values.put("animid", animId);
        values.put("type", type);
        values.put("bgcolor", backgroundColor);
        values.put("image1", primaryImage);
        values.put("image2", secondaryImage);
        return values;
    }

    /**
     * Reads by position, so the cursor must list _id first, then animid, type, bgcolor, image1 and
     * image2 in the order toContentValues writes them. A NULL _id becomes a null id.
     */
    public void readFromCursor(Cursor cursor) {
        id = cursor.isNull(0) ? null : cursor.getLong(0);
        animId = cursor.getString(1);
        type = cursor.getString(2);
        backgroundColor = cursor.getString(3);
        primaryImage = cursor.getString(4);
        secondaryImage = cursor.getString(5);
    }
}
