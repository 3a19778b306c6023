/*
 * Backs a GridView of photo entries, each a map whose "name", "has" and "pic" keys fill a name
 * label, a status label and a thumbnail. getView binds rows through a ViewHolder cached in the
 * row's tag, and picks the status background by whether "has" equals "未合成". Once setGridView has
 * supplied the grid, updateItemData replaces the list entry with a matching name and redraws just
 * that row through updateItem, which only touches a child that is on screen. The list given to the
 * constructor is kept by reference and written to, not copied.
 */
package com.dorrobex.moduleXhwCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.sdk.modulexhwcamera.R;

import java.util.List;
import java.util.Map;

public class PhotoAlbumAdapter extends BaseAdapter {
    /**
     * Message code the handler acts on; any other what value is ignored.
     */
    private static final int COMPLETED = 2;
    private LayoutInflater mInflater;
    /**
     * Row data: each map needs a String under "name" and "has", and may hold a Uri under "pic".
     */
    private List<Map<String, Object>> list;
    /**
     * Set only through setGridView; while it is null, updateItem changes no views.
     */
    private GridView mGridView;

    PhotoAlbumAdapter(Context context, List<Map<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Because convertView may be a recycled row, every holder field is reset on each call. A map
     * with no "has" value throws at the equals check, so callers must always fill it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_photo_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv1);
            holder.has = (TextView) convertView.findViewById(R.id.tiptv);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv1);
            // The holder rides in the view tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText((String) list.get(position).get("name"));
        holder.has.setText((String) list.get(position).get("has"));

        if (((String) list.get(position).get("has")).equals("未合成")) {
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_no);
        } else {
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_yes);
        }

        // 先显示默认图片，标签仍匹配时再显示缩略图
        Uri simple_pic = (Uri) list.get(position).get("pic");
        String simple_avatar_pic = (String) list.get(position).get("name");
        holder.pic.setTag(simple_avatar_pic);
        // The default image goes in first so a recycled row never keeps the previous item's
        // picture when "pic" is null.
        holder.pic.setImageResource(R.mipmap.camera_photos);
        if (holder.pic.getTag() != null && holder.pic.getTag().equals(simple_avatar_pic) && simple_pic != null) {
            holder.pic.setImageURI(simple_pic);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public TextView has;
        public ImageView pic;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                updateItem(msg.arg1);
            }
        }
    };

    public void setGridView(GridView lisv) {
        mGridView = lisv;
    }

    /**
     * Looks the row up by its "name" value; if several entries match, the last index wins. With no
     * match neither the list nor the grid changes. Otherwise the entry is replaced and
     * handleMessage is called directly, so the row is redrawn on the calling thread, not through
     * the message queue.
     */
    public void updateItemData(Map item) {
        Message msg = Message.obtain();
        msg.what = COMPLETED;
        //查看数据列表里是否有这条信息,无则不更新界面
        int ids = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("name") == item.get("name")) {
                ids = i;
            }
        }
        if (ids == -1) {
            return;
        }
        msg.arg1 = ids;
        list.set(ids, item);
        handler.handleMessage(msg);
    }

    /**
     * Turns the adapter position into a grid child index by subtracting the first visible
     * position; e.g. item 7 with item 4 first on screen is child 3. An off-screen item gives null
     * and is left for getView to draw later. The row always gets the "已合成" status, whatever the
     * new map's "has" holds.
     */
    private void updateItem(int index) {
        if (mGridView != null) {
            //第一个可见的位置
            int visiblePosition = mGridView.getFirstVisiblePosition();
            //只更新可见区域的item
            View view = mGridView.getChildAt(index - visiblePosition);
            if (view == null) {
                return;
            }
            TextView has = (TextView) view.findViewById(R.id.tiptv);
            ImageView pic = (ImageView) view.findViewById(R.id.iv1);
            Map data = (Map) getItem(index);
            has.setText("已合成");
            has.setBackgroundResource(R.drawable.shape_bg_hc_yes);
            pic.setImageURI((Uri) data.get("pic"));
        }
    }
}
