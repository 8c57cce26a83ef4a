/*
 * Holds a list of items for a list adapter and gives subclasses add, insert, remove and replace
 * helpers around it, leaving getView to them. Every method that takes new items first runs them
 * through the optional filter predicate, and items it rejects never enter the list. The list is
 * created lazily on first add, so the methods treat a null list as empty. Only add, addAll,
 * addAllArray and setItems call refresh; the other mutators leave notifying to the caller.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.base.func.Predicate;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public int columnCount;
    protected List<T> items;
    protected View.OnClickListener clickListener;
    protected ItemBinder<T> binder;
    protected ListView listView;
    private LayoutInflater inflater;
    private Predicate<T> filter;

    public void setFilter(Predicate<T> filter) {
        this.filter = filter;
    }

    public void setBinder(ItemBinder<T> binder) {
        this.binder = binder;
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * An out-of-range position or a missing list yields null instead of an exception.
     */
    public final T getItem(int pos) {
        return items != null && pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    public final boolean removeAt(int pos) {
        if (items != null && pos >= 0 && pos < items.size()) {
            items.remove(pos);
            return true;
        }
        return false;
    }

    public final boolean remove(T obj) {
        if (items != null)
            return items.remove(obj);
        return false;
    }

    /**
     * Stops at the first item the predicate accepts, so at most one item is removed per call.
     */
    public final boolean removeByFilter(Predicate<T> filter) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (filter.test(items.get(i))) {
                    items.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same bounds check and removal as removeAt.
     */
    public final boolean removeAtInclusive(int pos) {
        if (items != null && pos >= 0 && pos < items.size()) {
            items.remove(pos);
            return true;
        }
        return false;
    }

    public final long getItemId(int position) {
        return position;
    }

    public void onColumnCountChanged(int count) {
    }

    /**
     * Does not call refresh. A null item is skipped as well, because filterItem returns null for
     * it even without a filter. An index outside 0..size appends, so index 10 on a list of 3 adds
     * at the end.
     */
    public void insert(T item, int index) {
        if (filterItem(item) == null)
            return;

        if (items == null) {
            items = new ArrayList<T>();

        }
        if (index >= 0 && index <= items.size())
            items.add(index, item);
        else
            items.add(item);
    }

    /**
     * The parameter shadows the field, so this.items is the held list. Filters but does not call
     * refresh.
     */
    public void addAllAt(List<T> items, int startIndex) {
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        items = filterItems(items);
        if (startIndex >= 0 && startIndex <= this.items.size()) {
            this.items.addAll(startIndex, items);
        } else {
            this.items.addAll(items);
        }

    }

    public void add(T item) {
        if (filterItem(item) == null)
            return;

        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(item);
        refresh();
    }

    public void addAllArray(T[] newItems) {

        if (newItems == null || newItems.length == 0)
            return;

        addAll(toList(newItems));
    }

    public void addAll(List<T> newItems) {
        // filterItems never returns null, so a null argument becomes an empty list and still
        // triggers refresh.
        newItems = filterItems(newItems);
        if (newItems != null) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            items.addAll(newItems);
            refresh();
        }
    }

    /**
     * Empties the list without calling refresh.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public final void removeAll(List<T> toRemove) {
        if (items != null) {
            items.removeAll(toRemove);
        }
    }

    public final boolean contains(T o) {
        if (items == null)
            return false;
        return items.contains(o);
    }

    /**
     * Creates the list if needed, so callers always get the live list. Changes made through it
     * skip the filter.
     */
    public final List<T> getItems() {
        if (items == null) {
            items = new ArrayList<T>();
        }
        return items;
    }

    public final void setItemsArray(T[] newItems) {
        if (newItems != null) {
            setItems(toList(newItems));
        }
    }

    private List<T> toList(T[] array) {
        final List<T> list = new ArrayList<T>(array.length);
        for (final T elem : array) {
            list.add(elem);
        }

        return list;
    }


    public void setItems(List<T> newItems) {
        // Stores a filtered copy rather than the caller's list, so later changes to newItems do
        // not reach the adapter.
        items = filterItems(newItems);

        if (items != null) {
            // Passes the item count to the hook, which does nothing in this class.
            onColumnCountChanged(items.size());
        }

        refresh();
    }

    public interface ItemBinder<T> {
        void bind(View view, T item);
    }

    public final ListView getListView() {
        return listView;
    }

    public void attachListView(ListView view) {
        listView = view;
        listView.setAdapter(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);


    /**
     * Uses MainActivity.Instance as the context the first time; the inflater is then cached for
     * every later call.
     */
    public LayoutInflater getInflater() {
        return getInflater(MainActivity.Instance);

    }

    /**
     * The context is used only on the first call; every later call returns the cached inflater
     * whatever context is passed.
     */
    public LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * Returns null for a rejected item, so callers use null as the reject signal.
     */
    private T filterItem(T data) {
        if (filter != null) {
            if (!filter.test(data))
                return null;
        }
        return data;
    }

    /**
     * Always builds and returns a new list, empty when data is null or empty.
     */
    private List<T> filterItems(List<T> data) {
        List<T> newData = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (T item : data) {
                if (filter != null) {
                    if (!filter.test(item))
                        continue;
                }
                newData.add(item);
            }
        }

        return newData;
    }

}
