// Stand-in for the platform: marks an SDK member as deprecated.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SdkDeprecated {
}
