/*
 * Grid adapter over the album's list of maps. It binds name, status and picture into recycled
 * layout_photo_item cells. The list is shared with the activity. updateItemData replaces one entry
 * and repaints only that cell through updateItem, which needs the GridView given by setGridView.
 */
package com.fenvarex.gjuania.wlcamera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarex.gjuania.R;
import com.fenvarex.gjuania.utils.ImgUtils;

import java.util.List;
import java.util.Map;

public class WlcameraPhotoAlbumAdapter extends BaseAdapter {
    private static final int COMPLETED = 2;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;
    private GridView mGridView;

    WlcameraPhotoAlbumAdapter(Context context, List<Map<String, Object>> list)
    {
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
        ViewHolder holder;
        // Inflates a cell only when no recycled view is offered; the ViewHolder in the tag avoids
        // repeating findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_photo_item, null);
            holder.name = (TextView)convertView.findViewById(R.id.tv1);
            holder.has = (TextView)convertView.findViewById(R.id.tiptv);
            holder.pic = (ImageView)convertView.findViewById(R.id.iv1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name.setText((String) list.get(position).get("name"));
        holder.has.setText((String) list.get(position).get("has"));
        // Only the exact text 未合成 gets the no-background; any other status gets the
        // yes-background.
        if(((String) list.get(position).get("has")).equals("未合成")){
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_no);
        }else{
            holder.has.setBackgroundResource(R.drawable.shape_bg_hc_yes);
        }
        // The placeholder is set first, so a recycled cell never keeps the previous row's picture
        // when this entry has no pic.
        holder.pic.setImageResource(R.mipmap.camera_photos);

        if(list.get(position).get("pic") != null){
            holder.pic.setImageBitmap(ImgUtils.getImage((String) list.get(position).get("pic")));
        }
        return convertView;
    }
    public final class ViewHolder{
        public TextView name;
        public TextView has;
        public ImageView pic;
    }

    public void setGridView(GridView gv) {
        this.mGridView = gv;
    }

    public void updateItemData(Map mp){
        Message message = Message.obtain();
        message.what = COMPLETED;

        int arg1 = -1;
        for (int i = 0; i < list.size(); i++) {
            // Uses ==, so mp must hold the very name object of an entry. With several matches the
            // last one wins. With none, arg1 stays -1 and list.set throws
            // IndexOutOfBoundsException.
            if(list.get(i).get("name") == mp.get("name")){
                arg1 = i;
            }
        }

        message.arg1 = arg1;
        list.set(arg1, mp);
        // Called directly, not posted, so the cell is redrawn at once on the calling thread.
        han.handleMessage(message);
    }

    private Handler han = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                updateItem(msg.arg1);
            }
        }
    };
    /**
     * Maps the list index to a grid child by subtracting the first visible position: index 7 with
     * row 4 first on screen gives child 3. Only on-screen rows have a child. It always shows 已合成
     * and reloads pic.
     */
    private void updateItem(int index){
        if (mGridView == null)
            return;
        int visiblePos = mGridView.getFirstVisiblePosition();
        int offset = index - visiblePos;
        View view = mGridView.getChildAt(offset);
        if (view == null)
            return;
        TextView hasText = (TextView) view.findViewById(R.id.tiptv);
        ImageView pic = (ImageView) view.findViewById(R.id.iv1);
        Map<String, Object> map =(Map<String, Object>) getItem(index);
        hasText.setText("已合成");
        hasText.setBackgroundResource(R.drawable.shape_bg_hc_yes);
        pic.setImageBitmap(ImgUtils.getImage((String) map.get("pic")));


    }


}
