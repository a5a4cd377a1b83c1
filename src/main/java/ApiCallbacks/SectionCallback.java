package ApiCallbacks;

import org.json.JSONObject;

/** The screen hosting server-driven sections, told how their loading goes. */
public interface SectionCallback {

    void onConfigUpdated();

    void refreshPromoBanners();

    void onHeaderData(JSONObject header);

    void onSectionsLoaded();
}
