// Stand-in for Realm Java's @PrimaryKey (Realm's native core cannot load on the JVM): marks the
// field that keys a model's rows, so insertOrUpdate with an existing key overwrites that row.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
