/*
 * Finds the mobile operator a phone number belongs to by matching its start against the
 * comma-separated prefixes in each operator's data.fragments. The result is always a JSON object
 * holding isvalidOperator, operatorPosition (the operator's index in the array, or -1) and
 * operatorName (the entry's billercode, or empty). The lookup is called through the static
 * companion instance.
 */
package com.pelnora.selfcare.utils;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperatorLookup
{
    public static final Companion companion = new Companion(null);

    public static final  class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion(){}

        /**
         * mobNo must be non-null; a null operators array gives the not-found result.
         */
        public final JSONObject detectOperator(String mobNo, JSONArray operators) throws JSONException {
            Intrinsics.checkNotNullParameter(mobNo, "mobNo");
            JSONObject opObj = new JSONObject();
            // numbers with a leading 0, 959 or 0959 are reduced to their last 10 digits
            if (mobNo.length() > 10 && (StringsKt.startsWith(mobNo, "0", false) ||
                    StringsKt.startsWith(mobNo, "959", false) ||
                    StringsKt.startsWith(mobNo, "0959", false))) {
                // Example: a 12-character number starting with 959 keeps only its last 10
                // characters, while a number of 10 characters or fewer is never shortened.
                mobNo = mobNo.substring(mobNo.length() - 10);
                Intrinsics.checkNotNullExpressionValue(mobNo, "substring(...)");
            }

            if (operators != null) {
                try {
                    int length = operators.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jOb = operators.getJSONObject(i);
                        String fragment = jOb.getJSONObject("data").optString("fragments");
                        Intrinsics.checkNotNull(fragment);
                        // Splitting keeps empty pieces, for example from a trailing comma, and the
                        // isEmpty check below skips them.
                        Iterable iterable = StringsKt.split(fragment, new String[]{","}, false, 0);
                        Iterator iterator = iterable.iterator();
                        while (iterator.hasNext()) {
                            String operatorPrefix = (String)iterator.next();
                            // Takes as many leading characters of the number as the prefix has; a
                            // number shorter than the prefix yields a shorter string that cannot
                            // match. Example: fragments "97,98" and number 9812345678: 97 fails,
                            // 98 matches and this operator's index is returned.
                            String prefix = mobNo.substring(0, Math.min(mobNo.length(), operatorPrefix.length()));
                            Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                            if (!operatorPrefix.isEmpty() && Intrinsics.areEqual(operatorPrefix, prefix)) {
                                String operatorName = jOb.optString("billercode");
                                opObj.put("isvalidOperator", true);
                                opObj.put("operatorPosition", i);
                                opObj.put("operatorName", operatorName);
                                AppLogger.logInfo("oppos", "Operator ::" + opObj);
                                // The first match wins, checking operators in array order and
                                // prefixes in listed order.
                                return opObj;
                            }
                        }
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }

            }

            // opObj is still empty whenever nothing matched, since a match returns early.
            if (opObj.length() == 0) {
                opObj.put("isvalidOperator", false);
                opObj.put("operatorPosition", -1);
                opObj.put("operatorName", "");
            }
            return opObj;
        }
    }
}
