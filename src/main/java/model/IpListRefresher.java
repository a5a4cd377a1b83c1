package model;

import org.json.JSONObject;

/** One pack of the switch-packs sheet: its name, icon, link, and the JSON it came from. */
public class IpListRefresher {
    private final String title;
    private final String imageUrl;
    private final String url;
    private final JSONObject data;

    public IpListRefresher(String title, String imageUrl, String url, JSONObject data) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getData() {
        return data;
    }
}
