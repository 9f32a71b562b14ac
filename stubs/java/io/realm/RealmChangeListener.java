// Stand-in for Realm Java's RealmChangeListener: called with the re-run results after a commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
