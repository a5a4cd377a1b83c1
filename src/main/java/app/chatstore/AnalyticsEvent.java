/*
 * Holds one popup showing and turns it into ContentValues for the "popups" table. Several setters
 * write the same field: setId(String) and setItemId set the popup id, setStatus, setEventType and
 * setAction set the status, and setExtra and setRemarks set the extra text. toContentValues is the
 * only way these values leave the object, since only the row id has a getter.
 */
package app.chatstore;

import android.content.ContentValues;

/** One showing of a server popup (id, campaign id, user action, date), kept in "popups". */
public class AnalyticsEvent {
    private Long rowId;
    private String popupId;
    private String cid;
    private String status;
    private String timestamp;
    private String extra;

    public Long getId() {
        return rowId;
    }

    /**
     * setId(null) does not compile without a cast, because both setId overloads accept null.
     */
    public void setId(Long rowId) {
        this.rowId = rowId;
    }

    /** The popup's own id from the server. */
    public void setId(String popupId) {
        this.popupId = popupId;
    }

    public void setItemId(String popupId) {
        this.popupId = popupId;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /** What the user did with the popup ("1" shown). */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setEventType(String status) {
        this.status = status;
    }

    public void setAction(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRemarks(String extra) {
        this.extra = extra;
    }

    /**
     * Fills the map passed in, or a new one when it is null. _id is written only when a row id is
     * set, so an insert without one lets the database assign it. Null fields are still put, as
     * null values.
     */
    public ContentValues toContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (rowId != null) {
            values.put("_id", rowId);
        }
        values.put("popup_id", popupId);
        values.put("popup_cid", cid);
        values.put("user_status", status);
        values.put("date", timestamp);
        values.put("extra", extra);
        return values;
    }
}
