// Stand-in for Realm Java's RealmQuery: filters and sorts a model's rows, reading the model's
// fields by name.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> model;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> model) {
        this.realm = realm;
        this.model = model;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        filters.add(row -> Objects.equals(Realm.read(row, fieldName), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sort) {
        Comparator<Object> ascending = Comparator.comparing(row -> (Comparable) Realm.read(row, fieldName));
        order = sort == Sort.ASCENDING ? ascending : ascending.reversed();
        return this;
    }

    /**
     * This stub runs the query once here and re-runs it after commits only once a change listener
     * is added, unlike Realm, whose results on a looper thread stay live.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    /** The results stay empty until the query first runs on this thread's looper. */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object row : realm.rows(model)) {
            if (filters.stream().allMatch(filter -> filter.test(row))) rows.add((E) row);
        }
        if (order != null) rows.sort(order);
        return rows;
    }
}
