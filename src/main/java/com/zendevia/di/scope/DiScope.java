package com.zendevia.di.scope;

import com.zendevia.di.common.DiNode;
import com.zendevia.di.common.Key;
import com.zendevia.di.module.DiModule;

import java.util.List;
import java.util.Set;

import rk.l_2;

/**
 * A scope holds modules and can defer to a parent scope reached through getParentScope.
 */
public interface DiScope extends DiNode {
    void bind(DiScope scope);

    <T> boolean find(Key<T> key);

    Set<DiModule> getModules();

    DiScope getParentScope();

    String getScopeId();

    void module(DiModule module);

    void module(l_2 block);

    void modules(List<? extends DiModule> modules);

    void modules(DiModule... modules);

    void setParentScope(DiScope parentScope);
}
