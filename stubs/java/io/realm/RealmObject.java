// Stand-in for Realm Java's RealmObject: the base class of the models the stand-in Realm stores.
package io.realm;

public abstract class RealmObject {
}
