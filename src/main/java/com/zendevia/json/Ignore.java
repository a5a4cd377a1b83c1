/*
 * Marks fields and methods; runtime retention keeps the mark visible to reflection while the
 * program runs.
 */
package com.zendevia.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD, ElementType.METHOD})
public @interface Ignore {
}
