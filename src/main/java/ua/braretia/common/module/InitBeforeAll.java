package ua.braretia.common.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Используется в составе {@link CommonModule}. {@link CommonModule} с этой аннотацией
 * будут активированы в первую очередь
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InitBeforeAll {
}
