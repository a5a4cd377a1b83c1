package app.core;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import com.pelnora.selfcare.PelnoraApp;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

public class ActivityLauncher<Input, Result> {

    /**
     * private variable
     */
    private final ActivityResultLauncher<Input> launcher;
    private ResultCallback<Result> callback;

    /**
     * Private constructor
     *
     * @param activity activity instance
     * @param contract contract of activity
     * @param callback call back obj
     */
    private ActivityLauncher(@NonNull ComponentActivity activity, @NonNull ActivityResultContract<Input, Result> contract, ResultCallback<Result> callback) {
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
    private void onActivityResult(Result result) {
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
    public static ActivityLauncher<Intent, ActivityResult> create(@NonNull ComponentActivity activity) {
        return create(activity, new ActivityResultContracts.StartActivityForResult());
    }

    /**
     * Creates the wrapper with contract
     *
     * @param activity activity pointer
     * @return ActivityLauncher instance
     */
    public static <I, O> ActivityLauncher<I, O> create(@NonNull ComponentActivity activity, @NonNull ActivityResultContract<I, O> contract) {
        return create(activity, contract, null);
    }

    /**
     * Creates the wrapper with contract and call back
     *
     * @param activity activity pointer
     * @return ActivityLauncher instance
     */
    public static <I, O> ActivityLauncher<I, O> create(@NonNull ComponentActivity activity, @NonNull ActivityResultContract<I, O> contract, ResultCallback<O> resultCallback) {
        return new ActivityLauncher<>(activity, contract, resultCallback);
    }

    public static ActivityLauncher<String[], Map<String, Boolean>> createWithAlternateContract(@NonNull ComponentActivity activity) {
        return create(activity, new ActivityResultContracts.RequestMultiplePermissions());
    }

    /**
     * Launches the contract with the given input.
     *
     * @param bundle launch input
     */
    public void launch(Input bundle, ResultCallback<Result> resultCallback) {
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
    public interface ResultCallback<O> {
        void onResult(O result);
    }
}
