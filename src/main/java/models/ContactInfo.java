package models;

/**
 * A name and phone number offered as a suggestion: BalanceTransfer and TopUpNative make one per
 * prepaid sub-account, and ContactAdapter2 lists and filters them by number.
 */
public class ContactInfo {

    private final String name;
    private final String phone;

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
