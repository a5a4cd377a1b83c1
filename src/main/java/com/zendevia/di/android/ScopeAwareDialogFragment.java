/*
 * Ties a DialogFragment's lifetime to a DI scope: onCreate binds to the scope id that
 * findParentScopeId reports for this fragment, and onDestroy unbinds it. Both calls delegate to
 * ScopeComponent's default implementations.
 */
package com.zendevia.di.android;

import android.os.Bundle;

import com.zendevia.di.scope.ScopeComponent;

public abstract class ScopeAwareDialogFragment extends androidx.fragment.app.DialogFragment implements ScopeComponent {
    @Override
    public void bindDi(String scopeId) {
        ScopeComponent.DefaultImpls.bindDi(this, scopeId);
    }

    @Override
    public void unbindDi() {
        ScopeComponent.DefaultImpls.unbindDi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bindDi(ExtensionsKt.findParentScopeId(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbindDi();
    }
}
