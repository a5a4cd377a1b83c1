package ApiCallbacks;

/** The three buttons of an info dialog (first, third and second button), each with the dialog's request code. */
public interface BannerListener2 {

    void onPositiveAction(int requestCode);

    void onNeutralAction(int requestCode);

    void onNegativeAction(int requestCode);
}
