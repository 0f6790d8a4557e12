/*
 * Stand-in for the Icepick library (not served by Maven Central): the annotation that marks a field
 * saved into the instance state; the committed X$$Icepick classes do the saving.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
