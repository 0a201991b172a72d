/*
 * Stand-in for the support library's android.support.annotation.Nullable, which no registry here
 * serves. A plain marker annotation.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
