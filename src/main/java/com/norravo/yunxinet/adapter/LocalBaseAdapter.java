/*
 * Base for the adapters here. The constructor checks the context, stores the data list and then
 * builds a LayoutInflater from that context, and this order is needed because the inflater depends
 * on the context. Subclasses read getData and getLayoutInflator in getView. getCount reports the
 * stored list's size, while getItem returns null and getItemId returns 0 for every position.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalBaseAdapter<T> extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflator;
    private List<T> data;

    private List<T> otherdata;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context){
        if (context == null){
            throw new IllegalArgumentException("context is null!!");
        }

        this.context = context;
    }

    public LayoutInflater getLayoutInflator() {
        return layoutInflator;
    }

    /**
     * Must run after setContext; otherwise context is still null and this throws.
     */
    public void setLayoutInflator(){
        if (context == null)
            throw new RuntimeException("context is null");
        this.layoutInflator = LayoutInflater.from(context);
    }

    public List<T> getData() {
        return data;
    }

    public List<T> getOtherData(){
        return otherdata;
    }

    /**
     * Null is replaced by an empty list, so getCount returns 0 instead of failing.
     */
    public void setData(List<T> data){
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public void setOtherdata(List<T> otherdata){
        this.otherdata = otherdata == null ? new ArrayList<T>() : otherdata;
    }



    public LocalBaseAdapter(Context context, List<T> data) {
        setContext(context);
        setData(data);
        setLayoutInflator();
    }


    public LocalBaseAdapter(Context context, List<T> data,List<T> OtherData){
        setContext(context);
        setData(data);
        setLayoutInflator();
        setOtherdata(OtherData);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
