/*
 * Holds a category's id, name and icon as plain fields that start as empty strings. getValue,
 * getTitle and getIconUrl return the same three fields under the names a picker row reads.
 * isExpanded and setExpanded work on the selected flag itself, so expanding a row and choosing it
 * are one state. Parcelling writes and reads the fields in one fixed order.
 */
package com.pelnora.selfcare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VIP offer category as the category picker lists it (id, name, icon). Its selected state is the
 * one the picker's rows show as expanded and the pages send back as the chosen categories.
 */
public class Detail implements Parcelable {
    private String id = "";
    private String categoryName = "";
    private String categoryIcon = "";
    /**
     * The only state behind both the selected and the expanded accessors.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return id;
    }

    public String getTitle() {
        return categoryName;
    }

    public String getIconUrl() {
        return categoryIcon;
    }

    public boolean isExpanded() {
        return selected;
    }

    public void setExpanded(boolean expanded) {
        selected = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is id, name, icon, then the flag. createFromParcel must read in exactly
        // this order, or values shift into the wrong fields.
        out.writeString(id);
        out.writeString(categoryName);
        out.writeString(categoryIcon);
        out.writeInt(selected ? 1 : 0);
    }

    public static final Creator<Detail> CREATOR = new Creator<Detail>() {
        @Override
        public Detail createFromParcel(Parcel in) {
            Detail detail = new Detail();
            // If a setter stored null, readString returns null here, so a restored Detail can hold
            // null where a new one holds an empty string.
            detail.id = in.readString();
            detail.categoryName = in.readString();
            detail.categoryIcon = in.readString();
            // The flag is written as 1 or 0, and any other int reads back as false.
            detail.selected = in.readInt() == 1;
            return detail;
        }

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
        }
    };
}
