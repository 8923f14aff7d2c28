/*
 * Supplies list rows for a list of strings. Each row shows one string and a select icon, and the
 * icon is visible only on the row whose position equals the stored index. Rows are inflated once
 * and then reused through a holder kept in the view's tag. Every bind also attaches a map of the
 * row position and the adapter's type to the text view. The index starts at 0 and changes only
 * through setIndex, which does not redraw any rows itself.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaiilite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCaptureListAdapter extends BaseAdapter
{
    private static final String TAG = "MapCaptureAdapter";

    /**
     * The caller's list is kept by reference, so changes made to it show up at the next bind.
     */
    private List<String> mAdapterlist;

    private Context context;

    private String type;

    private DeleteItemListener mDeleteItemListener;

    /**
     * Position of the row whose select icon is shown. Its default of 0 marks the first row as
     * selected until setIndex is called.
     */
    private int index = 0;

    public MapCaptureListAdapter(Context context, List<String> adapterlist, String type)
    {
        this.context = context;
        this.mAdapterlist = adapterlist;
        this.type = type;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are requested.
        if (mAdapterlist == null)
            return 0;
        return mAdapterlist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_capture_list_item, null);
            holder = new ViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.map_cap_list_item_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
            // The holder stored in the tag lets later binds of a recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view keeps the previous row's visibility, so both branches set it. For
        // example, with index 2, row 2 shows the icon and rows 0, 1 and 3 hide it.
        if (index == position)
            holder.selectIcon.setVisibility(View.VISIBLE);
        else
            holder.selectIcon.setVisibility(View.GONE);

        if (mAdapterlist.size() > 0)
        {
            holder.itemText.setText(mAdapterlist.get(position));
        }

        // A fresh map is made on each bind and replaces any tag left on the text view by the row
        // it showed before.
        Map<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("position", position);
        tagMap.put("type", type);
        holder.itemText.setTag(tagMap);

        return convertView;
    }

    class ViewHolder
    {
        public TextView itemText;

        public ImageView selectIcon;
    }

    public class DeleteItemListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Expects the HashMap that getView put on the view. A view carrying any other tag
            // fails this cast.
            HashMap<String, Object> mMap = (HashMap<String, Object>) v.getTag();
            int position = (Integer) mMap.get("position");
            String type = (String) mMap.get("type");
        }

    }
}
