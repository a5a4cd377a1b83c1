package collection;

/** One choice of a quick-reply picker: the structured item's uuid and its title. */
public class CollectionItem {
    public final String uuid;
    public final String title;

    public CollectionItem(String uuid, String title) {
        this.uuid = uuid;
        this.title = title;
    }
}
