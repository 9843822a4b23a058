/*
 * Full-screen image pager that opens at a given index over a list of image paths passed in the
 * launching intent, and reports back to the caller on exit. The pager adapter is created once, on
 * the first window focus, after onCreate has filled the path list and start index. Tapping the
 * pick area or pressing back goes through Finish, which returns either a list of deleted paths or
 * the picked path; the cancel text closes without setting a result.
 */
package com.bralefen.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryPagerActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Result code used when returning deleted paths; RESULT_CODE_PICKED is used when returning a
     * single picked path.
     */
    public static final int     RESULT_CODE = 12;
    public static final int     RESULT_CODE_PICKED = 13;

    private ViewPager mViewPager;
    private ArrayList<String> m_string_data = new ArrayList<String>();
    private GalleryAdapter m_adapter;
    /**
     * Current page, seeded from the "index" extra and updated on each page selection; it decides
     * which path is picked.
     */
    int                 m_n_index = 0;
    boolean             m_b_choose = false;
    ImageView           m_img_choose;
    TextView            m_text_cancel;
    View                m_view_click;
    /**
     * Set on the first focus gain so the adapter setup runs once.
     */
    boolean             m_n_focus = false;

    ArrayList<String>   m_array_del = new ArrayList<String>();
    String              m_str_picked = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_view_pager);

        m_img_choose = (ImageView) findViewById(R.id.img_choose);
        m_view_click = findViewById(R.id.view_click);
        m_view_click.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        m_text_cancel = (TextView) findViewById(R.id.text_cancel);
        m_text_cancel.setOnClickListener(this);
        m_n_index = getIntent().getIntExtra("index", 0);
        // Paths arrive as a serializable list under "pic_array" inside the "pics" bundle; a
        // missing bundle or list leaves the pager empty.
        Bundle picsBundle=  getIntent().getBundleExtra("pics");
        if(picsBundle!=null){
            ArrayList<String> arr_tmp = (ArrayList<String>)picsBundle.getSerializable("pic_array");
            if(arr_tmp !=null && arr_tmp.size() > 0){
                for(int i=0;i<arr_tmp.size();i++) {
                    String str_tmp = arr_tmp.get(i);
                    m_string_data.add(str_tmp);
                }
            }
        }

        m_b_choose = getIntent().getBooleanExtra("choose", false);
        // Opened in choose mode, the current image starts as picked; this needs the start index to
        // lie inside the path list.
        if(m_b_choose){
            m_img_choose.setImageResource(R.drawable.imagepicker_pictures_selected);
            m_str_picked = m_string_data.get(m_n_index);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                m_n_index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        overridePendingTransition(R.anim.userinfo_right_in,R.anim.userinfo_left_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Later focus changes, such as returning from a dialog, skip this, so the pager is not
        // reset to its start page.
        if(hasFocus && !m_n_focus){
            m_n_focus = true;
            m_adapter = new GalleryAdapter(getSupportFragmentManager(), m_string_data);

            mViewPager.setAdapter(m_adapter);
            mViewPager.setCurrentItem(m_n_index);
            m_adapter.notifyDataSetChanged();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    private void Finish(){

        // Deleted paths take precedence over a pick; with neither, no result is set and the caller
        // gets the default cancelled result.
        if(m_array_del.size() > 0){
            Intent intent=new Intent();
            Bundle mBundle=new Bundle();
            mBundle.putSerializable("del_pics_array", m_array_del);
            intent.putExtra("del_pics", mBundle);
            setResult(RESULT_CODE, intent);
        } else if(!TextUtils.isEmpty(m_str_picked)) {
            Intent intent=new Intent();
            intent.putExtra("picked", m_str_picked);
            setResult(RESULT_CODE_PICKED, intent);
        }

        ImageGalleryPagerActivity.this.finish();
        overridePendingTransition(R.anim.userinfo_left_in,R.anim.userinfo_right_out);
    }

    /*
        处理手机返回键
     */
    @Override
	public void onBackPressed() {

        // Back goes through Finish so any deletion or pick is returned.
        Finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.view_click:
                m_img_choose.setImageResource(R.drawable.imagepicker_pictures_selected);
                m_str_picked = m_string_data.get(m_n_index);
                m_b_choose = true;

                Finish();
                break;
            // Closes without calling Finish, so no result is set even when a path was already
            // marked as picked.
            case R.id.text_cancel:

                finish();
                overridePendingTransition(R.anim.userinfo_left_in, R.anim.userinfo_right_out);
                break;
        }
    }


    /**
     * Pager adapter that builds one PagerFragment per path, keeping a reference to the list it is
     * given rather than a copy.
     */
    public static class GalleryAdapter extends FragmentStatePagerAdapter {

        public static int WIDTH = 0;
        public static int HEIGHT = 0;

        private List<String> datas;

        public GalleryAdapter(FragmentManager fm, List<String> datas) {
            super(fm);

            this.datas = datas;
        }

        @Override
        public Fragment getItem(int i) {

            return PagerFragment.newInstance(datas.get(i));
        }

        @Override
        public int getCount() {
            return datas.size();
        }
    }

}
