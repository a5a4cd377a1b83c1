package callbacks;

/** Told which tab was selected, with its title. */
public interface TabSelectionListener {

    void onTabSelected(int position, String title);
}
