/*
 * Singleton registry that broadcasts a JSON payload and a source string to observers held through
 * WeakReferences, so registering does not keep an observer alive. Lookups purge entries whose
 * observer has been collected, and adding the same instance twice has no effect.
 */
package app.core;

import com.pelnora.selfcare.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ObserverRegistry {

    private static ObserverRegistry instance = null;

    public interface Observer {
        void onEvent(JSONObject data, String source);
    }

    private final List observers = new ArrayList();

    private ObserverRegistry() {

    }

    public static ObserverRegistry getInstance() {
        if (instance == null)
            instance = new ObserverRegistry();
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void addObserver(Observer observer) {
        if (indexOfObserver(observer) == -1)
            observers.add(new WeakReference(observer));
    }

    public int indexOfObserver(Observer observer) {
        // Scans backward so removals do not skip entries; matching is by identity, not equals.
        for(int i = observers.size() - 1 ; i >= 0 ; --i) {
            final Observer ref = (Observer) ((WeakReference) observers.get(i)).get();
            if (ref == null)
                observers.remove(i);
            else if (ref == observer)
                return i;
        }
        return -1;
    }

    /**
     * An observer that throws is logged and delivery continues with the next one, because the
     * catch wraps each call.
     */
    @SuppressWarnings("unchecked")
    public void notifyObservers(JSONObject data, String source) {
        // Iterates over a copy, so an observer that adds or removes observers inside onEvent does
        // not disturb this loop; such changes take effect from the next notification.
        final List snapshot = new ArrayList(observers);
        for(int i = 0 ; i < snapshot.size() ; ++i) {
            final Observer ref = (Observer) ((WeakReference) snapshot.get(i)).get();
            if (ref != null) {
                try {
                    ref.onEvent(data, source);
                }
                catch(Exception ex) { AppLogger.logException(ex); }
            }
        }
    }

    public void removeObserver(Observer observer) {
        final int idx = indexOfObserver(observer);
        if (idx != -1)
            observers.remove(idx);
    }

}
