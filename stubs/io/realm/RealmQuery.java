// Working replacement for Realm's RealmQuery: conditions on the fields of one stored class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final List<RealmResults.Condition> conditions = new ArrayList<RealmResults.Condition>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new RealmResults.Condition(fieldName, RealmResults.Condition.EQUAL, value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        conditions.add(new RealmResults.Condition(fieldName, RealmResults.Condition.EQUAL, value));
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        conditions.add(new RealmResults.Condition(fieldName, RealmResults.Condition.GREATER_OR_EQUAL, value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        conditions.add(new RealmResults.Condition(fieldName, RealmResults.Condition.LESS, value));
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<E>(realm, type, conditions);
        results.load();
        return results;
    }

    /**
     * The results are empty until they are loaded on the main thread; then their change listeners
     * are told.
     */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<E>(realm, type, conditions);
        realm.getStore().postUpdate(results);
        return results;
    }
}
