// Stand-in for the afinal library's @Id annotation (net.tsz.afinal); annotation only, Database does the work.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary-key field of an entity and names its column.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    /**
     * No default here, unlike afinal, where column() has one and may be left out.
     */
    String column();
}
