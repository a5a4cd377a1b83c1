/*
 * Holds one asset folder mapping as it moves between the database and the code that copies
 * folders. Several getters return the same field: getUniqueId and getRemotePath give the key,
 * getSourcePath and getFromPath the temporary path, and getTargetPath, getToPath and
 * getDestinationPath the main path. The two folder names have setters but no getters, so they only
 * reach storage through toContentValues and come back through readFromCursor.
 */
package app.chatstore;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A downloaded asset folder waiting to be moved from its temporary folder (source) into its main
 * folder (target), keyed by the asset's name and id.
 */
public class FileMapping {
    private Long id;
    private String key;
    private String mainDirName;
    private String tmpDirName;
    private String mainPath;
    private String tmpPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueId() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The asset this mapping was downloaded for (name and id on the server). */
    public String getRemotePath() {
        return key;
    }

    public void setMainDirName(String mainDirName) {
        this.mainDirName = mainDirName;
    }

    public void setTmpDirName(String tmpDirName) {
        this.tmpDirName = tmpDirName;
    }

    public void setMainPath(String mainPath) {
        this.mainPath = mainPath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }

    public String getSourcePath() {
        return tmpPath;
    }

    public String getFromPath() {
        return tmpPath;
    }

    public String getTargetPath() {
        return mainPath;
    }

    public String getToPath() {
        return mainPath;
    }

    public String getDestinationPath() {
        return mainPath;
    }

    /**
     * Uses the given map, or a new one when it is null. _id is put only when an id is set, so an
     * insert without one gets a new row id. The other five columns are always written, null ones
     * as null values.
     */
    public ContentValues toContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        if (id != null) {
            values.put("_id", id);
        }
        values.put("uniqueid", key);
        values.put("main_dir", mainDirName);
        values.put("tmp_dir", tmpDirName);
        values.put("main_path", mainPath);
        values.put("tmp_path", tmpPath);
        return values;
    }

    /**
     * Reads columns by position: _id, uniqueid, main_dir, tmp_dir, main_path, tmp_path. A query
     * with any other column order would fill the wrong fields. A NULL _id becomes a null id.
     */
    public void readFromCursor(Cursor cursor) {
        id = cursor.isNull(0) ? null : cursor.getLong(0);
        key = cursor.getString(1);
        mainDirName = cursor.getString(2);
        tmpDirName = cursor.getString(3);
        mainPath = cursor.getString(4);
        tmpPath = cursor.getString(5);
    }
}
