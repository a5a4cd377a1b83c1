/*
 * Caches promo banner data from one API response and serves it to listeners that register for a
 * banner id. register queues a PromoBanner entry, and checkRefresh decides between serving from
 * memory and fetching. When a fetch completes, handleResponse stores the banners, the sim-specific
 * extras and the id list. applyBannerData then dequeues each entry and either hands it its banners
 * or just calls refresh. completeAll flushes the queue by calling refresh on every listener.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callbacks.BannerListener;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {

   private static RequestManager instance;

   /**
    * Pending registrations. A copy-on-write list lets applyBannerData and completeAll remove
    * entries while looping, since each loop walks a snapshot.
    */
   private final List entries = new CopyOnWriteArrayList<>();
   private JSONArray banners;
   private JSONObject simStatus;
   /**
    * Held as ,id1,id2, so that a lookup of ,id, matches whole ids only. For allpromobids 12,34, id
    * 34 matches but 3 does not. Empty means no data.
    */
   private String promoIds = "";
   /**
    * -1 before any fetch, 1 while a fetch is running, and 0 after a response or an error.
    */
   int loadState = -1;

   public static RequestManager getInstance() {
      if (instance == null) {
         instance = new RequestManager();
      }
      return instance;
   }

   private void addEntry(PromoBanner promober) {
      if (findEntry(promober) == null) {
         entries.add(promober);
      }
   }

   private void applyPromoBanners(PromoBanner pb, JSONObject jsonObject) {
      try {
         // Re-parsing from text gives a fresh array, so appending the sim banners leaves the
         // cached banners unchanged.
         JSONArray promoBannerArray = new JSONArray(jsonObject.getJSONArray("promobanners").toString());
         if (simStatus != null) {
            int uiMonIndex = AppUtils.getCachedIntValue();
            // A cached index of -1 skips the sim additions. Otherwise the index, as a string, keys
            // into simstatus, and if several entries match the banner id, the last one wins.
            if (uiMonIndex != -1) {
               JSONArray simArray = simStatus.optJSONArray("" + uiMonIndex);
               JSONArray simBanners = null;
               if (simArray != null) {
                  for (int i = 0; i < simArray.length(); i++) {
                     JSONObject bannerObj = simArray.getJSONObject(i);
                     if (pb.getBannerId().equalsIgnoreCase(bannerObj.optString("bannerid"))) {
                        simBanners = bannerObj.optJSONArray("promobanners");
                     }
                  }
               }

               if (simBanners != null) {
                  for (int i = 0; i < simBanners.length(); i++) {
                     promoBannerArray.put(simBanners.optJSONObject(i));
                  }
               }
            }
         }
         pb.getListener().onBannersLoaded(promoBannerArray);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Each entry is removed before it is answered. An id missing from promoIds gets refresh, an id
    * with a matching banner gets its banners, and a listed id with no matching banner gets no
    * callback.
    */
   private void applyBannerData() {
      for (Object obj : entries) {
         PromoBanner pb = (PromoBanner) obj;
         if (pb != null) {
            removeEntry(pb);
            try {
               if (!promoIds.contains("," + pb.getBannerId() + ",")) {
                  pb.getListener().refresh();
                  continue;
               }
               int count = banners.length();
               for (int i = 0; i < count; i++) {
                  JSONObject banner = banners.getJSONObject(i);
                  if (pb.getBannerId().equalsIgnoreCase(banner.optString("bannerid"))) {
                     applyPromoBanners(pb, banner);
                     break;
                  }
               }
            } catch (Exception e) {
               AppLogger.logException(e);
            }
         }
      }
   }


   /**
    * With no data in memory, waiting entries are flushed with refresh instead of being kept.
    */
   private void refreshBanners() {
      try {
         if (banners == null || promoIds.isEmpty()) {
            completeAll();
            return;
         }
         applyBannerData();
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Scans from the end, so removing null slots by index does not shift items not yet visited.
    */
   private PromoBanner findEntry(PromoBanner promober) {
      for (int i = entries.size() - 1; i >= 0; i--) {
         PromoBanner pb = (PromoBanner) entries.get(i);
         if (pb == null) {
            entries.remove(i);
         } else if (pb.getBannerId().equalsIgnoreCase(promober.getBannerId()) && pb.getListener() == promober.getListener()) {
            return pb;
         }
      }
      return null;
   }

   /**
    * Runs on the callback's background thread, and all listener work is posted to the main looper.
    * A status_code other than 0, or a response without banners, flushes every entry with refresh.
    */
   final void handleResponse(Context context, JSONObject jsonObject, boolean offline) {
      try {
         loadState = 0;
         if (!jsonObject.optString("status_code").equalsIgnoreCase("0")) {
            new Handler(Looper.getMainLooper()).post(this::completeAll);
            return;
         }
         if (jsonObject.has("simstatus")) {
            simStatus = jsonObject.optJSONObject("simstatus");
         }

         if (jsonObject.has("banners")) {
            // Only a live response records allpromobannertime_local, so a cached one does not lead
            // checkRefresh to treat the current server value as already fetched.
            if (!offline) {
               SecurePrefs.getInstance(context).putString("allpromobannertime_local", SecurePrefs.getInstance(context).getString("allpromobannertime"));
            }
            banners = jsonObject.getJSONArray("banners");
            promoIds = "," + jsonObject.optString("allpromobids") + ",";

            if (jsonObject.has("offerbanners") && jsonObject.optJSONArray("offerbanners") != null && Objects.requireNonNull(jsonObject.optJSONArray("offerbanners")).length() > 0) {
               JSONArray offerBannersArray = jsonObject.getJSONArray("offerbanners");
               for (int i = 0; i < offerBannersArray.length(); i++) {
                  JSONObject jsonObject1 = offerBannersArray.getJSONObject(i);
                  SecurePrefs.getInstance(context).putString("bid_" + jsonObject1.optString("bid"), jsonObject1.optString("ud"));
               }
            }

            new Handler(Looper.getMainLooper()).post(() -> {
               try {
                  applyBannerData();
               } catch (Exception e) {
                  AppLogger.logException(e);
               }
            });
            return;
         }
         new Handler(Looper.getMainLooper()).post(this::completeAll);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   public void register(String bannerId, BannerListener listener) {
      try {
         PromoBanner pb = new PromoBanner();
         pb.setListener(listener);
         pb.setBannerId(bannerId);
         addEntry(pb);
         // While a fetch is in flight the entry just waits; handleResponse or the error path will
         // answer it.
         if (loadState != 1) {
            refreshBanners();
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }


   final void completeAll() {
      try {
         for (Object obj : entries) {
            PromoBanner pb = (PromoBanner) obj;
            if (pb != null) {
               pb.getListener().refresh();
               removeEntry(pb);
            }
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * loadState is set before the request, so registrations made in the meantime wait for the
    * result.
    */
   public void fetchBanners(Context context, int cacheState) {
      loadState = 1;
      ApiRequests.getInstance().getAllPromoBanners(context, cacheState, new PromoBannerCallback(this, context));
   }

   public void clearState() {
      try {
         banners = null;
         promoIds = "";
         entries.clear();
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   public void removeEntry(PromoBanner entry) {
      try {
         entries.remove(entry);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   public void clearCache() {
      try {
         banners = null;
         promoIds = "";
         entries.clear();
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Stores the server value, then compares it with the value recorded at the last live fetch. If
    * both are X and data is in memory, entries are served with no call. If both are X but nothing
    * is in memory, it fetches with cache state 3. An empty or different value fetches with cache
    * state 7.
    */
   public void checkRefresh(Context context, String serverVal) {
      int cacheState = 7;
      SecurePrefs.getInstance(context).putString("allpromobannertime", serverVal);
      if (!TextUtils.isEmpty(serverVal) && serverVal.equalsIgnoreCase(SecurePrefs.getInstance(context).getString("allpromobannertime_local"))) {
         if (banners != null && !promoIds.isEmpty()) {
            applyBannerData();
            return;
         }
         cacheState = 3;
      }

      AppLogger.logInfo("CLEARING API CALL obannertime_local", "CLEARING API CALL obannertime_local");
      fetchBanners(context, cacheState);
   }
}
