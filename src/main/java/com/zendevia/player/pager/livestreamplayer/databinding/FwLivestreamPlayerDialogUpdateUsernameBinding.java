/*
 * Binds the update-username dialog layout. inflate builds the tree and calls bind, which finds two
 * buttons, an edit text and an error text view under the LinearLayout root and stores them in
 * final fields. Each lookup runs only after the previous one succeeded. The first missing view
 * stops the chain with an exception naming its ID, so callers never receive an instance with a
 * null field.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerDialogUpdateUsernameBinding {
    public final AppCompatButton btnCancel;
    public final AppCompatButton btnSave;
    public final EditText etUsername;
    private final LinearLayout rootView;
    public final TextView tvError;

    public static FwLivestreamPlayerDialogUpdateUsernameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FwLivestreamPlayerDialogUpdateUsernameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with parent for layout params but attaches separately, so the returned
        // binding's root is the dialog layout itself; parent may be null only when attachToParent
        // is false.
        View root = inflater.inflate(R.layout.fw_livestream_player__dialog_update_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so if bind throws, the root has already been added
        // to parent.
        return bind(root);
    }

    public View getRootView() {
        return getRoot();
    }

    private FwLivestreamPlayerDialogUpdateUsernameBinding(LinearLayout rootView, AppCompatButton btnCancel, AppCompatButton btnSave, EditText etUsername, TextView tvError) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSave = btnSave;
        this.etUsername = etUsername;
        this.tvError = tvError;
    }

    public static FwLivestreamPlayerDialogUpdateUsernameBinding bind(View rootView) {
        // Checks run in the order btnCancel, btnSave, etUsername, tvError, and id is updated
        // before each one. If btnCancel and btnSave exist but etUsername does not, control reaches
        // the throw with id equal to R.id.etUsername.
        int id = R.id.btnCancel;
        AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
        if (btnCancel != null) {
            id = R.id.btnSave;
            AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave != null) {
                id = R.id.etUsername;
                EditText etUsername = ViewBindings.findChildViewById(rootView, id);
                if (etUsername != null) {
                    id = R.id.tvError;
                    TextView tvError = ViewBindings.findChildViewById(rootView, id);
                    if (tvError != null) {
                        // Only reached when all four lookups returned non-null; the root must be a
                        // LinearLayout or the cast throws ClassCastException.
                        return new FwLivestreamPlayerDialogUpdateUsernameBinding((LinearLayout) rootView, btnCancel, btnSave, etUsername, tvError);
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the exception text.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
