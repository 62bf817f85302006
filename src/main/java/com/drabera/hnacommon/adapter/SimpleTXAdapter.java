/*
 * List adapter that reuses row views through a view holder stored in each row's tag. Subclasses
 * create the holder once per inflated row and bind data on every getView call.
 */
package com.drabera.hnacommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleTXAdapter<MODEL, VIEW_HOLDER> extends BaseAdapter<MODEL> 
{
    /** ViewHolder的Class类型 */
    protected Class<? extends VIEW_HOLDER> viewHolderClass;
    
    public Class getViewHolderClass()
    {
        return viewHolderClass;
    }
    
    public void setViewHolderClass(Class<? extends VIEW_HOLDER> viewHolderClass)
    {
        this.viewHolderClass = viewHolderClass;
    }

    public SimpleTXAdapter(Context context)
    {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VIEW_HOLDER viewHolder;
        // A null convertView means there is no row to recycle. The row is inflated, its holder is
        // built and tagged, and one-time setup runs for the current position.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(itemLayout, parent, false);
            viewHolder = onCreateViewHolder(convertView);
            convertView.setTag(viewHolder);
            convertViewInit(viewHolder, position);
        } else
        {
            viewHolder = (VIEW_HOLDER)convertView.getTag();
        }
        // Binding and hookView run for both new and recycled rows, so per-position state belongs
        // here, not in convertViewInit.
        onBindViewHolder(viewHolder, position);
        hookView(viewHolder, position);
        return convertView;
    }
    
    public abstract VIEW_HOLDER onCreateViewHolder(View convertView);
    
    public abstract void onBindViewHolder(VIEW_HOLDER viewHolder, int position);
    
    protected void hookView(VIEW_HOLDER holder, int position) {}

    protected void convertViewInit(VIEW_HOLDER viewHolder, int position) {}

}
