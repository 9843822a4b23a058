/*
 * Lets the user pick one picture from device storage, or take one with the camera, and returns it
 * to the caller. getImages queries MediaStore for JPEG and PNG rows on a background thread and
 * builds one ImageFloder per distinct parent directory with its on-disk image count. It also
 * remembers the directory with the most images, then signals mHandler, whose handler runs
 * data2View on the main thread. data2View fills the directory menu and loads the picture list.
 * LoadAllPics and LoadSpePics list and sort files off the main thread and install a new adapter on
 * the UI thread. Taps reach OnClickItem, which records the pick in m_pic_array or launches the
 * camera, and Finish returns that list under "pics".
 */
package com.bralefen.imagepicker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.plugin.R;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewItemState;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ImagePickerActivity extends BaseFragmentActivity implements
		View.OnClickListener, ImagePickerListAdapter.NotifySelected {
	/**
	 * Result code passed to setResult when Finish(true) returns the selected pictures.
	 */
	public final static int RESULT_CODE = 11;

	private ListView m_imagePicker_list;
	private ImagePickerListAdapter m_adapter;
	/**
	 * Full paths after LoadAllPics, but bare file names after LoadSpePics, which passes the
	 * directory path to the adapter separately.
	 */
	private List<String> mImgs;

	private RelativeLayout mBottomLy;


	/**
	 * Largest per-directory image count seen so far during the scan; used only to choose mImgDir.
	 */
	private int mPicsSize;
	/**
	 * Directory with the most images once the scan ends; stays null when no usable image row was
	 * found, which data2View and the title tap both check.
	 */
	private File mImgDir;

	private ProgressDialog mProgressDialog;

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int REQUST_CAMERA = 22;

	private static final int DEFAULT_PICTURE_NUM = 1;
	/**
	 * Taken from the "num" intent extra; an absent or zero extra keeps the default of 1. It is
	 * handed to each image adapter.
	 */
	private int m_n_pic_num = DEFAULT_PICTURE_NUM;

	/**
	 * Directories already turned into an ImageFloder, so each folder is added once even though the
	 * cursor returns one row per image.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * DismissDir treats menu position 0 as all pictures and position n as element n-1 of this
	 * list.
	 */
	private ArrayList<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();// 所有的图片文件夹

	private TopBarView topBarView;

	/**
	 * Sum of on-disk image counts over all scanned directories, written by the scanning thread.
	 */
	int totalCount = 0;

	private ViewItemState mViewItemState = null;

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there and may touch
	 * views; the message's what value is not inspected.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			mProgressDialog.dismiss();

			data2View();

		}

	};

	/**
	 * With no images found it installs an empty adapter with count 0; otherwise it builds the
	 * directory menu at the current index and loads pictures.
	 */
	private void data2View() {
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), "一张图片也没扫描到",
					Toast.LENGTH_SHORT).show();
			mImgs = new ArrayList<String>();
			m_adapter = new ImagePickerListAdapter(this, mImgs, null, 0, true);
			m_imagePicker_list.setAdapter(m_adapter);
			m_adapter.SetListener(this);
			mViewItemState.showPagerStatus(ViewItemState.STATE_NORMAL);
			return;
		}

		m_list_dir_adapter = new DirListAdapter(this, mImageFloders);
		m_list_dir_adapter.SetIndex(m_n_dir_index);

		m_list_dir.setAdapter(m_list_dir_adapter);

		// The flag is fixed at true, so the first list shown is every picture from every scanned
		// directory.
		boolean b_all_or_sigle = true;
		if (b_all_or_sigle) {
			LoadAllPics();
		} else {
			LoadSpePics(mImgDir);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity);

		int n_pic_num = getIntent().getIntExtra("num", 0);
		if (n_pic_num != 0)
			m_n_pic_num = n_pic_num;

		// initView must run first because initEvent and the scan's completion use the views it
		// looks up.
		initView();
		getImages();
		initEvent();

	}

	private void ClearAllSelectedPics() {
		m_pic_array.clear();
	}

	/**
	 * Example: folders /a holding x.jpg and b.png and /b holding c.JPG give /a/x.jpg, /a/b.png,
	 * /b/c.JPG. After SortByName the order is /b/c.JPG, /a/x.jpg, /a/b.png, because whole paths
	 * are compared in descending order.
	 */
	private void LoadAllPics() {
		mViewItemState.showPagerStatus(ViewItemState.STATE_LOADING);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final List<String> imgList = new ArrayList<String>();
				// Reads mImageFloders from a worker thread; by then the scan that fills it has
				// finished and posted to the handler.
				for (int i = 0; i < mImageFloders.size(); i++) {
					String str_dir = mImageFloders.get(i).getDir();
					File f = new File(str_dir);
					List<String> list_tmp = Arrays.asList(f
							.list(new PicFilter()));
					for (int j = 0; j < list_tmp.size(); j++) {
						imgList.add(str_dir + File.separator + list_tmp.get(j));
					}
				}
				Collections.sort(imgList, new SortByName());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// List and adapter are swapped only on the UI thread. The selection is
						// cleared so a pick from the previous list does not carry over.
						mImgs = imgList;
						m_adapter = new ImagePickerListAdapter(ImagePickerActivity.this,
								mImgs, null, m_n_pic_num, true);
						ClearAllSelectedPics();
						m_adapter.SetListener(ImagePickerActivity.this);
						m_imagePicker_list.setAdapter(m_adapter);
						m_adapter.notifyDataSetChanged();
						mViewItemState.showPagerStatus(ViewItemState.STATE_NORMAL);
					}
				});
			}
		});
	}

	/**
	 * Lists only the file names inside f, sorted by SortByName, and replaces the adapter on the UI
	 * thread.
	 */
	private void LoadSpePics(final File f) {
		mViewItemState.showPagerStatus(ViewItemState.STATE_LOADING);
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				final List<String> imgList = Arrays
						.asList(f.list(new PicFilter()));
				Collections.sort(imgList, new SortByName());
				ClearAllSelectedPics();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImgs = imgList;
						m_adapter = new ImagePickerListAdapter(ImagePickerActivity.this,
								mImgs, f.getAbsolutePath(), m_n_pic_num, true);

						m_adapter.SetListener(ImagePickerActivity.this);
						m_imagePicker_list.setAdapter(m_adapter);
						m_adapter.notifyDataSetChanged();
						mViewItemState.showPagerStatus(ViewItemState.STATE_NORMAL);
					}
				});

			}
		});

	}

	private void getImages() {
		// Without mounted storage it returns before the dialog and the scan, so the handler never
		// fires and data2View never runs.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				String firstImage = null;

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImagePickerActivity.this
						.getContentResolver();

				// Rows come back in ascending DATE_MODIFIED order, so the path stored for each
				// directory is the first of its rows in that order.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (firstImage == null)
						firstImage = path;
					if (TextUtils.isEmpty(path))
						continue;
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// Later rows from an already-seen directory are skipped, since the whole
					// folder is counted by listing it below.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
					}
					// 初始化imageFloder
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// The count comes from listing the folder on disk, not from MediaStore, so it
					// includes matching files the media index may not hold.
					String[] fileArray = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							filename = filename.toLowerCase();
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					// File.list returns null when the directory cannot be read. Dropping the path
					// lets a later row from the same directory try again.
					if (fileArray == null) {
						if (mDirPaths.contains(dirPath))
							mDirPaths.remove(dirPath);
						continue;
					}
					int picSize = fileArray.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// Strict comparison keeps the earliest directory on a tie: counts 5, 8, 8
					// select the second directory.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	ListView m_list_dir;
	DirListAdapter m_list_dir_adapter;
	/**
	 * Position chosen in the directory menu; 0 means all pictures.
	 */
	int m_n_dir_index = 0;

	View m_mask;
	MenuChooseDir m_menu;

	private void initView() {
		m_imagePicker_list = (ListView) findViewById(R.id.id_listview);

		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		m_menu = (MenuChooseDir) findViewById(R.id.srcoll_menu);

		m_mask = findViewById(R.id.mask);

		 topBarView=(TopBarView)findViewById(R.id.headerlayout);
		mViewItemState = (ViewItemState) findViewById(R.id.view_state);
		m_list_dir = (ListView) findViewById(R.id.menu_list);
		m_list_dir.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reload runs later in the fade's end callback, so setting the index after
				// this call still takes effect.
				DismissDir(true);

				m_n_dir_index = position;

				m_list_dir_adapter.SetIndex(m_n_dir_index);
				m_list_dir_adapter.notifyDataSetChanged();
			}

		});

		// Guards the overscroll call on older platforms.
		if (Build.VERSION.SDK_INT > 9) {
			m_list_dir.setOverScrollMode(View.OVER_SCROLL_NEVER);
			m_imagePicker_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		 topBarView.mRight.setText("使用");
		 topBarView.mRight.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 Finish(true);
		 }
		 });
		topBarView.mCenter.setText("相机胶卷");
		topBarView.mCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens only after the scan has found at least one image directory.
				if (mImgDir != null)
					PopDir();
			}
		});
		topBarView.mCenter.setCompoundDrawablePadding(10);
		showArrowDown();

		 mViewItemState.showPagerStatus(ViewItemState.STATE_LOADING);
	}

	private void showArrowDown() {
		topBarView.mCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.ic_gallery_arrow_down),
				null);
	}

	private void showArrowUp() {
		topBarView.mCenter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.ic_gallery_arrow_up),
				null);
	}

	/**
	 * Slides the menu in over 200 ms and, on API 11 and above, fades the mask from 0 to 0.7 alpha.
	 */
	private void PopDir() {

		m_menu.PopMenu(200);
		if (Build.VERSION.SDK_INT >= 11) {
			ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(m_mask,
					"alpha", 0.f, 0.7f);
			animator_alpha.setInterpolator(new AccelerateInterpolator());
			animator_alpha.setDuration(200);
			m_mask.setVisibility(View.VISIBLE);
			animator_alpha.start();
		}

		showArrowUp();
	}

	/**
	 * Hiding the mask and reloading happen in the animator's end callback, which only exists on
	 * API 11 and above. b_refresh false just closes the menu.
	 */
	private void DismissDir(final boolean b_refresh) {
		m_menu.DismissMenu(200);
		showArrowDown();
		if (Build.VERSION.SDK_INT >= 11) {
			ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(m_mask,
					"alpha", 0.7f, 0.f);
			animator_alpha.setInterpolator(new AccelerateInterpolator());
			animator_alpha.setDuration(200);
			animator_alpha.start();
			animator_alpha.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					m_mask.setVisibility(View.GONE);
					if (b_refresh) {
						if (m_n_dir_index == 0) {
							LoadAllPics();
							topBarView.mCenter.setText("所有图片");
						} else {
							ImageFloder img_folder = mImageFloders
									.get(m_n_dir_index - 1);
							LoadSpePics(new File(img_folder.getDir()));
							topBarView.mCenter.setText(img_folder.getName());
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					m_mask.setVisibility(View.GONE);
				}

			});
		}

	}

	private void initEvent() {

		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopDir();

			}
		});
		m_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DismissDir(false);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	boolean m_b_focus = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On the first focus gain the menu is dismissed with zero duration so it starts hidden;
		// later focus changes leave it alone.
		if (hasFocus == true && m_b_focus == false) {
			m_b_focus = true;
			m_menu.DismissMenu(0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	private ArrayList<String> m_pic_array = new ArrayList<String>();

	/**
	 * With b_use true at least one pick is required, or it shows a toast and stays open. With
	 * false it finishes without setting a result.
	 */
	private void Finish(boolean b_use) {
		if (b_use) {
			if (m_pic_array.size() == 0) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pics_array", m_pic_array);
			intent.putExtra("pics", bundle);
			// 设置返回数据
			this.setResult(RESULT_CODE, intent);
		}
		finish();
	}

	@Override
	public void OnClickItem(String str_path) {

		if (str_path.equalsIgnoreCase(ImagePickerListAdapter.CAMERA_SIGN)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is appended directly to the returned directory string, e.g. a
			// millisecond timestamp plus ".jpg".
			String str_weimidir = GlobalFunctions
					.GetAppDir(this);

			m_str_camera_pic_path = str_weimidir + System.currentTimeMillis()
					+ ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(m_str_camera_pic_path)));
			startActivityForResult(intent, REQUST_CAMERA);
		} else {
			// Single selection: each tap replaces the previous pick.
			m_pic_array.clear();
			m_pic_array.add(str_path);
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open directory menu first, and otherwise leaves without a result.
		if (m_mask.isShown()) {
			DismissDir(false);
		} else {
			Finish(false);
		}
	}

	// 得到照相具体拍到哪一张图片
	String m_str_camera_pic_path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Success is detected by a file existing at the requested output path, not by resultCode;
		// the photo is then returned at once.
		if (requestCode == REQUST_CAMERA && new File(m_str_camera_pic_path)
				.isFile()) {
			m_pic_array.clear();
			m_pic_array.add(m_str_camera_pic_path);
			Finish(true);
		}
		// Same request code with the gallery pager's picked code forwards the "picked" path to the
		// current adapter.
		if (requestCode == REQUST_CAMERA && resultCode == ImageGalleryPagerActivity.RESULT_CODE_PICKED && data != null){
			String str_path = data.getStringExtra("picked");
			if (m_adapter != null)
				m_adapter.SetPicked(str_path);
		}
	}

	// 按文件名倒序排列
	private class SortByName implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			// Descending and case-insensitive, so "b.jpg" sorts before "A.png".
			return o2.compareToIgnoreCase(o1);
		}
	}

	// 内部类，用于文件过滤
	private class PicFilter implements FilenameFilter {
		@Override
		public boolean accept(File f, String str_path) {
			// Matches on the lowercase suffix without the dot, so "photo.JPG" and "x.png" are
			// accepted.
			str_path = str_path.toLowerCase();
			return str_path.endsWith("jpg") || str_path.endsWith("jpeg")
					|| str_path.endsWith("png");
		}
	}

}
