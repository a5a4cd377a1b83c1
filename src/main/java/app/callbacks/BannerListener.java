package app.callbacks;

/** Registered with RequestManager for one promo banner id: told the banners, or asked to refresh when none came. */
public interface BannerListener {

    void onBannersLoaded(Object banners);

    void refresh();
}
