/*
 * Names integer identifiers for the place autocomplete elements as constants; the class is
 * abstract and holds nothing else.
 */
package places;

public abstract class id {
    /**
     * Values rise by one per entry, so every name here maps to a distinct number.
     */
    public static final int place_autocomplete_clear_button = 2131363415;
    public static final int place_autocomplete_powered_by_google = 2131363416;
    public static final int place_autocomplete_prediction_primary_text = 2131363417;
    public static final int place_autocomplete_prediction_secondary_text = 2131363418;
    public static final int place_autocomplete_progress = 2131363419;
    public static final int place_autocomplete_search_button = 2131363420;
    public static final int place_autocomplete_search_input = 2131363421;
    public static final int place_autocomplete_separator = 2131363422;
}
