/*
 * Binds a list of user entries to login rows, each with a user icon, the user name and a delete
 * icon. Rows are reused through a holder kept in the view tag. On each bind the delete icon gets
 * the listener passed in and a tag map of the row position and the adapter's type. The shared
 * listener can read both values from the clicked view. setmAdapterlist only swaps the list
 * reference.
 */
package com.symetia.ceibaii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;
import com.symetia.ceibaiilite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter
{
    private static final String TAG = "UserListAdapter";

    /**
     * Held by reference, and getCount calls size() unchecked, so the list must not be null.
     */
    private List<UserEntity> mAdapterlist;

    private Context context;

    private String type;

    /**
     * One listener instance serves the delete icon of every row.
     */
    private FragmentLogin.DeleteItemListener mDeleteItemListener;
    
    public UserListAdapter(Context context, List<UserEntity> adapterlist, String type,FragmentLogin.DeleteItemListener deleteItemListener)
    {
        this.context = context;
        this.mAdapterlist = adapterlist;
        this.type = type;
        this.mDeleteItemListener = deleteItemListener;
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
            holder.recordImg = (ImageView) convertView.findViewById(R.id.login_record_img);
            holder.recordName = (TextView) convertView.findViewById(R.id.login_record_name);
            holder.delRecord = (ImageView) convertView.findViewById(R.id.login_delete_record);
            // The holder kept in the tag spares recycled views the findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same drawable is set on every bind, so each row shows the user icon whatever its
        // recycled view held before.
        holder.recordImg.setImageDrawable(context.getResources().getDrawable(R.drawable.username));
        // The name is reset per bind so recycled views never show the previous row's user.
        holder.recordName.setText(mAdapterlist.get(position).getUserName());
        holder.delRecord.setOnClickListener(mDeleteItemListener);
        // A new map per bind makes the delete icon's tag always match the row now shown. For
        // example, a view reused for row 0 is tagged with position 0.
        Map<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("position", position);
        tagMap.put("type", type);
        holder.delRecord.setTag(tagMap);
        return convertView;
    }

    class ViewHolder
    {
        public ImageView recordImg;

        public TextView recordName;

        public ImageView delRecord;
    }

    public List<UserEntity> getmAdapterlist()
    {
        return mAdapterlist;
    }

    /**
     * Nothing here calls notifyDataSetChanged, so rows change only when the list is next
     * refreshed.
     */
    public void setmAdapterlist(List<UserEntity> mAdapterlist)
    {
        this.mAdapterlist = mAdapterlist;
    }
}
