// Stand-in for the afinal library's @Property annotation (net.tsz.afinal); annotation only, Database does the work.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the column that an entity field is stored in.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    /**
     * Unlike afinal, column() has no default here and there is no defaultValue().
     */
    String column();
}
