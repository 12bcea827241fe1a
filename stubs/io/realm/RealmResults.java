// Working replacement for Realm's RealmResults: the objects a query matched, as a list. With change
// listeners added it stays live: after each commit to its Realm it is reloaded and the listeners are
// told on the main thread. clear() deletes its objects from the Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> type;
    private final List<Condition> conditions;
    private final List<RealmChangeListener> listeners = new ArrayList<RealmChangeListener>();
    private List<E> items = new ArrayList<E>();
    private String sortField;
    private Sort sortOrder;

    RealmResults(Realm realm, Class<E> type, List<Condition> conditions) {
        this.realm = realm;
        this.type = type;
        this.conditions = new ArrayList<Condition>(conditions);
    }

    Realm getRealm() {
        return realm;
    }

    /** Runs the query again against the store. */
    @SuppressWarnings("unchecked")
    void load() {
        List<E> matched = new ArrayList<E>();
        for (RealmObject object : realm.getStore().objects(type)) {
            if (matches(object)) {
                matched.add((E) object);
            }
        }
        items = matched;
        applySort();
    }

    private boolean matches(Object object) {
        for (Condition condition : conditions) {
            if (!condition.matches(fieldValue(object, condition.fieldName))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public E get(int location) {
        realm.checkOpen();
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Sorts these results in place by the field; later reloads keep the order. */
    public void sort(String fieldName, Sort order) {
        fieldOf(type, fieldName);
        this.sortField = fieldName;
        this.sortOrder = order;
        applySort();
    }

    private void applySort() {
        if (sortField == null) {
            return;
        }
        final String field = sortField;
        final boolean descending = sortOrder == Sort.DESCENDING;
        Collections.sort(items, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Comparable va = (Comparable) fieldValue(a, field);
                Comparable vb = (Comparable) fieldValue(b, field);
                int result;
                if (va == null || vb == null) {
                    result = va == null ? (vb == null ? 0 : -1) : 1;
                } else {
                    result = va.compareTo(vb);
                }
                return descending ? -result : result;
            }
        });
    }

    /** Deletes these objects from the Realm (inside a transaction). */
    @Override
    public void clear() {
        realm.getStore().remove(realm, type, items);
        items = new ArrayList<E>();
    }

    public void addChangeListener(RealmChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        realm.getStore().watch(this);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.getStore().unwatch(this);
        }
    }

    void notifyListeners() {
        for (RealmChangeListener listener : new ArrayList<RealmChangeListener>(listeners)) {
            listener.onChange();
        }
    }

    private static Object fieldValue(Object object, String fieldName) {
        try {
            return fieldOf(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field fieldOf(Class<?> type, String fieldName) {
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + type.getSimpleName());
    }

    /** One condition of a query on a field. */
    static final class Condition {

        static final int EQUAL = 0;
        static final int GREATER_OR_EQUAL = 1;
        static final int LESS = 2;

        final String fieldName;
        private final int operator;
        private final Object value;

        Condition(String fieldName, int operator, Object value) {
            this.fieldName = fieldName;
            this.operator = operator;
            this.value = value;
        }

        boolean matches(Object fieldValue) {
            if (operator == EQUAL) {
                if (fieldValue instanceof Number && value instanceof Number) {
                    return ((Number) fieldValue).doubleValue() == ((Number) value).doubleValue();
                }
                return fieldValue == null ? value == null : fieldValue.equals(value);
            }
            if (!(fieldValue instanceof Number)) {
                return false;
            }
            double left = ((Number) fieldValue).doubleValue();
            double right = ((Number) value).doubleValue();
            return operator == GREATER_OR_EQUAL ? left >= right : left < right;
        }
    }
}
