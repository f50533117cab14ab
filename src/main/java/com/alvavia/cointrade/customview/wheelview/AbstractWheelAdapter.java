/*
 * Handles observer bookkeeping and returns a null empty item, leaving the adapter's item count and
 * item views to subclasses. After changing its data, a subclass calls notifyDataChangedEvent to
 * refresh the registered wheels while keeping their cached views, or notifyDataInvalidatedEvent to
 * make them drop those views as well.
 */
package com.alvavia.cointrade.customview.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * WheelViewAdapter 的基础实现：子类只需实现 getItemsCount 和 getItem
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    // 数据集的 Observer
    private List<DataSetObserver> datasetObservers;

    public AbstractWheelAdapter() {
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Returning null makes WheelView create a plain View for slots outside the data range.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created lazily on the first registration, so unregister and both notify
        // methods must handle null.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not checked, so an observer registered twice is called twice per event;
        // LinkedList.remove removes only one occurrence.
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * 通知数据已改变
     */
    public void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // The list is iterated directly, so observers must not register or unregister from
            // inside their callbacks.
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }

    /**
     * 通知数据已失效
     */
    public void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
