/*
 * Holds one banner registration, a banner id paired with the BannerListener to notify.
 * RequestManager queues these and treats two as the same when the ids match ignoring case and the
 * listener is the same object.
 */
package app.core;

import app.callbacks.BannerListener;

public class PromoBanner {

   private String bannerId;
   private BannerListener listener;

   public String getBannerId() {
      return bannerId;
   }

   public BannerListener getListener() {
      return listener;
   }

   public void setBannerId(String bannerId) {
      this.bannerId = bannerId;
   }

   public void setListener(BannerListener listener) {
      this.listener = listener;
   }

}
