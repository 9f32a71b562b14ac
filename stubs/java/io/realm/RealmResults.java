// Stand-in for Realm Java's RealmResults: the rows a query found. Results with a change listener
// are re-run after every commit, and their listeners called on the looper of the thread that
// made them; they turn invalid, and can't be read, once that thread has closed its last Realm
// instance.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Thread thread = Thread.currentThread();
    private final RealmQuery<E> query;
    private final Looper looper = Looper.myLooper();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows = new ArrayList<>();

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        if (async) rerun();
        else rows = query.run();
    }

    /** Runs the query again on the results' looper, then tells the listeners. */
    void rerun() {
        new Handler(looper).post(() -> {
            if (!isValid()) return;
            rows = query.run();
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                listener.onChange(this);
            }
        });
    }

    public boolean isValid() {
        return Realm.isOpen(thread);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        Realm.observe(this);
    }

    public void deleteAllFromRealm() {
        query.realm.delete(query.model, rows);
        rows = new ArrayList<>();
    }

    @Override
    public E get(int index) {
        checkValid();
        return rows.get(index);
    }

    @Override
    public int size() {
        checkValid();
        return rows.size();
    }

    /** As in Realm, rows can't be read once their thread has closed its last Realm instance. */
    private void checkValid() {
        // This checks only that the thread's Realm is open; Realm also throws when results are
        // read on another thread.
        if (!isValid()) throw new IllegalStateException("This Realm instance has already been closed");
    }
}
