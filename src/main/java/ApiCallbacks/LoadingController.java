package ApiCallbacks;

/** A screen that shows a loading state while a popup's content is fetched. */
public interface LoadingController {

    void showLoader();

    void hideLoader();
}
