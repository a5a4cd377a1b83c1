package com.pelnora.selfcare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One name/value row of a details list (HtmlDetailsAdapter shows the name as title, the value under it).
 * The cash-in and top-up screens hand the rows to TransactionStatus as a parcelable list.
 */
public class Details implements Parcelable {
    private final String name;
    private final String value;

    public Details(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(value);
    }

    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel in) {
            return new Details(in.readString(), in.readString());
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };
}
