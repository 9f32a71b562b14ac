// Stand-in for Realm Java's Sort order, used by the stand-in RealmQuery.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
