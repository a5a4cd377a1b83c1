package ApiCallbacks;

/** Told each time a banner carousel scrolls to another page. */
public interface BannerCallback {

    void onBannerScrolled(int position, float positionOffset, int positionOffsetPixels, String bannerId,
                          boolean isFirst, boolean isRed, boolean isLast);
}
