/*
 * Holds one contact (id, name, number, category, type and a selection flag kept as a string) and
 * passes it between components as a Parcelable. Identity is the contact id alone, because equals
 * and hashCode ignore every other field. So two entries with the same id but different numbers
 * count as one contact in sets and in list lookups.
 */
package com.pelnora.selfcare.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetails implements Parcelable {

    private String name;
    private String number;
    private final String contactId;
    private final String category;
    private String selected;
    private final String type;


    /**
     * New contacts start unselected, with selected holding the string false.
     */
    public ContactDetails(String contactId, String name, String number, String category, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
        this.contactId = contactId;
        this.category = category;
        selected = "false";

    }

    public String getContactId() {
        return contactId;
    }

    public String getType() {
        return type;
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // A null contactId makes the equals call throw inside the try; the exception is caught, so
        // such a contact compares unequal to any object.
        try {
            if (obj instanceof ContactDetails) {
                ContactDetails con = (ContactDetails) obj;
                return contactId.equals(con.getContactId());
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which still satisfies the hashCode contract because such contacts
        // never compare equal.
        return contactId == null ? 0 : contactId.hashCode();
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read by position, so this field order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(contactId);
        dest.writeString(category);
        dest.writeString(selected);
        dest.writeString(type);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected ContactDetails(Parcel in) {
        this.name = in.readString();
        this.number = in.readString();
        this.contactId = in.readString();
        this.category = in.readString();
        this.selected = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<ContactDetails> CREATOR = new Parcelable.Creator<ContactDetails>() {
        @Override
        public ContactDetails createFromParcel(Parcel source) {
            return new ContactDetails(source);
        }

        @Override
        public ContactDetails[] newArray(int size) {
            return new ContactDetails[size];
        }
    };
}
