/*
 * Binds a list of server entries to login rows, each showing a server name and a delete icon. Rows
 * are reused through a holder kept in the view tag. Every bind gives the delete icon the listener
 * passed in, plus a tag map holding the row position and the adapter's type. The shared listener
 * can therefore read from the clicked view which row and which list it belongs to. setmAdapterlist
 * swaps the list without redrawing the rows.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;
import com.symetia.ceibaiilite.R;
import com.symetia.treeview.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter extends BaseAdapter
{
    private static final String TAG = "ServerListAdapter";

    /**
     * Held by reference and must not be null, because the constructor's log line and getCount call
     * size() without a check.
     */
    private List<ServerEntity> mAdapterlist;

    private Context context;

    private String type;

    /**
     * One listener instance is shared by the delete icon of every row.
     */
    private FragmentLogin.DeleteItemListener mDeleteItemListener;
    
    public ServerListAdapter(Context context, List<ServerEntity> adapterlist, String type,FragmentLogin.DeleteItemListener deleteItemListener)
    {
        this.context = context;
        this.mAdapterlist = adapterlist;
        this.type = type;
        this.mDeleteItemListener = deleteItemListener;
        LogManager.d(TAG, "ServerListAdapter() mAdapterlist.size()=" + mAdapterlist.size());
    }

    @Override
    public int getCount()
    {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.login_item, null);
            holder = new ViewHolder();
            holder.recordName = (TextView) convertView.findViewById(R.id.login_record_name);
            holder.delRecord = (ImageView) convertView.findViewById(R.id.login_delete_record);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every bind, so a recycled view never keeps the previous row's text.
        holder.recordName.setText(mAdapterlist.get(position).getServerName());
        holder.delRecord.setOnClickListener(mDeleteItemListener);
        // The tag map is replaced on each bind, so after recycling it names the row currently
        // shown. For example, a view moved from row 5 to row 1 carries position 1.
        Map<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("position", position);
        tagMap.put("type", type);
        holder.delRecord.setTag(tagMap);
        return convertView;
    }

    class ViewHolder
    {
        public TextView recordName;

        public ImageView delRecord;
    }

    public List<ServerEntity> getmAdapterlist()
    {
        return mAdapterlist;
    }

    public void setmAdapterlist(List<ServerEntity> mAdapterlist)
    {
        // The size is logged before the assignment, so passing a null list throws here and leaves
        // the old list in place.
        LogManager.d(TAG, "setmAdapterlist() mAdapterlist.size()=" + mAdapterlist.size());
        this.mAdapterlist = mAdapterlist;
    }
}
