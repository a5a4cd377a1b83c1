package resources;

/** The chat SDK's attr resources, by name. */
public final class AttrIds {
    public static final int colorPrimary = androidx.appcompat.R.attr.colorPrimary;
}
