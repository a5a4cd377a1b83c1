/*
 * Relays the promo banner API result to RequestManager: a response is handled on a new background
 * thread, while an error resets the load state and flushes waiting entries.
 */
package app.core;

import android.content.Context;

import ApiCallbacks.ResponseListener;

import org.json.JSONObject;

class PromoBannerCallback implements ResponseListener {

   final Context context;
   final RequestManager requestManager;

   PromoBannerCallback(RequestManager instance, Context context) {
      this.requestManager = instance;
      this.context = context;
   }

   @Override
   public void onApiResponse(int reqID, Object response, boolean isCached, Object extra) {
      new Thread(() -> requestManager.handleResponse(context, (JSONObject) response, isCached)).start();
   }

   @Override
   public void onError2(int reqID, String extra) {
      // Once loadState is 0, later register calls are answered immediately instead of waiting for
      // a load.
      requestManager.loadState = 0;
      requestManager.completeAll();
   }
}
