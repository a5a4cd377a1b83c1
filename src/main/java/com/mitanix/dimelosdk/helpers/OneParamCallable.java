/*
 * Generic single-argument function that returns a ReturnType from a ParamType.
 */
package com.mitanix.dimelosdk.helpers;

public interface OneParamCallable<ReturnType, ParamType> {
    ReturnType apply(ParamType param);
}
