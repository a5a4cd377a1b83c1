package app.core;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.PelnoraApp;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

public class ActivityLauncher {

    /**
     * private variable
     */
    private final ActivityResultLauncher launcher;
    private ResultCallback callback;

    /**
     * Private constructor
     *
     * @param activity activity instance
     * @param contract contract of activity
     * @param callback call back obj
     */
    private ActivityLauncher(@NonNull ComponentActivity activity, @NonNull ActivityResultContract contract, ResultCallback callback) {
        this.callback = callback;
        // The launcher is registered in the constructor, so an instance must be created before the
        // activity is started; registering later is refused by the activity result API.
        launcher = activity.registerForActivityResult(contract, this::onActivityResult);
    }

    /**
     * On result listener for activity
     *
     * @param result result data
     */
    private void onActivityResult(Object result) {
        // A result with no callback set is dropped, and the awaiting flag stays set.
        if (callback != null) {
            PelnoraApp.isAwaitingActivityResult = false;
            callback.onResult(result);
        }
    }

    /**
     * Creates the wrapper with the default contract
     *
     * @param activity activity pointer
     * @return ActivityLauncher instance
     */
    public static ActivityLauncher create(@NonNull ComponentActivity activity) {
        return create(activity, new ActivityResultContracts.StartActivityForResult());
    }

    /**
     * Creates the wrapper with contract
     *
     * @param activity activity pointer
     * @return ActivityLauncher instance
     */
    public static ActivityLauncher create(@NonNull ComponentActivity activity, @NonNull ActivityResultContract contract) {
        return create(activity, contract, null);
    }

    /**
     * Creates the wrapper with contract and call back
     *
     * @param activity activity pointer
     * @return ActivityLauncher instance
     */
    public static ActivityLauncher create(@NonNull ComponentActivity activity, @NonNull ActivityResultContract contract, ResultCallback resultCallback) {
        return new ActivityLauncher(activity, contract, resultCallback);
    }

    public static ActivityLauncher createWithAlternateContract(@NonNull ComponentActivity activity) {
        return create(activity, new ActivityResultContracts.RequestMultiplePermissions());
    }

    /**
     * Launches the contract with the given input.
     *
     * @param bundle launch input
     */
    public void launch(Object bundle, ResultCallback resultCallback) {
        // A null callback keeps the previous one, so one launcher serves many launches and the
        // last callback passed in gets every later result.
        if (resultCallback != null) {
            this.callback = resultCallback;
        }
        launcher.launch(bundle);
    }

    /**
     * The callback interface for result listener
     */
    public interface ResultCallback {
        void onResult(Object result);
    }
}
