package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;

/**
 * Stand-in for Realm's RealmList: a list field of a model. Unmanaged it is a plain list; made by a
 * proxy over a row's LinkView, it keeps that view holding the row index of each element.
 */
public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final List<E> elements = new ArrayList<E>();
    private final LinkView view;

    public RealmList() {
        view = null;
    }

    /**
     * Starts empty whatever the view holds; a managed Realm list reads its elements from it.
     */
    RealmList(Class<E> modelClass, LinkView view, Realm realm) {
        this.view = view;
    }

    @Override
    public E get(int location) {
        return elements.get(location);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E set(int location, E object) {
        E old = elements.set(location, object);
        updateView();
        return old;
    }

    @Override
    public void add(int location, E object) {
        elements.add(location, object);
        modCount++;
        updateView();
    }

    @Override
    public E remove(int location) {
        E old = elements.remove(location);
        modCount++;
        updateView();
        return old;
    }

    private void updateView() {
        if (view == null) {
            return;
        }
        view.clear();
        for (E element : elements) {
            view.add(((RealmObjectProxy) element).realmGet$proxyState().getRow$realm().getIndex());
        }
    }
}
