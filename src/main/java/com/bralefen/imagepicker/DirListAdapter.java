/*
 * Adapter for a folder picker list whose first row is a fixed all-pictures entry and whose
 * remaining rows show each ImageFloder's name, with its first image as a cover. Row positions are
 * offset by one against m_datas, and each row view is recycled through a ViewHolder stored in its
 * tag.
 */
package com.bralefen.imagepicker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DirListAdapter extends BaseAdapter {

    Context  m_context;
    ArrayList<ImageFloder> m_datas = null;
    int     m_n_index = 0;

    public DirListAdapter(Context ctx, ArrayList<ImageFloder> datas)
    {
        m_context = ctx;
        m_datas = datas;
    }

    public void SetIndex(int n_index){
        m_n_index = n_index;
    }

    @Override
    public int getCount() {
        // One extra row for the all-pictures entry: three folders give four rows.
        return m_datas.size()+1;
    }

    /**
     * Returns null for every position; rows are built straight from m_datas in getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DisplayMetrics mDisplayMetrics = m_context.getResources().getDisplayMetrics();
        ViewHolder   viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the row root's layout attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.image_picker_dir_adapter, null);
            viewHolder.img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
            viewHolder.img_sel = (ImageView) convertView.findViewById(R.id.dir_sel);
            viewHolder.text_dir = (TextView) convertView.findViewById(R.id.text_dir);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // The selection mark is hidden on every row, new or recycled.
        viewHolder.img_sel.setVisibility(View.INVISIBLE);

        if(position == m_n_index) {

        }

        if( position == 0){
            viewHolder.img_cover.setImageResource(R.drawable.imagepicker_pic_dir);
            viewHolder.text_dir.setText("全部图片");
        }else{
            // Row n shows folder n-1, skipping the fixed first row.
            ImageFloder dir = m_datas.get(position-1);
            ImageLoader.getInstance().displayImage("file://" + dir.getFirstImagePath(), viewHolder.img_cover,
                    BitmapUtils.getVideoImageOptions());

            viewHolder.text_dir.setText(dir.getName());
        }

        return convertView;
    }

    private class ViewHolder{

        public ImageView img_cover;
        public ImageView img_sel;
        public TextView  text_dir;
    }

}
