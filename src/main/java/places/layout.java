/*
 * Names integer identifiers for the place autocomplete layouts as constants, with consecutive
 * values and no other members.
 */
package places;

public abstract class layout {
    public static final int place_autocomplete_fragment = 2131558951;
    public static final int place_autocomplete_item_powered_by_google = 2131558952;
    public static final int place_autocomplete_item_prediction = 2131558953;
    public static final int place_autocomplete_progress = 2131558954;
}
