/*
 * Stand-in for io.realm.RealmList (see Realm): a list of objects to store.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
