/*
 * Runs the screen shown before a live broadcast. It shows a camera preview behind a title field
 * and lets the user pick a cover photo, a topic, location on or off and at most one share channel,
 * then launches LiveActivity. onCreate requests a recorder session whose SN and ID arrive later
 * through mHandler. Both must be present before sharing or launching, and a missing pair triggers
 * a new request. The camera opens when the TextureView surface becomes available, or in onStart
 * once a surface exists, and is released on onStop, on a camera switch and in every Finish.
 * Starting with a channel selected runs the social share first and sets doStartLive; the share
 * listener or the next onStart then calls clickBeginLive, which posts doBeginLive.
 */
package com.bralefen.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alimon.lib.asocial.share.ShareListener;
import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.imagepicker.ImagePickerActivity;
import com.bralefen.live.camera.CameraHelper;
import com.bralefen.live.camera.VideoConfig;
import com.bralefen.location.Location;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.main.prepare.PrepareLivingBean;
import com.bralefen.main.prepare.ShareBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.tools.Stats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the TextureView listener so the camera's lifetime follows the preview surface, and
 * the click listener for every tappable control registered in initView.
 */
@SuppressLint("InlinedApi")
public class PrepareActivity extends BaseFragmentActivity
	implements TextureView.SurfaceTextureListener, View.OnClickListener {

	/**
	 * Pixel size for the preview TextureView, filled by GetPreviewSize; its sides may come out in
	 * either orientation, and StartCameraPreview takes the smaller one as the width.
	 */
	private class PreviewSize {
		public int width;
		public int height;
	}

	/**
	 * Matched case-insensitively through m_models_set, which holds these entries lower-cased.
	 */
	public final static String[] MEIYAN_MODELS = new String[]{"8692-m02", "8692-A00", "MI NOTE Pro", "Meitu M4s", "Nexus 6", "Nexus 5", "SM-G9250"};

	/**
	 * Extra key under which the caller may pass a PrepareLivingBean; when present, its title
	 * becomes the field hint and its topic ID and end time are read at launch.
	 */
	public static String INTENT_KEY_PREPARE_LIVING = "intent_prepare_key";

	/**
	 * Preference key holding the channel used at the last launch; SHARE_EMPTY is written there
	 * when the user starts with no channel.
	 */
	public final static String DEFAULT_SHARE = "prepare_default_share";
	public final static String SHARE_EMPTY = "empty";

	static {
		//需要强制开启的android系统
		if (Build.MODEL.contains("GT-I9505")
				|| Build.MODEL.contains("GT-I9506")
				|| Build.MODEL.contains("GT-I9500")
				|| Build.MODEL.contains("SGH-I337")
				|| Build.MODEL.contains("SGH-M919")
				|| Build.MODEL.contains("SCH-I545")
				|| Build.MODEL.contains("SPH-L720")
				|| Build.MODEL.contains("GT-I9508")
				|| Build.MODEL.contains("SHV-E300")
				|| Build.MODEL.contains("SCH-R970")
				|| Build.MODEL.contains("SM-N900")
				|| Build.MODEL.contains("LG-D801"))
		{
			//例外机型
			if(Build.MODEL.contains("SM-N9008"))
			{
				// SM-N9008 contains the listed substring SM-N900, so it has to be excluded here,
				// after the broader match has already succeeded.
				bAutoFocus = false;
			}
			else
			{
				bAutoFocus = true;
			}
		} else {
			bAutoFocus = false;
		}
	}

	/**
	 * Declared without an initializer, so the value assigned in the static block stands;
	 * setCameraFocusMode prefers auto focus only when this is true.
	 */
	public static boolean bAutoFocus;

	/**
	 * Filled once by InitModelsSet; the size check turns repeat calls into no-ops.
	 */
	private Set<String> m_models_set = new HashSet<String>();
	private void InitModelsSet()
	{
		if(m_models_set.size() == 0)
		{
			for(int i=0;i<MEIYAN_MODELS.length; i++)
			{
				m_models_set.add(MEIYAN_MODELS[i].toLowerCase());
			}
		}
	}

	/**
	 * Request codes routed by onActivityResult; a REQUEST_CODE_BIND_MOBILE result finishes the
	 * screen unless it is OK and the user has a password.
	 */
	private static final int REQUEST_CODE_PHOTO = 100;
	private static final int REQUEST_CODE_TOPIC = 101;
	public static final int REQUEST_CODE_BIND_MOBILE = 102;

	DisplayMetrics m_dm;

	RelativeLayout m_rl_main;

	private Camera m_camera = null;

	private VideoConfig mVideoConfig = null;

	/**
	 * Camera ID used by IniCamera; initView replaces 0 with the front camera's ID when a front
	 * camera exists, and -1 makes IniCamera open the default camera instead.
	 */
	int m_n_camera_id = 0;
	int m_n_rotation_degree = 0;
	private TextureView m_texture_view = null;
	/**
	 * Last surface reported by the TextureView: null until it becomes available and null again
	 * after destruction; onStart restarts the preview only while it is set.
	 */
	SurfaceTexture m_available_surface_texture = null;
	CameraHelper m_camera_helper = null;

	/**
	 * Copy of the current camera's supported preview sizes, filled lazily by StartCameraPreview
	 * and cleared by SwitchCamera so that the other camera's sizes get read.
	 */
	List<Camera.Size> m_sizes_for_camera = null;

	/**
	 * Passed to setResult by Finish; stays 1 unless the camera cannot be opened, in which case
	 * StartCameraPreview sets RESULT_OK.
	 */
	private int m_n_result_code = 1;

	private ImageView mWeiboImg = null;
	private ImageView mWechatImg = null;
	private ImageView mWechatCircleImg = null;
	private ImageView mQQShareImg = null;
	private ImageView mCloseImg;
	private ImageView mRotateCameraImg;
	private Button mBeginLiveBtn;
	private EditText mTitleEdit = null;
	private ImageView mLocationImg = null;
	private TextView mTipsTv;
	private ImageView mPicImg;
	private View mCameraLayout;
	private View mTopicLayout;
	private TextView mLocationTv;
	/**
	 * Path of the chosen cover picture; while it is empty, the avatar is used as the share image
	 * and the avatar URL goes to LiveActivity instead of a cover.
	 */
	private String mLocalPhotoPath = "";
	private ImageView mLocationCloseImg;

	private ShareBean mShareWeibo = null;

	private boolean mDestroyed = false;

	private PrepareLivingBean mPrepareBean = null;
	/**
	 * Starts on; the location row toggles it, and launch reads it to choose between the real place
	 * and a default string.
	 */
	private boolean mLocationEnable = true;

	/**
	 * Channel captured by clickListenerShareByType for doShare to read; separate from shareType,
	 * which tracks the UI selection.
	 */
	private String type = "";

    /**
     * Copied from CreateRecorderSession in mHandler; isLiveSNUseful needs a non-empty SN and an ID
     * above zero.
     */
    private String mSN="";
	private int mSessionId = 0;

	private CreateRecorderSession mCreateRecorderSession = null;

	/**
	 * True when no session request is pending; createSnSessionID clears it and any message
	 * reaching mHandler sets it again, so a new request starts only after the previous one has
	 * reported back.
	 */
	private boolean mAvoidRepeatGetSnDone = true;

	/**
	 * Selected share channel: weibo, weixin, circle, qq, or null for none; the click handlers keep
	 * at most one selected.
	 */
	private String shareType = null;

	/**
	 * Set when the user starts live with a channel selected; the share callbacks and onStart each
	 * clear it before calling clickBeginLive, so whichever sees it first takes the pending launch.
	 */
	private AtomicBoolean doStartLive = new AtomicBoolean(false);

	private ShareOperation mShareOperation = new ShareOperation();

	/**
	 * Recorder returned by InitSession; its config's sid, when present, is reported to
	 * Stats.userStop when the user leaves through close or back.
	 */
	LiveCloudRecorder mLiveCloudRecorder = null;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the activity; messages arriving after onDestroy are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mDestroyed) {
				LivingLog.d("ywl", "handleMessage=" + msg.what);
				// Any message ends the pending request, even one that is not GET_CODE, so
				// createSnSessionID may then start another.
				mAvoidRepeatGetSnDone = true;
				switch (msg.what) {
					// SN and ID are read from the session object, not from the message.
					case CreateRecorderSession.GET_CODE:
						// 取出会话的SN和ID
						mSN = mCreateRecorderSession.GetSessionSN();
						mSessionId = mCreateRecorderSession.GetSessionID();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before the content view is set, which is why it runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_living_prepare);
		InitModelsSet();
		m_rl_main = (RelativeLayout)this.findViewById(R.id.rl_main);
		mVideoConfig = new VideoConfig();
		m_camera_helper = new CameraHelper();
		m_dm = getResources().getDisplayMetrics();
		m_texture_view = (TextureView)this.findViewById(R.id.texture_view);
		// With this listener registered, onSurfaceTextureAvailable, not onCreate, opens the camera
		// the first time.
		m_texture_view.setSurfaceTextureListener(this);
		m_dm = getResources().getDisplayMetrics();

        // initView selects the front camera before any surface arrives and StartCameraPreview
        // opens a camera.
        initView();

		Intent intent = this.getIntent();
		if (intent != null && intent.hasExtra(INTENT_KEY_PREPARE_LIVING)) {
			mPrepareBean = (PrepareLivingBean)intent.getParcelableExtra(INTENT_KEY_PREPARE_LIVING);
		}
		// A bean title is only a hint; the field text stays empty, so an untouched title reaches
		// LiveActivity as just the prefix from handleTitle.
		if(mPrepareBean != null && !TextUtils.isEmpty(mPrepareBean.getTitle())) {
			mTitleEdit.setHint(mPrepareBean.getTitle());
		} else {
			mTitleEdit.setHint(getString(R.string.prepare_input_title_hint));
		}

		mDestroyed = false;


		initData();
		updateLocationView();
		// Requested here so the SN and ID can arrive while the user fills in the form; sharing and
		// launching both stop until they do.
		createSnSessionID();

		mShareOperation.setShareListener(mSharelistener);
	}

	private void initData() {
		// Cleared first, so each launch of the screen begins with no channel selected.
		shareType = null;
		if (shareType != null) {
			String share = PreferenceManager.getString(DEFAULT_SHARE);
			if (!TextUtils.isEmpty(share)) {
				if (share.equals("weibo")
						|| share.equals("weixin")
						|| share.equals("circle")
						| share.equals("qq")) {
					shareType = share;
					return;
				}
				if (share.equals(SHARE_EMPTY)) {
					shareType = null;
					return;
				}
			}
			if ("wx".equals(UserUtils.getUserSource())) {
				shareType = "weixin";
			} else if ("sina".equals(UserUtils.getUserSource())) {
				shareType = "weibo";
			} else if ("qq".equals(UserUtils.getUserSource())) {
				shareType = "qq";
			} else {
				shareType = "weixin";
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted Runnables run through the handler's callback path, not handleMessage, so the
		// mDestroyed check there does not apply to this refresh.
		this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updataShareView();
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		// Read by mHandler to ignore session results that arrive after the activity is gone.
		mDestroyed = true;
		super.onDestroy();
	}

    private void initView() {
		mWeiboImg = (ImageView) findViewById(R.id.img_weibo);
		mWechatImg = (ImageView) findViewById(R.id.img_wechat);
		mWechatCircleImg = (ImageView) findViewById(R.id.img_wechat_circle);
		mQQShareImg = (ImageView) findViewById(R.id.img_qq);
		mCloseImg = (ImageView) findViewById(R.id.img_close);
		mRotateCameraImg = (ImageView) findViewById(R.id.img_rotate);
		mBeginLiveBtn = (Button) findViewById(R.id.btn_begin_live);
		mTitleEdit = (EditText) findViewById(R.id.edit_title_input);
		mLocationImg = (ImageView) findViewById(R.id.img_location);
		mTipsTv = (TextView) findViewById(R.id.tv_tips);
		mPicImg = (ImageView) findViewById(R.id.img_pic);
		mCameraLayout = findViewById(R.id.layout_camera);
		mTopicLayout = findViewById(R.id.layout_topic);
		mLocationTv = (TextView) findViewById(R.id.tv_location);
		mLocationCloseImg = (ImageView) findViewById(R.id.img_location_close);

        mWeiboImg.setOnClickListener(this);
        mWechatImg.setOnClickListener(this);
        mWechatCircleImg.setOnClickListener(this);
		mQQShareImg.setOnClickListener(this);
        mCloseImg.setOnClickListener(this);
        mRotateCameraImg.setOnClickListener(this);
        mBeginLiveBtn.setOnClickListener(this);
		this.findViewById(R.id.layout_location).setOnClickListener(this);
		mCameraLayout.setOnClickListener(this);
		mTopicLayout.setOnClickListener(this);

		mTitleEdit.addTextChangedListener(mTextWatcher);

		// Without a front camera the switch icon is hidden and the camera ID keeps its default of
		// 0.
		if (!m_camera_helper.hasFrontCamera()) {
			mRotateCameraImg.setVisibility(View.INVISIBLE);
		} else {
			m_n_camera_id = m_camera_helper.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}

		// The tip text and the picture keep their layout defaults when the stored values are
		// empty; the large avatar takes precedence over the regular one.
		if (!TextUtils.isEmpty(PreferenceManager.getShareContentForBeforeLive())) {
			mTipsTv.setText(PreferenceManager.getShareContentForBeforeLive());
		}

		if (!TextUtils.isEmpty(UserUtils.getUserAvatarL())) {
			ImageLoader.getInstance().displayImage(UserUtils.getUserAvatarL(), mPicImg, BitmapUtils.getPhotoReviewOptions());
		} else if (!TextUtils.isEmpty(UserUtils.getUserAvatar())) {
			ImageLoader.getInstance().displayImage(UserUtils.getUserAvatar(), mPicImg, BitmapUtils.getPhotoReviewOptions());
		}
    }

	/**
	 * Mirrors mLocationEnable into the icon's selected state and shows the place text and its
	 * close icon only while location is enabled.
	 */
	private void updateLocationView() {
		mLocationImg.setSelected(mLocationEnable);
		if (mLocationEnable) {
			mLocationTv.setVisibility(View.VISIBLE);
			mLocationCloseImg.setVisibility(View.VISIBLE);
			mLocationTv.setText(Location.getPictureVideoLocation());
		} else {
			mLocationTv.setVisibility(View.GONE);
			mLocationCloseImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_location:
			mLocationEnable = !mLocationEnable;
			if (mLocationEnable) {
				ToastUtils.showToast(BaseApplication.getContext(), "地理位置已开启");
			} else {
				ToastUtils.showToast(BaseApplication.getContext(), "地理位置已关闭");
			}
			updateLocationView();
			break;
		case R.id.img_close:
			dismissSoftInput();
			// Each link of the chain is checked because the recorder, its config and the sid may
			// all be absent.
			if (null != mLiveCloudRecorder && mLiveCloudRecorder.getConfig() != null && mLiveCloudRecorder.getConfig().getSid() != null) {
				Stats.userStop(mLiveCloudRecorder.getConfig().getSid());
			}
			Finish();
			break;
		case R.id.img_rotate:
			SwitchCamera();
			break;
		case R.id.layout_camera:
			// Both pickers report back through onActivityResult under their request codes.
			startActivityForResult(new Intent(this, ImagePickerActivity.class),REQUEST_CODE_PHOTO);
			break;
		case R.id.layout_topic:
			startActivityForResult(new Intent(this, AddTopicActivity.class),REQUEST_CODE_TOPIC);
			break;
		case R.id.img_weibo:
			// Tapping the selected channel clears it and tapping another replaces it; for example,
			// weibo then weixin leaves only weixin selected, and weixin again leaves none.
			if (!TextUtils.isEmpty(shareType) && shareType.equals("weibo")) {
				shareType = null;
			} else {
				shareType = "weibo";
			}
			updataShareView();
			break;
			case R.id.img_wechat:
				if (!TextUtils.isEmpty(shareType) && shareType.equals("weixin")) {
					shareType = null;
				} else {
					shareType = "weixin";
				}
				updataShareView();
				break;
			case R.id.img_wechat_circle:
				if (!TextUtils.isEmpty(shareType) && shareType.equals("circle")) {
					shareType = null;
				} else {
					shareType = "circle";
				}
				updataShareView();
				break;
			case R.id.img_qq:
				if (!TextUtils.isEmpty(shareType) && shareType.equals("qq")) {
					shareType = null;
				} else {
					shareType = "qq";
				}
				updataShareView();
				break;
		case R.id.btn_begin_live:
			// With no channel selected the live starts at once; otherwise the share runs first,
			// and doStartLive lets the share listener or onStart launch once the user returns.
			if (TextUtils.isEmpty(shareType)) {
				clickBeginLive();
			} else {
				doStartLive.set(true);
				dismissSoftInput();
				clickListenerShareByType(shareType);
			}
			break;

		}
	}

	private void updataShareView() {
		// Sets each icon's selected state from shareType; a null or empty value clears all four.
		if (!TextUtils.isEmpty(shareType) && shareType.equals("weibo")) {
			mWeiboImg.setSelected(true);
		} else {
			mWeiboImg.setSelected(false);
		}
		if (!TextUtils.isEmpty(shareType) && shareType.equals("weixin")) {
			mWechatImg.setSelected(true);
		} else {
			mWechatImg.setSelected(false);
		}
		if (!TextUtils.isEmpty(shareType) && shareType.equals("circle")) {
			mWechatCircleImg.setSelected(true);
		} else {
			mWechatCircleImg.setSelected(false);
		}
		if (!TextUtils.isEmpty(shareType) && shareType.equals("qq")) {
			mQQShareImg.setSelected(true);
		} else {
			mQQShareImg.setSelected(false);
		}
	}

    private void clickListenerShareByType(String type) {
		// Every channel except weibo is logged here.
		if (!"weibo".equals(type)) {
			EventAgentWrapper.onLivingPrepareShare(PrepareActivity.this, type);
		}

		// Without a valid SN nothing is shared: the check re-requests the session and shows a
		// toast, and doStartLive stays set.
		if (isLiveSNUsefulWithDefaultOperation()) {
			this.type = type;
			doShare(ShareContentBuilder.createDefaultPrepareContent(TextUtils.equals(type, "weibo"), mTitleEdit.getText().toString()));
		}
    }

	private void doShare(String content) {
		// The share URL ends with the SN, which is why the caller checks the SN before reaching
		// here.
		ShareBean share = new ShareBean(type);
		share.sn = mSN;
		share.content = content;
			share.title = mTitleEdit.getText().toString();
		share.url = "http://www.bralefen.com/l/sn." + mSN;
		String sharePhotoPath = UserUtils.getUserAvatarL();
		// Maps the channel string to a ShareChannel; any other value shares nothing.
		if ("weixin".equals(type)) {
			setShareData(mSN, share.url, getString(R.string.app_name), share.content, sharePhotoPath, ShareManager.ShareChannel.WEIXIN);
		} else if ("circle".equals(type)) {
			setShareData(mSN, share.url, getString(R.string.app_name), share.content, sharePhotoPath, ShareManager.ShareChannel.CIRCLE);
		} else if ("qq".equals(type)) {
			setShareData(mSN, share.url, getString(R.string.app_name), share.content, sharePhotoPath, ShareManager.ShareChannel.QQ);
		} else if ("weibo".equals(type)) {
			setShareData(mSN, share.url, getString(R.string.app_name), share.content, sharePhotoPath, ShareManager.ShareChannel.WEIBO);
		}
	}

	/**
	 * A single ShareInfo is reused for every share; setShareData overwrites its fields before
	 * handing it to mShareOperation.
	 */
	private ShareInfo mShareInfo = new ShareInfo();
	public void setShareData(String sn, String url, String title, String desc, String imageUrl, ShareManager.ShareChannel channel) {
		String userId = UserUtils.getUserId();
		mShareInfo.author = userId;
		mShareInfo.releateId = sn;
		mShareInfo.sn = sn;
		mShareInfo.channel = channel;
		// The page URL built in doShare is wrapped with the user ID and a destination derived from
		// the channel.
		mShareInfo.url = ShareContentBuilder.createBeforeShareUrl(url, userId, userId, mShareInfo.channel2Towhere());
		mShareInfo.title = title;
		mShareInfo.desc = desc;
		// Once resultGallery has stored a local path, that path replaces the avatar URL as the
		// share image.
		if (TextUtils.isEmpty(mLocalPhotoPath)) {
			mShareInfo.imageUrl = imageUrl;
		} else {
			mShareInfo.imageUrl = mLocalPhotoPath;
		}
		mShareInfo.isMe = true;
		mShareInfo.from = ShareInfo.FROM_BEFORE_LIVE;
		mShareInfo.page = "prepare";
		mShareInfo.resourceType = ShareInfo.RESOURCE_PREPARE;

		mShareOperation.setShareInfo(mShareInfo);
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), mShareInfo.releateId, mShareInfo.page, mShareInfo.resourceType);
		// The outcome of this share arrives through mSharelistener, which onCreate registered.
		mShareOperation.doSocialShare(PrepareActivity.this, true, false);
	}

	private ShareListener mSharelistener = new ShareListener() {

		@Override
		public void onSuccess(Object data, ShareManager.ShareChannel channel){
			// The flag is cleared before launching, so a later callback or onStart cannot launch a
			// second time.
			if (doStartLive.get()) {
				doStartLive.set(false);
				clickBeginLive();
			}
		}

		@Override
		public void onError(String errCode, String errMsg) {
			// For these error codes the selection is cleared and nothing launches; doStartLive
			// stays set, so the next onStart starts the live. Any other error still continues the
			// launch.
			if (errCode.equals("401") || errCode.equals("402") || errCode.equals("501") || errCode.equals("502") || errCode.equals("1001")) {
				shareType = null;
				updataShareView();
			} else {
				if (doStartLive.get()) {
					doStartLive.set(false);
					clickBeginLive();
				}
			}
		}

		@Override
		public void onCancel() {
			if (doStartLive.get()) {
				doStartLive.set(false);
				clickBeginLive();
			}
		}

	};

	private void clickBeginLive() {
		// Remembers the channel used, or SHARE_EMPTY, under DEFAULT_SHARE.
		if(TextUtils.isEmpty(shareType)) {
			PreferenceManager.setString(DEFAULT_SHARE, SHARE_EMPTY);
		} else {
			PreferenceManager.setString(DEFAULT_SHARE, shareType);
		}
		dismissSoftInput();
		// Posting with no delay defers doBeginLive until the current callback has returned.
		this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doBeginLive();
			}
		}, 0);

	}

	private void doBeginLive() {

		// A missing SN stops the launch and re-requests the session; the user has to tap again
		// after the SN arrives.
		if (isLiveSNUsefulWithDefaultOperation()) {

			// A passed end time only shows a toast; the launch still continues.
			if(mPrepareBean != null && mPrepareBean.getEndTime() > 0 &&
					System.currentTimeMillis() >= mPrepareBean.getEndTime()) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.prepare_end_time));
			}

			Intent intent = new Intent();
			intent.setClass(PrepareActivity.this, LiveActivity.class);

			String title = mTitleEdit.getText().toString().trim();
			// CONTENTS carries the trimmed title with the fixed tag from handleTitle in front.
			intent.putExtra("CONTENTS", handleTitle(title));
			intent.putExtra("IS_CAN_RECORD", true);
			intent.putExtra("SN", mSN);
			intent.putExtra("SESSION_ID", mSessionId);
			intent.putExtra("IS_CAN_LOCATION", mLocationEnable);
			// Without location, LOC carries a default string resource instead of the current
			// place.
			if (mLocationEnable) {
				intent.putExtra("LOC", Location.getLocation());
			} else {
				intent.putExtra("LOC",getString(R.string.prepare_location_default));
			}

			// TID is the bean's topic ID, or 0 when there is no bean or its ID is 0.
			if (mPrepareBean != null && mPrepareBean.getTopicId() != 0) {
				intent.putExtra("TID", mPrepareBean.getTopicId());
			} else {
				intent.putExtra("TID", 0);
			}

			intent.putExtra("IS_FRONT_CAMERA", m_camera_helper.isFrontCamera(m_n_camera_id));

			// Finish releases the camera and finishes this screen before LiveActivity starts; the
			// intent is still completed and started afterwards.
			Finish();
			// Only one of header_url or cover is sent: the avatar URL when no local picture was
			// chosen, otherwise the local path.
			if (TextUtils.isEmpty(mLocalPhotoPath)) {
				intent.putExtra("header_url", UserUtils.getUserAvatarL());
			} else {
				intent.putExtra("cover", mLocalPhotoPath);
			}

			startActivity(intent);
		}
	}

	/**
	 * Puts a fixed tag between # signs, adds a space, then appends the title; for example, title
	 * hi becomes the tag form followed by hi, and null leaves just the tag and the space.
	 */
	private String handleTitle(String title) {
		return "#" + "大话足球" + "# " +  (title == null ? "" : title);
	}

	private ProgressDialog progressDialog = null;
	/**
	 * The dialog is created on first use by either method and reused afterwards.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.showProgressBar();
	}

	private void hideProgressBar() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.hideProgressBar();
	}

	private boolean isWeiboTokenExist() {
		return false;
	}

	/**
	 * Does nothing while a request is pending; otherwise reuses one CreateRecorderSession, whose
	 * results reach mHandler.
	 */
	private void createSnSessionID()
	{
		LivingLog.d("ywl", "mAvoidRepeatGetSnDone=" + mAvoidRepeatGetSnDone);

		if(mAvoidRepeatGetSnDone) {
			mAvoidRepeatGetSnDone = false;
			if(mCreateRecorderSession == null) {
				mCreateRecorderSession = new CreateRecorderSession(mHandler);
			}
			// The recorder returned here replaces any earlier one; the close and back handlers
			// read the sid from it.
			mLiveCloudRecorder = mCreateRecorderSession.InitSession(this);
		}
	}

	private boolean isLiveSNUseful() {
		return !TextUtils.isEmpty(mSN) && mSessionId > 0;
	}

	/**
	 * On failure this also starts a new session request and shows a toast: a fixed text when
	 * AppEnv.DEBUG is set, otherwise the network-disabled string.
	 */
	private boolean isLiveSNUsefulWithDefaultOperation() {
		if(isLiveSNUseful()) {
			return true;
		} else {
			createSnSessionID();
			// 获取SN失败时的UI提示
			if (AppEnv.DEBUG) {
				Toast.makeText(getApplicationContext(), "SN获取失败", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.network_disabled, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}

	/**
	 * Fills mVideoConfig from m_sizes_for_camera and returns 0 only when that list is null or
	 * empty, 1 otherwise; width and height are the preview size, and videoWidth and videoHeight
	 * the output size, turned portrait in all but the last fallback.
	 */
	private int initCameraSizeFitPreviewSize() {
		if (m_sizes_for_camera == null || m_sizes_for_camera.size() == 0)
			return 0;

		Camera.Size size_ret = null;

		for (int i=0; i<m_sizes_for_camera.size(); i++)
		{
			Camera.Size size = m_sizes_for_camera.get(i);
			// An exact 1280x720 preview is preferred and maps to a 360x640 output.
			if (size.width == 1280 && size.height == 720) {
				mVideoConfig.width = 1280;
				mVideoConfig.height = 720;

				mVideoConfig.videoWidth = 360;
				mVideoConfig.videoHeight = 640;

				return 1;
			}
		}

		// 取最大的16:9预览尺寸
		for (int i=0; i<m_sizes_for_camera.size(); i++)
		{
			Camera.Size size = m_sizes_for_camera.get(i);
			// Cross-multiplying tests for exact 16:9 without dividing; for example, 1920x1080
			// gives 1920*720 = 1382400 and 1080*1280 = 1382400, so it matches, and among matches
			// the widest wins.
			if (size.width * 720 == size.height * 1280) {
				if (size_ret == null) {
					size_ret = size;
				} else {
					if (size.width > size_ret.width) {
						size_ret = size;
					}
				}
			}
		}

		if (size_ret != null) {
			mVideoConfig.width = size_ret.width;
			mVideoConfig.height = size_ret.height;
			mVideoConfig.videoWidth = 360;
			mVideoConfig.videoHeight = 640;
			return 1;
		}

		for (int i=0; i<m_sizes_for_camera.size(); i++)
		{
			Camera.Size size = m_sizes_for_camera.get(i);
			// Next choice is the first size at least 640 wide and at most 640 high, with its sides
			// swapped for the output; for example, 640x480 gives a 480x640 output.
			if (size.width >= 640 && size.height <= 640) {
				mVideoConfig.width = size.width;
				mVideoConfig.height = size.height;
				mVideoConfig.videoWidth = size.height;
				mVideoConfig.videoHeight = size.width;
				return 1;
			}
		}

		// Reached only when no earlier rule matched, so the first listed size is used unchanged
		// for both preview and output.
		if (size_ret == null) {
			Camera.Size size = m_sizes_for_camera.get(0);
			mVideoConfig.width = size.width;
			mVideoConfig.height = size.height;
			mVideoConfig.videoWidth = size.width;
			mVideoConfig.videoHeight = size.height;
		}
		return 1;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mDestroyed = false;

		// Returning from a share app lands here; a pending launch is taken instead of reopening
		// the camera, so the camera stays released.
		if (doStartLive.get()) {
			doStartLive.set(false);
			clickBeginLive();
		} else {
			// Otherwise the title field gets focus and the keyboard after 200 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTitleEdit != null) {
						mTitleEdit.requestFocus();
						showSoftInput();
					}
				}
			}, 200);

			// On the first start the surface is not ready, and onSurfaceTextureAvailable starts
			// the preview; on later starts the kept surface lets the preview restart here.
			if (null != m_available_surface_texture)
				StartCameraPreview();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Released on every stop; onStart or a new surface opens it again.
		UniniCamera();
	}

	private boolean bNeedReopen = false;
	private void IniCamera() {
		// Opens only when no camera is held or onSurfaceTextureDestroyed set bNeedReopen; the flag
		// is cleared at once, so each destruction causes one reopen.
		if (m_camera == null || bNeedReopen) {
			bNeedReopen = false;
			CameraHelper camera_helper = new CameraHelper();

			if (m_n_camera_id != -1) {
				m_camera = camera_helper.openCamera(m_n_camera_id);
			} else {
				m_camera = camera_helper.openDefaultCamera();
			}
			if (m_camera != null) {
				try {
					// If the orientation cannot be applied, the camera is released and m_camera
					// becomes null, so StartCameraPreview shows a toast and finishes.
					m_n_rotation_degree = CameraHelper.getCameraDisplayOrientation(this, m_n_camera_id);
					m_camera.setDisplayOrientation(m_n_rotation_degree);
				} catch (Throwable t) {
					UniniCamera();
				}
			}
		}
	}

	private void UniniCamera() {
		// Each teardown step has its own catch, so release still runs when stopPreview throws;
		// nulling the field lets IniCamera open again.
		if (m_camera != null) {
			try {
				m_camera.setPreviewCallback(null);
				m_camera.stopPreview();
			} catch (Throwable t) {

			}

			try {
				m_camera.release();
			} catch (Throwable t) {

			}
			m_camera = null;
		}
	}

	private void SwitchCamera() {
		UniniCamera();

		// Any ID other than the back camera's switches to the back camera, so repeated taps
		// alternate between back and front.
		if (m_n_camera_id == m_camera_helper.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)) {
			m_n_camera_id = m_camera_helper.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
		} else {
			m_n_camera_id = m_camera_helper.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		// Sizes differ between cameras, so the list is cleared for StartCameraPreview to read
		// again.
		m_sizes_for_camera = null;
		StartCameraPreview();
	}

	private String GetLiveStringFromID(int resource_id) {
		return this.getResources().getString(resource_id);
	}

	/**
	 * Scales the preview so it covers the screen below the status bar, comparing the short side
	 * with the screen width and the long side with the height and using the larger ratio; for
	 * example, a 1080x1920 screen with a 72 px bar and a 1280x720 preview gives 1080/720 = 1.5 and
	 * 1848/1280 ≈ 1.44, so 1920x1080.
	 */
	private PreviewSize GetPreviewSize() {
		PreviewSize ps = new PreviewSize();
		ps.height = m_dm.heightPixels - GlobalFunctions.getStatusBarHeight(this);
		ps.width = m_dm.widthPixels;

		float ratio1 = (float)ps.width / Math.min(mVideoConfig.width, mVideoConfig.height);
		float ratio2 = (float)ps.height / Math.max(mVideoConfig.width, mVideoConfig.height);

		float max_ratio = Math.max(ratio1, ratio2);
		// 如果大于等于1的话，代表拉伸会撑满屏幕
		if (max_ratio >= 1.0f) {
			ps.width = (int) (mVideoConfig.width * max_ratio);
			ps.height = (int)(mVideoConfig.height * max_ratio);
		} else {
			// 如果小于1的话，代表拉伸会缩小屏幕，则需要放大到等于屏幕的大小
			max_ratio = Math.max((float)Math.min(mVideoConfig.width, mVideoConfig.height) / ps.width,
					(float)Math.max(mVideoConfig.width, mVideoConfig.height) / ps.height);
			// Below 1 the screen size itself is scaled up instead; a 480x800 screen with a 40 px
			// bar and a 1280x720 preview gives max(720/480, 1280/760) ≈ 1.68, about 808x1280.
			ps.width = (int)(ps.width * max_ratio);
			ps.height = (int)(ps.height * max_ratio);
		}
		return ps;
	}

	/**
	 * Only a camera that fails to open sets RESULT_OK and finishes the screen; an empty size list
	 * or a failed texture binding just returns false.
	 */
	private boolean StartCameraPreview()
	{
		IniCamera();

		if (m_camera == null) {
			ToastUtils.showToast(this, GetLiveStringFromID(R.string.live_activity_string4));
			m_n_result_code = RESULT_OK;
			Finish();
			return false;
		}

		Camera.Parameters cp = m_camera.getParameters();
		// The sizes are copied into a new list and reused until SwitchCamera clears them.
		if (null == m_sizes_for_camera || m_sizes_for_camera.size() == 0) {
			List<Camera.Size> sizes = cp.getSupportedPreviewSizes();
			if (sizes == null)
				return false;
			m_sizes_for_camera = new ArrayList<Camera.Size>();
			for (Camera.Size size : sizes) {
				m_sizes_for_camera.add(size);
			}
			if (m_sizes_for_camera.size() == 0)
				return false;
		}

		if (initCameraSizeFitPreviewSize() == 0)
			return false;

		// setCameraFocusMode applies its own parameters; the same cp then gets size and format and
		// is applied again.
		setCameraFocusMode(m_camera, cp);
		cp.setPreviewSize(mVideoConfig.width, mVideoConfig.height);
		cp.setPreviewFormat(ImageFormat.NV21);
		m_camera.setParameters(cp);

		try {
			m_camera.setPreviewTexture(m_available_surface_texture);
			m_camera.startPreview();
		} catch (Throwable t) {
			// A failure here releases the camera directly and returns false without finishing,
			// unlike a failure to open.
			m_camera.release();
			m_camera = null;
			t.printStackTrace();
			return false;
		}

		PreviewSize ps_for_view_to_display = GetPreviewSize();
		// The view is laid out in portrait: the smaller computed side becomes its width and the
		// larger its height, whatever order GetPreviewSize returned.
		RelativeLayout.LayoutParams rl_preview = new RelativeLayout.LayoutParams(
				Math.min(ps_for_view_to_display.width, ps_for_view_to_display.height),
				Math.max(ps_for_view_to_display.width, ps_for_view_to_display.height)
				);
		this.m_texture_view.setLayoutParams(rl_preview);

		return true;
	}

	/**
	 * set camera focus mode
	 * 
	 * @param camera
	 * @param parameters
	 * @return return true if parameters changed, or return false.
	 */
	private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters)
	{
		boolean result = false;
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null)
		{
			String focus_mode = null;
			// Auto focus is chosen only when bAutoFocus is set and the camera supports it;
			// otherwise continuous video, then infinity, and no change if neither is listed.
			if (bAutoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				focus_mode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				focus_mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
			{
				focus_mode = Camera.Parameters.FOCUS_MODE_INFINITY;
			}

			String old_focus_mode = parameters.getFocusMode();
			try
			{
				if (!TextUtils.isEmpty(focus_mode))
				{
					parameters.setFocusMode(focus_mode);
					camera.setParameters(parameters);
					return true;
				}
			}
			catch (Exception e)
			{
				// The old mode is restored in the parameters object, so the later setParameters in
				// StartCameraPreview does not apply the rejected mode again.
				parameters.setFocusMode(old_focus_mode);
			}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the close icon: it hides the keyboard, reports the sid and finishes.
		dismissSoftInput();
		if (null != mLiveCloudRecorder && mLiveCloudRecorder.getConfig() != null && mLiveCloudRecorder.getConfig().getSid() != null) {
			Stats.userStop(mLiveCloudRecorder.getConfig().getSid());
		}
		Finish();
	}

	private void Finish() {
		// Releases the camera before finishing, sets the result code and swaps the exit animation
		// for a slide-out.
		UniniCamera();
		setResult(m_n_result_code);
		finish();
		overridePendingTransition(0, R.anim.push_up_out);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Only a surface arriving while the field is null starts the preview; after
		// onSurfaceTextureDestroyed the field is null again, so the next surface starts it anew.
		if (null == m_available_surface_texture) {
			m_available_surface_texture = surface;
			StartCameraPreview();
		} else {
			m_available_surface_texture = surface;
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Marks the camera for reopening and drops the surface; returning false tells TextureView
		// not to release the SurfaceTexture itself.
		bNeedReopen = true;
		m_available_surface_texture = null;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PHOTO) {
			resultGallery(data);
		} else if (requestCode == REQUEST_CODE_TOPIC) {
			resultTopic(data, resultCode);
		} else if (requestCode == REQUEST_CODE_BIND_MOBILE) {
			// Plain finish() skips Finish, so onStop releases the camera rather than this branch.
			if (resultCode != RESULT_OK || !UserUtils.hasPassword()) {
				finish();
			}
		}
	}

	private void resultGallery(Intent data) {
		if (data != null) {
			// Only the first path in the picker's pics_array is used; a missing level anywhere
			// leaves the cover unchanged.
			Bundle bundle = data.getBundleExtra("pics");
			if (bundle != null) {
				Serializable serializable = bundle.getSerializable("pics_array");
				if (serializable != null) {
					ArrayList<String> photoPathArray = (ArrayList<String>) serializable;
					if (photoPathArray != null && photoPathArray.size() > 0) {
						final String url = photoPathArray.get(0);
						if (!TextUtils.isEmpty(url)) {
							// The picture is shown at once, before any rotation work.
							ImageLoader.getInstance().displayImage("file://" + url, mPicImg, BitmapUtils.getPhotoReviewOptions());
							int rotation = BitmapUtils.getBitmapDegree(url);
							// An upright picture is used as is; a rotated one is rewritten on a
							// pool thread, and mLocalPhotoPath changes only if that write
							// succeeds, so a launch before then sends the previous value.
							if (rotation == 0) {
								mLocalPhotoPath = url;
							} else {
								AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
									@Override
									public void run() {
										String newFilePath = FileUtils.getTakePictureFilePath(BaseApplication.getContext());
										boolean result = BitmapUtils.writeRotateFileByPath(url, newFilePath);
										if (result) {
											mLocalPhotoPath = newFilePath;
										}
									}
								});
							}
						}
					}
				}
			}
		}
	}

	private void showSoftInput() {
		Utils.ShowImm(mTitleEdit);
	}

	private void dismissSoftInput() {
		Utils.HideImm(mTitleEdit);
	}

	/**
	 * On OK with a topic, inserts the topic and a space at the cursor, replacing a # just before
	 * it when typing that # opened the picker; on any other result a typed # before the cursor is
	 * removed, and the flag is reset either way.
	 */
	private void resultTopic(Intent data, int resultCode) {
		if (RESULT_OK == resultCode) {
			if (data != null) {
				String topic = data.getStringExtra(AddTopicActivity.EXTRA_TOPIC);
				if (!TextUtils.isEmpty(topic)) {
					String title = mTitleEdit.getText().toString();
					int selection;
					if (TextUtils.isEmpty(title)) {
						mTitleEdit.setText(topic +" ");
						mTitleEdit.setSelection(mTitleEdit.length());
					} else {
						selection = mTitleEdit.getSelectionStart();
						// For example, title ab# with the cursor at 3 and topic T becomes abT, a
						// space, then the rest of the title, with the cursor after the space.
						int left = selection - 1;
						// A cursor at position 0 leaves left at -1, so the topic is appended to
						// the end instead.
						if (left >= 0 && left < title.length()) {
							String t;
							String tt;
							if ('#' == title.charAt(left) && mIsInsertTopicChar) {
								t = title.substring(0, left) + topic + " ";
								tt =  t + title.substring(selection, title.length());
							} else {
								t = title.substring(0, selection) + topic + " ";
								tt =  t + title.substring(selection, title.length());
							}
							mTitleEdit.setText(tt);

							// The cursor is clamped in case the field holds less text than t.
							if (t.length() > mTitleEdit.length()) {
								mTitleEdit.setSelection(mTitleEdit.length());
							} else {
								mTitleEdit.setSelection(t.length());
							}
						} else {
							mTitleEdit.setText(title + topic + " ");
							mTitleEdit.setSelection(mTitleEdit.length());
						}
					}
				}
			}
		} else {
			if (mIsInsertTopicChar) {
				String title = mTitleEdit.getText().toString();
				int selection = mTitleEdit.getSelectionStart();
				int left = selection - 1;
				if (left >= 0 && left <title.length()) {
					// For example, ab#cd with the cursor at 3 becomes abcd with the cursor at 2.
					if ('#' == title.charAt(left)) {
						String t = title.substring(0, left);
						String tt =  t + title.substring(selection, title.length());
						mTitleEdit.setText(tt);
						mTitleEdit.setSelection(t.length());
					}
				}
			}
		}
		mIsInsertTopicChar = false;
	}

	private boolean mIsInsertTopicChar = false;
	/**
	 * Opens the topic picker and sets mIsInsertTopicChar when exactly one character is inserted
	 * and it is #; any other edit clears the flag.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				// Requiring a count of exactly 1 keeps pasted text that contains # from opening
				// the picker; start < s.length() keeps charAt in range.
				if (s != null && count <= 1 && count != 0 &&  start < s.length()) {
					if ('#' == s.charAt(start)) {
						mIsInsertTopicChar = true;
						startActivityForResult(new Intent(PrepareActivity.this, AddTopicActivity.class),
								REQUEST_CODE_TOPIC);
						return;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mIsInsertTopicChar = false;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private PopupWindow popupWindow = null;
	private View popupView = null;
	private TextView textPopup = null;

	/**
	 * The view and window are built once and reused; textPopup is looked up together with the
	 * window.
	 */
	private void initPopupWindow() {
		if (popupView == null) {
			popupView = this.getLayoutInflater().inflate(R.layout.popup_prepare_share, null, false);
		}
		if (popupWindow == null) {
			textPopup = (TextView) popupView.findViewById(R.id.text_pop);
			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		}
	}

	private void dissmissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void showPop(View view, String msg) {
		initPopupWindow();
		if (textPopup != null) {
			try {
				textPopup.setText(msg);
				if (popupWindow != null && popupView != null) {
					// measure(0, 0) measures the not-yet-shown view with unspecified limits, so
					// its size is known before placement.
					popupView.measure(0, 0);
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					// Centers the popup over the anchor with its bottom at the anchor's top; for
					// example, an anchor at x 100 and 60 wide with a 200-wide popup gives x = 130
					// - 100 = 30.
					popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + view.getWidth() / 2) - popupView.getMeasuredWidth()/2, location[1] - popupView.getMeasuredHeight());
				}
			} catch (Exception e) {
			}
		}
	}

}
