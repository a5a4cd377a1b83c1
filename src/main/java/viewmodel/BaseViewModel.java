package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import callback.ResponseCallback;

/**
 * The view models' base: each one is the ResponseCallback of the requests it sends and publishes
 * the answers through its LiveData.
 */
public abstract class BaseViewModel extends AndroidViewModel implements ResponseCallback {

    public BaseViewModel(Application application) {
        super(application);
    }
}
