/*
 * ListView adapter showing one row per AddressListActivity.AddressListItem, with the contact's
 * name and phone number. A null list is treated as empty by getCount and getItem. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag, so view lookups happen only when a
 * row is first inflated.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AddressListActivity;

public class AddressListAdapter extends BaseAdapter
{
    private Context mContext = null;

    List<AddressListActivity.AddressListItem> list = null;

    public AddressListAdapter(Context context, List<AddressListActivity.AddressListItem> list)
    {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the ListView never asks getView for a position in
        // that case.
        if (this.list == null)
            return 0;

        return this.list.size();
    }

    @Override
    public Object getItem(int i)
    {
        if (this.list == null)
            return null;

        return this.list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();

            // With a null parent, the layout params declared on the row layout's root are not
            // applied.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_address_list, null);

            holder.et_address_img = (ImageView)convertView.findViewById(R.id.et_address_img);

            holder.tv_address_name = (TextView)convertView.findViewById(R.id.tv_address_name);

            holder.tv_address_phone = (TextView)convertView.findViewById(R.id.tv_address_phone);

            // The holder is stored as the tag so that the else branch can recover it from a
            // recycled view.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置字段
        AddressListActivity.AddressListItem item = this.list.get(i);

        // Both text fields are set on every bind, so a recycled row never shows the previous
        // contact's data.
        holder.tv_address_name.setText(item.contactName);

        holder.tv_address_phone.setText(item.phoneNumber);

        return convertView;
    }

    class ViewHolder
    {
        public ImageView et_address_img = null;
        public TextView tv_address_name = null;
        public TextView tv_address_phone = null;
    }
}
