package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView adapter over the caller's own list (kept by reference, so the caller changes the list
 * and calls notifyDataSetChanged). Each row inflates the given layout and is filled by the
 * callback.
 */
public class YELListViewAdapter extends BaseAdapter
{
    private Context context;
    private int resource;
    private ArrayList list;
    private OnSFUtilsListViewAdapter onSFUtilsListViewAdapter;

    public interface OnSFUtilsListViewAdapter
    {
        void OnGetView(int position, View convertView, ArrayList list);
    }

    public YELListViewAdapter(Context context, int resource, ArrayList list, OnSFUtilsListViewAdapter onSFUtilsListViewAdapter)
    {
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.onSFUtilsListViewAdapter = onSFUtilsListViewAdapter;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        onSFUtilsListViewAdapter.OnGetView(position, convertView, list);
        return convertView;
    }
}
