package com.zendevia.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets serialized names and order be read from fields through reflection.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface SerializedName {
    // Extra names besides name; defaults to none.
    String[] alternate() default {};

    String name();

    int order();
}
