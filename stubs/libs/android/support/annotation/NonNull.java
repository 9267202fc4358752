// Stand-in for android.support.annotation.NonNull (support-annotations, absent from support-v4 r7): a marker only.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
