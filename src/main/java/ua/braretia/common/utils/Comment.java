/*
 * Runtime-visible field annotation whose lines SpringConfig.save writes as "# " comments above
 * that field's key.
 */
package ua.braretia.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Comment {

	String[] value();

}
