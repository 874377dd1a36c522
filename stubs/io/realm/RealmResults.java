/*
 * Stand-in for io.realm.RealmResults (see Realm): the rows a query found, as a list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    public boolean load() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        for (E row : this) {
            Realm.remove((RealmObject) row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
