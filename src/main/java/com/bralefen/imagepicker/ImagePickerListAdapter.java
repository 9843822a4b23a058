/*
 * Feeds a ListView in which each row holds three square thumbnails, so the list looks like a
 * three-column grid. The constructor copies the path list, can put a camera marker first, and
 * works out tile sizes from the screen width. getView maps each row and column to a data index,
 * loads the thumbnail through the shared ImageLoader and draws the selection mask. The code here
 * keeps at most one path in m_selected_imgs: a badge tap or SetPicked replaces it, tells the
 * NotifySelected listener and redraws. Tapping a thumbnail either reports the camera marker to the
 * listener or opens the gallery activity.
 */
package com.bralefen.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/* 这里使用 listview 实现 3 列的 GridView */
public class ImagePickerListAdapter extends BaseAdapter
{
	Context m_context;

	/**
	 * The adapter's own copy of the caller's list, so later changes to that list do not reach the
	 * adapter; it may start with CAMERA_SIGN.
	 */
	List<String> mDatas;
	/**
	 * Marks the camera cell, both as a data entry and as a view tag, and is compared without
	 * regard to case.
	 */
	public static final String CAMERA_SIGN = "CAMERA_TRIGGER";

    private int m_n_max_pics;// 最多的图片选张数
    /**
     * It is only ever cleared and then refilled with one path, so it never holds more than one
     * entry.
     */
    ArrayList<String> m_selected_imgs  = new ArrayList<String>();// 目前选中的图片

	// 图片文件夹的路径
	private String mDirPath;
	/**
	 * Number of thumbnails per row; getCount divides by it and getView multiplies by it to turn a
	 * row and column into a data index.
	 */
	private final static int COLUMN = 3;
	private final static int COLUMN_SPACING = 1;// 在同一行中两列之间的空隙
	private final static int LINE_SPACING = 1;// 两行之间的空隙

    private NotifySelected m_listener;

	int m_column_spacing;
	int m_line_spacing;
	/**
	 * Row height is one square tile plus the spacer strip under it.
	 */
	int m_line_height;
	// 图片的宽高一样，即正方形
	int m_img_width;
	/**
	 * Holds the tile width of the most recently built adapter and is shared by all instances;
	 * getView passes it as the decode size when it loads thumbnails.
	 */
	public static int IMG_WIDTH;

    // 选中后显示的矩形的下边界距离图片下边界的距离
    int m_sel_bottom_margin;

    /**
     * Datas must not be null, because its entries are copied with addAll.
     */
    public ImagePickerListAdapter(Context context, List<String> Datas,
            String dir, int max_pic, boolean b_has_camera)
    {
        m_context = context;
        m_dm = context.getResources().getDisplayMetrics();
        mDatas = new ArrayList<String>();
        mDatas.addAll(Datas);
        // With the marker at index 0, every real image moves one slot to the right, and the row
        // and column index math in getView already includes that slot.
        if (b_has_camera && mDatas != null) {
            mDatas.add(0, CAMERA_SIGN);
        }
        mDirPath = dir;

        // The density is cast to int before it is multiplied, so a fractional density rounds down;
        // for example, 2.75 gives a 2 px gap.
        m_line_spacing = (int) m_dm.density * LINE_SPACING;
        m_column_spacing = (int) m_dm.density * COLUMN_SPACING;
        // Three columns have two gaps between them; for example, a 1080 px wide screen at density
        // 3 gives (1080 - 3*2) / 3 = 358 px tiles.
        m_img_width = (m_dm.widthPixels - m_column_spacing * 2) / COLUMN;
        m_line_height = m_img_width + m_line_spacing;
        m_sel_bottom_margin = (int) (2.0f * m_dm.density);

        m_n_max_pics = max_pic;

        // The shared static width is written while holding the class lock.
        synchronized (ImagePickerListAdapter.class)
        {
            IMG_WIDTH = m_img_width;
        }
    }

    /**
     * Lets outside code select a path the same way a badge tap does: if the path is new, it
     * replaces the selection, tells the listener and redraws. Picking the current path again does
     * nothing, so this never clears a selection.
     */
    public void SetPicked(String str_path)
    {
        if (!m_selected_imgs.contains(str_path))// 被点中的图片并不在已选中列表中
        {
            m_selected_imgs.clear();
            m_selected_imgs.add(str_path);
            if (m_listener != null) m_listener.OnClickItem(str_path);
            notifyDataSetChanged();
        }
    }

	/**
	 * Screen metrics read in the constructor; they set the size fields there and the 22 dp badge
	 * size in getView.
	 */
	DisplayMetrics m_dm;

	@Override
	public int getCount()
	{
		// Row count is the entry count divided by three, rounded up; for example, 7 entries give 2
		// full rows and 1 partial row, so 3.
		return (mDatas.size() % COLUMN) > 0 ? (mDatas.size() / COLUMN + 1)
				: (mDatas.size() / COLUMN);
	}

	@Override
	public Object getItem(int position)
	{
		// A row has no single item, so nothing is returned; each cell handles its own clicks
		// through listeners instead.
		return null;
	}

	/**
	 * Request code used to start the gallery activity, so the host Activity's onActivityResult can
	 * tell this result apart.
	 */
	public static final int REQUESET_INPICKER_ADAPTER = 22;

    /**
     * Caches the views built for one row, indexed by column, so a recycled row can be rebound
     * without looking its views up again.
     */
    public static class ViewHolder
    {
        public ArrayList<ImageView> m_imageviews = new ArrayList<ImageView>();
        public ArrayList<ImageView> m_img_selections = new ArrayList<ImageView>();
        public ArrayList<View> m_selections = new ArrayList<View>();
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A new row builds all three columns once; a recycled row gets them back from the holder
        // kept in its tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            convertView = new RelativeLayout(m_context);

            convertView.setBackgroundColor(m_context.getResources().getColor(
                    android.R.color.transparent));

            for (int i = 0; i < COLUMN; i++)
            {

                ImageView img_tmp = new ImageView(m_context);

                viewHolder.m_imageviews.add(img_tmp);

                img_tmp.setId(i);// 列号作为 id，用于计算数据下标
                img_tmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams rl_img = new RelativeLayout.LayoutParams(
                        m_img_width, m_img_width);
                // Column i starts after i tiles and i gaps; for example, column 2 starts at 2*358
                // + 2*3 = 722 px.
                rl_img.leftMargin = m_img_width * i + m_column_spacing * i;

                ((RelativeLayout) convertView).addView(img_tmp, rl_img);

                View line_spacing = new View(m_context);

                RelativeLayout.LayoutParams rl_ling_spacing = new RelativeLayout.LayoutParams(
                        m_img_width, m_line_spacing);
                // The spacer sits below the image whose id is i, which makes the row as tall as
                // the image plus the line spacing.
                rl_ling_spacing.addRule(RelativeLayout.BELOW, i);

                ((RelativeLayout) convertView).addView(line_spacing,
                        rl_ling_spacing);

                ImageView img_sel = new ImageView(m_context);

                viewHolder.m_img_selections.add(img_sel);

                img_sel.setScaleType(ImageView.ScaleType.FIT_XY);

                RelativeLayout.LayoutParams rl_sel = new RelativeLayout.LayoutParams(
                        (int) (22.0f * m_dm.density),
                        (int) (22.0f * m_dm.density));
                rl_sel.leftMargin = m_img_width * i + m_column_spacing * i
                        + m_img_width / 4 * 3;
                // The badge goes near the top-right corner: its left edge is three quarters of the
                // way across the tile and its top is 22 dp above the quarter-height mark.
                rl_sel.topMargin = m_img_width / 4 - (int) (22.0f * m_dm.density);

                ((RelativeLayout) convertView).addView(img_sel, rl_sel);

                img_sel.setImageResource(R.drawable.imagepicker_picture_unselected);

                View view_sel = new View(m_context);
                viewHolder.m_selections.add(view_sel);

                // An invisible, clickable square over the tile's top-right third. It is added
                // after the image and is larger than the badge, so taps near the badge land here
                // and not on the image.
                RelativeLayout.LayoutParams rl_view_sel = new RelativeLayout.LayoutParams(m_img_width / 3, m_img_width / 3);
                rl_view_sel.leftMargin = m_img_width * i + m_column_spacing * i
                        + m_img_width / 3 * 2;
                rl_view_sel.topMargin = 0;

                view_sel.setClickable(true);

                ((RelativeLayout) convertView).addView(view_sel, rl_view_sel);

                // A final copy, so the badge listener can read the image's tag, which is rewritten
                // each time the row is bound.
                final ImageView img_tmp_l = img_tmp;

                img_tmp.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The binding pass below sets the tag to either CAMERA_SIGN or the full
                        // file path.
                        String str_path = String.valueOf(v.getTag());

                        if (str_path.equalsIgnoreCase(CAMERA_SIGN))
                        {
                            // 回调，启动摄像功能
                            if (m_listener != null)
                            {
                                m_listener.OnClickItem(CAMERA_SIGN);
                            }
                        } else
                        {
                            // Opens the gallery on this one picture at index 0; m_context must be
                            // an Activity for the cast below to succeed.
                            Intent intent = new Intent(m_context,
                                    ImageGalleryPagerActivity.class);

                            intent.putExtra("index", 0);
                            Bundle bundle = new Bundle();
                            ArrayList<String> arr = new ArrayList<String>();
                            arr.add(str_path);
                            bundle.putSerializable("pic_array", arr);
                            intent.putExtra("pics", bundle);
                            
                            // Tells the gallery the picture is already chosen; if it is not, the
                            // extra is left out.
                            if (m_selected_imgs.contains(str_path))
                                intent.putExtra("choose", true);

                            ((Activity) m_context)
                                    .startActivityForResult(intent,
                                            REQUESET_INPICKER_ADAPTER);
                        }

                    }
                });

                view_sel.setOnClickListener(new View.OnClickListener() {// 设置了点击事件

                    @Override
                    public void onClick(View arg0) {
                        // The tag is read at click time, so a recycled row reports the path it
                        // shows now.
                        String str_path = String.valueOf(img_tmp_l.getTag());
                        if (!m_selected_imgs.contains(str_path))// 被点中的图片并不在已选中列表中
                        {
                            m_selected_imgs.clear();
                            m_selected_imgs.add(str_path);
                            if (m_listener != null) {
                                m_listener.OnClickItem(str_path);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 利用 viewHolder 来装状态数据
        for (int i = 0; i < viewHolder.m_imageviews.size(); i++)
        {

            ImageView img_view = viewHolder.m_imageviews.get(i);
            // All three views are made visible again first, because a recycled row may have hidden
            // them for a short last row or for the camera cell.
            img_view.setVisibility(View.VISIBLE);

            ImageView img_sel = viewHolder.m_img_selections.get(i);
            img_sel.setVisibility(View.VISIBLE);

            View view_sel = viewHolder.m_selections.get(i);
            view_sel.setVisibility(View.VISIBLE);

            // The data index is row * 3 + column id; for example, row 2, column 1 is entry 7.
            // Cells past the end of the list in the last row are hidden.
            if (position * COLUMN + img_view.getId() >= mDatas.size())
            {

                img_view.setVisibility(View.INVISIBLE);
                img_sel.setVisibility(View.INVISIBLE);
                view_sel.setVisibility(View.INVISIBLE);

            } else
            {

                // Only the very first cell can be the camera entry, and it shows no badge and has
                // no tap target.
                if (position == 0 && i == 0
                        && mDatas.get(0).equalsIgnoreCase(CAMERA_SIGN))
                {

                    // 这里设置相机入口的图片

                    img_view.setImageResource(R.drawable.bg_imagepicker_camera_selector);
                    img_view.setTag(CAMERA_SIGN);

                    img_sel.setVisibility(View.INVISIBLE);
                    view_sel.setVisibility(View.INVISIBLE);

                } else
                {

                    String str_path;
                    // An entry is joined to mDirPath when one is set and is otherwise taken as a
                    // full path. The same string serves as the tag, the selection key and the load
                    // source.
                    if (mDirPath != null && mDirPath.length() != 0)
                    {
                        str_path = mDirPath
                                + "/"
                                + mDatas.get(position * COLUMN
                                        + img_view.getId());
                    } else
                    {
                        str_path = mDatas.get(position * COLUMN
                                + img_view.getId());
                    }

                    img_view.setTag(str_path);

                    // Loads the image from a file URI without blocking, decoded to the shared tile
                    // width in both directions.
                    ImageLoader.getInstance().displayImage(
                            ImageDownloader.Scheme.FILE.wrap(str_path),
                            img_view,
                            BitmapUtils.getPickerImageoptions(str_path,
                                    IMG_WIDTH, IMG_WIDTH));

                    // Selected cells get a dark mask and the filled badge. The else branch clears
                    // both, which a recycled view needs.
                    if (m_selected_imgs.contains(str_path))
                    {
                        img_view.setColorFilter(0x99000000);// 添加蒙层
                        img_sel.setImageResource(R.drawable.imagepicker_pictures_selected);
                    } else
                    {
                        img_view.setColorFilter(0);// 去掉蒙层
                        img_sel.setImageResource(R.drawable.imagepicker_picture_unselected);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Receives either CAMERA_SIGN or the newly selected path.
     */
    public static interface NotifySelected
    {
        public void OnClickItem(String path);
    }

    public void SetListener(NotifySelected listener)
    {
        m_listener = listener;
    }

}
