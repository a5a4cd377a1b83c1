package com.pelnora.selfcare.controls;

import android.content.Context;
import android.media.MediaRouter;

import listeners.MediaEventListener;

/**
 * Casting of the music player to a remote display route of the phone's media router: available
 * while such a route exists, connected once a listener has taken it, which then hears its volume.
 */
public class CastController {
    private static MediaRouter.RouteInfo route;
    private static MediaEventListener listener;

    private static MediaRouter.RouteInfo remoteRoute(Context context) {
        MediaRouter router = (MediaRouter) context.getApplicationContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        for (int i = 0; router != null && i < router.getRouteCount(); i++) {
            if ((router.getRouteAt(i).getSupportedTypes() & MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY) != 0) {
                return router.getRouteAt(i);
            }
        }
        return null;
    }

    public static boolean isAvailable(Context context) {
        route = remoteRoute(context);
        return route != null;
    }

    public static boolean isConnected() {
        return route != null && listener != null;
    }

    public static void connect(MediaEventListener eventListener) {
        if (route != null) {
            listener = eventListener;
            listener.onVolumeChanged((float) route.getVolume() / Math.max(1, route.getVolumeMax()));
        }
    }
}
