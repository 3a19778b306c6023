/*
 * Feeds the album grid from a list of row maps holding "name", "has" (status text) and "pic"
 * (thumbnail URI or null). getView binds one row and reuses inflated views through a ViewHolder
 * stored as the view's tag. After the detail screen returns, updateItemData replaces the matching
 * row in the list and redraws only its on-screen child, using the GridView given to setGridView.
 */
package com.fenvarex.xhw;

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

import java.util.List;
import java.util.Map;

public class PhotoAlbumAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;
    /**
     * Message code that makes han refresh a single row.
     */
    private static final int COMPLETED = 2;

    PhotoAlbumAdapter(Context context, List<Map<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row view is inflated only when no recycled view is passed in; its child views are
        // cached in a ViewHolder kept as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_photo_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv1);
            holder.has = (TextView) convertView.findViewById(R.id.tiptv);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText((String) list.get(position).get("name"));
        holder.has.setText((String) list.get(position).get("has"));
        // Any status other than the not-composed label gets the composed background.
        if (((String) list.get(position).get("has")).equals("未合成")) {
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_no);
        } else {
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_yes);
        }

        Uri uri = (Uri) list.get(position).get("pic");
        String curName = (String) list.get(position).get("name");
        holder.pic.setTag(curName);
        // The placeholder is set first, so a recycled view never keeps the previous row's picture
        // when this row has no URI.
        holder.pic.setImageResource(R.mipmap.camera_photos);
        if (holder.pic.getTag() != null && holder.pic.getTag().equals(curName)) {
            if (uri != null) {
                holder.pic.setImageURI(uri);
            }
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public TextView has;
        public ImageView pic;
    }

    /**
     * Lets updateItem map a list position to an on-screen child; while it is null, updates change
     * only the data.
     */
    private GridView mGridView;

    public void setGridView(GridView gv) {
        mGridView = gv;
    }

    private Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                int idx = msg.arg1;
                updateItem(idx);
            }
        }
    };

    public void updateItemData(Map map) {
        Message mesg = Message.obtain();
        mesg.what = COMPLETED;
        int idx = -1;
        // Scans every row and keeps the last index whose name is the same object (==) as the new
        // map's name.
        for (int i = 0; i < list.size (); i ++) {
            if (list.get(i).get("name") == map.get("name")) {
                idx = i;
            }
        }
        mesg.arg1 = idx;
        list.set(idx, map);
        // handleMessage is called directly rather than posted, so the row is redrawn at once on
        // the calling thread.
        han.handleMessage(mesg);
    }

    private void updateItem(int position) {
        if (mGridView == null) {
            return;
        }
        // The grid's children cover only the visible rows, so the child index is the position
        // minus the first visible position; position 7 with first 4 is child 3.
        int first = mGridView.getFirstVisiblePosition();
        View v = mGridView.getChildAt(position - first);
        // A row scrolled off screen has no child; getView draws it from the list later.
        if (v == null) {
            return;
        }
        TextView tv = v.findViewById(R.id.tiptv);
        ImageView iv = v.findViewById(R.id.iv1);
        Map map = (Map) getItem(position);

        // The row is always shown as composed, and its picture comes from the updated map.
        tv.setText("已合成");
        tv.setBackgroundResource(R.drawable.shape_bg_hc_yes);
        iv.setImageURI((Uri) map.get("pic"));

    }
}
