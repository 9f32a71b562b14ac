// Stand-in for Realm Java: its native core cannot load on the JVM and it needs Realm's bytecode
// transformer. A small working object store with only the members the app calls: rows keyed by
// their @PrimaryKey field, transactions whose changes are seen together when they commit, live
// results re-run on their own thread's looper, detached copies of rows, and the rows kept in a
// file of the app's files folder so that they survive a restart.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static final Map<Thread, Integer> openInstances = new HashMap<>();
    private static final List<RealmResults<?>> observed = new ArrayList<>();
    private static Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private static File file;

    private final Thread thread = Thread.currentThread();
    /** The tables as this instance's open transaction changes them; null outside a transaction. */
    private Map<Class<?>, Map<Object, RealmObject>> transaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Opens the store kept in the app's files folder. */
    public static void init(Context context) {
        synchronized (LOCK) {
            file = new File(context.getFilesDir(), "default.realm");
            observed.clear();
            tables = new HashMap<>();
            if (!file.exists()) return;
            try {
                JsonObject stored = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
                for (String name : stored.keySet()) {
                    Class<?> model = Class.forName(name);
                    for (JsonElement row : stored.getAsJsonArray(name)) {
                        RealmObject object = (RealmObject) GSON.fromJson(row, model);
                        table(tables, model).put(primaryKey(object), object);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Works before init, keeping rows in memory only; Realm itself throws here until init is
     * called.
     */
    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            openInstances.merge(Thread.currentThread(), 1, Integer::sum);
        }
        return new Realm();
    }

    /** When a thread closes its last instance, its results turn invalid and stop listening. */
    @Override
    public void close() {
        synchronized (LOCK) {
            if (openInstances.merge(thread, -1, Integer::sum) > 0) return;
            openInstances.remove(thread);
            observed.removeIf(results -> results.thread == thread);
        }
    }

    public void executeTransaction(Transaction body) {
        synchronized (LOCK) {
            transaction = new HashMap<>();
            for (Map.Entry<Class<?>, Map<Object, RealmObject>> entry : tables.entrySet()) {
                transaction.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
            }
            try {
                body.execute(this);
                tables = transaction;
                save();
            } finally {
                transaction = null;
            }
            for (RealmResults<?> results : observed) results.rerun();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> model) {
        return new RealmQuery<>(this, model);
    }

    public void insertOrUpdate(RealmObject object) {
        // Outside a transaction this throws NullPointerException, not Realm's
        // IllegalStateException. The object itself is stored, so later changes to it reach the
        // store; Realm copies it in and leaves it unmanaged.
        table(transaction, object.getClass()).put(primaryKey(object), object);
    }

    /** Copies of the rows that belong to no Realm, so they can still be read once it is closed. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        // Unmanaged objects are copied too; Realm throws IllegalArgumentException for them.
        for (E object : objects) copies.add((E) GSON.fromJson(GSON.toJsonTree(object), object.getClass()));
        return copies;
    }

    /** The rows of a model as this instance sees them now. */
    List<RealmObject> rows(Class<?> model) {
        synchronized (LOCK) {
            return new ArrayList<>(table(transaction != null ? transaction : tables, model).values());
        }
    }

    void delete(Class<?> model, List<?> rows) {
        table(transaction, model).values().removeAll(rows);
    }

    static boolean isOpen(Thread thread) {
        synchronized (LOCK) {
            return openInstances.containsKey(thread);
        }
    }

    static void observe(RealmResults<?> results) {
        synchronized (LOCK) {
            if (observed.stream().noneMatch(kept -> kept == results)) observed.add(results);
        }
    }

    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return read(object, field.getName());
        }
        return object;
    }

    private static Map<Object, RealmObject> table(Map<Class<?>, Map<Object, RealmObject>> tables, Class<?> model) {
        return tables.computeIfAbsent(model, key -> new LinkedHashMap<>());
    }

    private static void save() {
        if (file == null) return;
        JsonObject stored = new JsonObject();
        for (Map.Entry<Class<?>, Map<Object, RealmObject>> entry : tables.entrySet()) {
            stored.add(entry.getKey().getName(), GSON.toJsonTree(entry.getValue().values()));
        }
        try {
            Files.write(file.toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
