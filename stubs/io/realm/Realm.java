/*
 * Stand-in for the Realm database (io.realm), whose served build is Android-only native code that
 * cannot run here. An in-memory object store with only the members the app calls, under their real
 * names. Each application (each app start) begins with an empty store.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static final List<RealmObject> store = new ArrayList<>();
    private static Context application;

    /** A new application starts with an empty store. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            store.clear();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (application == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, snapshot());
    }

    /** The store as it stood when this instance's transaction began; null outside one. */
    private List<RealmObject> before;

    public void beginTransaction() {
        before = snapshot();
    }

    public void commitTransaction() {
        before = null;
    }

    public boolean isInTransaction() {
        return before != null;
    }

    /** Puts the store back as it stood when the transaction began. */
    public void cancelTransaction() {
        synchronized (Realm.class) {
            store.clear();
            store.addAll(before);
        }
        before = null;
    }

    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = copy(object);
        synchronized (Realm.class) {
            store.add(copy);
        }
        return copy;
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyToRealm(object));
        }
        return copies;
    }

    /** Replaces the stored object of the same class whose primary key field has the same value. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        synchronized (Realm.class) {
            for (RealmObject stored : snapshot()) {
                if (stored.getClass() == object.getClass()
                        && RealmQuery.equal(RealmQuery.read(stored, key), RealmQuery.read(object, key))) {
                    store.remove(stored);
                }
            }
            return copyToRealm(object);
        }
    }

    static synchronized List<RealmObject> snapshot() {
        return new ArrayList<>(store);
    }

    static synchronized void remove(RealmObject object) {
        for (int i = 0; i < store.size(); i++) {
            if (store.get(i) == object) {
                store.remove(i);
                return;
            }
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no primary key");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            Object copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
