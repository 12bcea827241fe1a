// Working replacement for Realm's RealmList: a list of stored objects held by a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
    }
}
