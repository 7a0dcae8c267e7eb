package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Icepick's {@code @State} (not served by any registry): marks a field that
 * {@link Icepick} saves into and restores from the instance state bundle. Kept at run time, as
 * this stand-in finds the fields by reflection instead of generated code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
