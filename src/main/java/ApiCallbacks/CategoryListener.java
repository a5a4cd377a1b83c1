package ApiCallbacks;

/** Choice made in a category popup. */
public interface CategoryListener {

    void onEventIgnored(int requestId, Object data);

    void onCategoryAction(int requestId, Object data);
}
