/*
 * Stand-in for the support library's android.support.annotation.IntDef, which no registry here
 * serves. It only records the allowed values.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IntDef {
    /**
     * Lacks the support library's flag element.
     */
    int[] value() default {};
}
