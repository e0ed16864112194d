// Stand-in for the afinal library's @Table annotation (net.tsz.afinal); annotation only, Database does the work.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table that an entity class is stored in.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * afinal's Table also has execAfterTableCreated(); this stub has only name().
     */
    String name();
}
