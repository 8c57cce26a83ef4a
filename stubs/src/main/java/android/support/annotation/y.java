/*
 * Stand-in for an annotation of the support library that the ad SDK build used; the name is the
 * obfuscated one, kept as it is and not decoded. A marker with no meaning at run time.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface y {
}
