/*
 * Generic two-argument function that returns a ReturnType from both parameters.
 */
package com.mitanix.dimelosdk.helpers;

public interface TwoParamCallable<ReturnType, FirstParamType, SecondParamType> {
    ReturnType apply(FirstParamType param1, SecondParamType param2);
}
