/*
 * Provides a bottom reply bar that combines an emoji-capable text field, a panel of classic emoji
 * and word faces, an optional fly-mode toggle and a send button. Text leaves through the Handler
 * in m_handler. Sending by button or by the keyboard's send action posts a SEND_REPLY_CODE
 * message, with arg1 tagging normal or fly mode and obj holding the text. Panel and keyboard
 * changes post the other codes. The flags m_b_show_face_panel, m_b_showEditBar and m_b_text_ctrl
 * are shared by the click handlers, the size callback and the animation listener. init must run
 * first, because most methods use the views it looks up.
 */
package com.bralefen.views.emojiedit;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.detail.view.ScrollController;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.emoji.Emojicon;
import com.bralefen.views.emoji.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own views and item taps from both emoji sub-panels, and routes them all to
 * the single edit field.
 */
public class EditFragment extends RelativeLayout implements View.OnClickListener,
		EmojiSubFragment.EmojiSubFragmentListenner, WordEmojiSubFragment.WordEmojiSubFragmentListenner {
	private boolean m_b_destroy = false;

	/**
	 * Values placed in arg1 of a SEND_REPLY_CODE message, so the receiver can tell normal text
	 * from fly text.
	 */
	public static final int TEXT_NORMAL = 233;
	public static final int TEXT_FLY = 250;
	/**
	 * Length caps. The watcher and the normal filter cut text at 140 characters, while fly mode
	 * filters input to 20 and truncates to 20 again at send time.
	 */
	private static final int TEXT_NORMAL_MAX = 140;
	private static final int TEXT_FLY_MAX = 20;

	private EmojiParentFragment m_emoji_panel;
	private boolean m_b_show_face_panel = false;

	/**
	 * Overlay covering the rest of the screen. A click on it closes the face panel or the
	 * keyboard, hides the bar and posts ABOUT_TO_HIDE_FRAG.
	 */
	private View m_view_blank;
	/**
	 * Starts as a Handler on the constructing thread's looper. setReplyParas can replace it, and
	 * delayed layout work is posted here as well, so it must stay non-null.
	 */
	private Handler m_handler = new Handler();

	/**
	 * Message what codes posted to m_handler for sends and for panel or keyboard transitions.
	 */
	public final static int SEND_REPLY_CODE = 0x65;
	public final static int ABOUT_TO_HIDE_FRAG = 0x68;//评论编辑面板和九宫格面板都隐藏
	public final static int ABOUT_TO_SHOW_FRAG = 0x69;
	public final static int CLICK_FACE_SHOW = 0x72;//点击表情按钮，弹出表情面板
	public final static int CLICK_FACE_HIDE = 0x73;//点击表情按钮，隐藏表情面板

	private Button m_btn_text_ctrl;
	/**
	 * True while fly mode is on. The text control button flips it, and both send paths read it.
	 */
	private boolean m_b_text_ctrl = false;
	private Button m_btn_emoji;
	private Button m_btn_send;
	private EmojiconEditText m_edit;
	private RelativeLayout m_rl_bar;

	String m_str_edit_text = "";
	String m_str_hint_text = "";
	String m_str_btn_text = "";
	/**
	 * Optional layout whose bottom margin is raised to the face panel's height while the panel
	 * shows, and reset to 0 when it hides.
	 */
	RelativeLayout m_rl_sibling;

	/**
	 * Overlay that blocks the input bar while setEnableEditInputBar(false) is in effect.
	 */
	private View m_view_disable;

	private int flyAmount;

	private String liveID;
	private String uid;
	private String viewerID;

	public EditFragment(Context context) {
		super(context);
		init(context);
	}

	public EditFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public static WordEmojiSubFragment.FaceIDString newFaceIDString(String str_text, int n_id) {
		WordEmojiSubFragment.FaceIDString ret = new WordEmojiSubFragment.FaceIDString();
		ret.str_text = str_text;
		ret.n_face_id = n_id;
		return ret;
	}

	/**
	 * A null handler keeps the current one. The text then goes through setEditTextText, which
	 * ignores empty text.
	 */
	public void setReplyParas(Handler handler, String str_text) {
		if (handler != null) {
			m_handler = handler;
		}
		setEditTextText(str_text);
	}

	/**
	 * Empty or null text is ignored, so this cannot clear the field. Otherwise it moves the cursor
	 * to the end, takes focus and asks for the keyboard; the keyboard only toggles if the field is
	 * actually focused.
	 */
	public void setEditTextText(String str_text) {
		if (!TextUtils.isEmpty(str_text)) {
			m_str_edit_text = str_text;
			if (m_edit != null) {
				m_edit.setText(m_str_edit_text);
				m_edit.setSelection(m_str_edit_text.length());
				if (!m_edit.hasFocus()) {
					m_edit.requestFocus();
				}
				showSystemInputMethod(true);
			}
		}
	}

	public void setEditTextHintText(String str_hint) {
		if (!TextUtils.isEmpty(str_hint)) {
			m_str_hint_text = str_hint;
			if (m_edit != null) {
				m_edit.setHint(str_hint);
			}
		}
	}

	public void setSendButtonText(String str_btn_text) {
		if (!TextUtils.isEmpty(str_btn_text)) {
			m_str_btn_text = str_btn_text;
			if (m_btn_send != null) {
				m_btn_send.setText(str_btn_text);
			}
		}
	}

	/**
	 * Replaces every filter on the field. A later fly-mode toggle replaces this limit with 140 or
	 * 20.
	 */
	public void setInputLength(int max) {
		if (m_edit != null) {
			InputFilter[] filters =
					{
						new InputFilter.LengthFilter(max)
					};
			m_edit.setFilters(filters);
		}
	}

	public void setEnableEditInputBar(boolean b_enable) {
		if (m_view_disable != null) {
			if (b_enable) {
				m_view_disable.setVisibility(View.GONE);
			} else {
				m_view_disable.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inflates the layout, wires listeners and starts the bar hidden, pushed down by its own
	 * height.
	 */
	public void init(Context context) {
		inflate(context, R.layout.emojiedit_fragment, this);
		m_view_blank = this.findViewById(R.id.blank);
		m_btn_text_ctrl = (Button) findViewById(R.id.btn_text_ctrl);
		m_btn_text_ctrl.setOnClickListener(this);
		m_view_blank.setOnClickListener(this);
		m_btn_emoji = (Button) findViewById(R.id.btn_face);
		m_btn_emoji.setOnClickListener(this);
		m_edit = (EmojiconEditText) findViewById(R.id.edit);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Emoji are sized at 24 dp converted to pixels. For example, a density of 2.0 gives 48 px.
		m_edit.setEmojiconSize((int) (24 * dm.density));
		m_edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v instanceof EditText) {
					// Focusing the field closes the face panel so the keyboard can take its place.
					if (hasFocus) {
						showFacePanel(false);
					}
				}
			}
		});

		m_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Example: pasting 150 characters deletes 140 through 150 and puts the cursor at
				// 140. The setText re-enters this watcher, but at length 140 the check fails, so
				// it does not loop.
				if (editable.length() > TEXT_NORMAL_MAX) {
					editable.delete(TEXT_NORMAL_MAX, editable.length());
					m_edit.setText(editable);
					m_edit.setSelection(TEXT_NORMAL_MAX);
				}
			}
		});

		m_edit.setOnClickListener(this);
		if (!TextUtils.isEmpty(m_str_edit_text)) {
			m_edit.setText(m_str_edit_text);
		}
		m_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for a send action on blank text, consuming it. All other
				// actions return false.
				boolean is_empty = false;
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					String str_reply = m_edit.getText().toString();
					if (str_reply == null || str_reply.trim().length() == 0) {
						ToastUtils.showToast(EditFragment.this.getContext(),
								getStringFromId(R.string.live_activity_string49));
						is_empty = true;
					} else {
						// Closes whichever of the face panel or the keyboard is open before the
						// text is posted.
						if (m_b_show_face_panel) {
							showFacePanel(false);
						} else {
							showSystemInputMethod(false);
						}
						// The field is cleared after the text has been read into str_reply, so the
						// posted message still carries it.
						m_edit.setText("");
						Message msg = new Message();
						msg.arg1 = TEXT_NORMAL;
						if (m_b_text_ctrl) {
							msg.arg1 = TEXT_FLY;
							if (str_reply.length() > TEXT_FLY_MAX) {
								str_reply = str_reply.substring(0, TEXT_FLY_MAX);
							}
						}
						msg.obj = str_reply;
						msg.what = SEND_REPLY_CODE;
						m_handler.sendMessage(msg);

					}
				}
				return is_empty;
			}
		});

		m_rl_bar = (RelativeLayout) findViewById(R.id.tool_layout);
		m_rl_bar.setOnClickListener(this);

		m_emoji_panel = (EmojiParentFragment) this.findViewById(R.id.emoji_viewpager);

		// Clears m_b_showEditBar and starts a slide-out. Note that height is still 0 at this
		// point.
		showEditBar(false);

		m_btn_send = (Button) findViewById(R.id.btn_send);
		m_btn_send.setOnClickListener(this);

		m_view_disable = findViewById(R.id.view_disable);
		// height must be set before translateOut, which slides the view down by this many pixels
		// with zero duration.
		height = getResources().getDimensionPixelSize(R.dimen.edit_input_height);
		translateOut(true, 0);
	}

	public void setRootBackground(int res) {
		m_rl_bar.setBackgroundResource(res);
	}

	public boolean isShowFacePanel() {
		return m_b_show_face_panel;
	}

	/**
	 * Acts only while the blank overlay is shown. It reuses the blank-click path, which also hides
	 * the bar and notifies the handler.
	 */
	public void hideAllPanel() {
		if (m_view_blank != null && m_view_blank.isShown()) {
			this.onClick(m_view_blank);
		}
	}

	public void showSystemInputMethod(boolean show) {
		// Showing uses toggleSoftInput and only runs when the field has focus. Hiding works from
		// the field's window token whether or not it is focused.
		if (show) {
			InputMethodManager imm = (InputMethodManager) m_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m_edit.isFocused()) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示输入法
				m_edit.invalidate();
			}
		} else {
			InputMethodManager imm =
					(InputMethodManager) m_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_edit.getWindowToken(), 0);
		}
	}

	/**
	 * Toggles the keyboard without checking focus first, then focuses the field.
	 */
	public void showSystemInputMethodImmediately() {
		InputMethodManager imm = (InputMethodManager) m_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 显示输入法
		m_edit.requestFocus();
	}

	// 搞怪表情的文字（表情图片缺失，用空白占位图）
	private static final String[] WORD_FACES = {"[哈哈]", "[鼓掌]", "[点赞]", "[爱你]", "[加油]", "[晕]", "[哭]", "[怒]", "[再见]"};

	private void iniEmojiconPanelData() {
		// Builds the adapter once. Later calls find it already set and do nothing.
		if (m_emoji_panel.getAdapter() == null) {
			// 经典表情：Unicode 表情区 U+1F600 至 U+1F64F，每页 20 个，末尾是删除键
			List<Emojicon[]> emoji_data = new ArrayList<Emojicon[]>();
			// The range 0x1F600 to 0x1F64F holds 80 code points, giving 4 pages that start at
			// 0x1F600, 0x1F614, 0x1F628 and 0x1F63C. Each page has 21 slots, the 21st being the
			// delete key.
			for (int code = 0x1F600; code < 0x1F650; code += 20) {
				Emojicon[] page = new Emojicon[21];
				for (int i = 0; i < 20; ++i) {
					page[i] = new Emojicon(new String(Character.toChars(code + i)));
				}
				page[20] = new Emojicon(EmojiSubFragment.g_str_delete);
				emoji_data.add(page);
			}
			// All word faces go onto a single page and share one drawable.
			WordEmojiSubFragment.FaceIDString[] faces = new WordEmojiSubFragment.FaceIDString[WORD_FACES.length];
			for (int i = 0; i < faces.length; ++i) {
				faces[i] = newFaceIDString(WORD_FACES[i], R.drawable.word_emoji_face);
			}
			List<WordEmojiSubFragment.FaceIDString[]> word_emoji_data = new ArrayList<WordEmojiSubFragment.FaceIDString[]>();
			word_emoji_data.add(faces);
			m_emoji_panel.SetAdapter(new EmojiParentFragment.EmojisPagerAdapter(getContext(), emoji_data,
					word_emoji_data, this, this));
		}
	}

	public void setRLSibling(RelativeLayout sibling) {
		m_rl_sibling = sibling;
	}

	/**
	 * Builds the panel data on first use, then shows or hides the panel, posting CLICK_FACE_SHOW
	 * or CLICK_FACE_HIDE to the handler.
	 */
	public void showFacePanel(boolean b) {
		iniEmojiconPanelData();
		if (b) {
			m_b_show_face_panel = true;
			m_handler.sendEmptyMessage(CLICK_FACE_SHOW);
			showSystemInputMethod(false);
			// After a 100 ms delay, so that the keyboard hide can settle, it shows the panel,
			// places the bar above it and lifts the sibling. The work is skipped if m_b_destroy is
			// set.
			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!m_b_destroy) {
						m_b_show_face_panel = true;
						RelativeLayout.LayoutParams rl_panel = (RelativeLayout.LayoutParams) m_emoji_panel
								.getLayoutParams();
						m_emoji_panel.setLayoutParams(rl_panel);
						m_emoji_panel.setVisibility(View.VISIBLE);

						LayoutParams rlpa_toolbar = new LayoutParams(LayoutParams.MATCH_PARENT, height);
						rlpa_toolbar.addRule(RelativeLayout.ABOVE, R.id.emoji_viewpager);
						m_rl_bar.setLayoutParams(rlpa_toolbar);

						if (m_rl_sibling != null) {
							// use emoji_viewpager height
							int n_height = m_emoji_panel.getHeight();
							// The panel may not be measured yet on its first showing, so the
							// height falls back to the dimension resource.
							if (n_height == 0) {
								n_height = getContext().getResources()
										.getDimensionPixelSize(R.dimen.emojicon_pager_height_replay);
							}

							RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) m_rl_sibling.getLayoutParams();
							rl.bottomMargin = n_height;
							m_rl_sibling.setLayoutParams(rl);
						}
					}
				}
			}, 100);
			m_btn_emoji.setBackgroundResource(R.drawable.reply_emoticon_pressed);
			m_view_blank.setVisibility(View.VISIBLE);
		} else {
			// The hide path runs at once with no delay. It resets the sibling margin and pins the
			// bar back to the parent's bottom.
			if (m_rl_sibling != null) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) m_rl_sibling.getLayoutParams();
				rl.bottomMargin = 0;
				m_rl_sibling.setLayoutParams(rl);
			}

			m_b_show_face_panel = false;
			m_handler.sendEmptyMessage(CLICK_FACE_HIDE);

			LayoutParams rlpa_toolbar = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			m_emoji_panel.setVisibility(View.GONE);
			rlpa_toolbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			m_rl_bar.setLayoutParams(rlpa_toolbar);

			m_btn_emoji.setBackgroundResource(R.drawable.btn_reply_new_edit_face_selector);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.blank:
			if (m_b_show_face_panel) {
				showFacePanel(false);
			} else {
				showSystemInputMethod(false);
			}
			m_view_blank.setVisibility(View.GONE);
			showEditBar(false);
			if (m_handler != null) {
				m_handler.sendEmptyMessage(ABOUT_TO_HIDE_FRAG);
			}
			break;
		case R.id.btn_text_ctrl:
			// Reads the flag before flipping it. If fly mode was on, it restores the 140 limit and
			// the normal hint; otherwise it applies the 20 limit and shows flyAmount in the hint.
			if (m_b_text_ctrl) {
				m_btn_text_ctrl.setBackgroundResource(R.drawable.danmuctrl_pressed);
				InputFilter[] filters =
						{
							new InputFilter.LengthFilter(TEXT_NORMAL_MAX)
						};
				m_edit.setFilters(filters);
				m_edit.setHint("说点什么吧...");
			} else {
				m_btn_text_ctrl.setBackgroundResource(R.drawable.danmuctrl_normal);
				InputFilter[] filters =
						{
							new InputFilter.LengthFilter(TEXT_FLY_MAX)
						};
				m_edit.setFilters(filters);
				m_edit.setHint("开启大喇叭," + flyAmount + "花椒豆/条");
			}
			m_b_text_ctrl = !m_b_text_ctrl;
			break;
		case R.id.edit:
			if (m_b_show_face_panel) {

				showFacePanel(false);

			}
			break;
		case R.id.btn_send:
			// Unlike the keyboard send action, this path leaves the keyboard and panel open. It
			// records a fly-send event before tagging the message.
			String str_reply = m_edit.getText().toString();
			if (str_reply == null || str_reply.trim().length() == 0) {
				ToastUtils.showToast(getContext(), getStringFromId(R.string.live_activity_string49));
			} else {
				m_edit.setText("");
				Message msg = new Message();
				msg.what = SEND_REPLY_CODE;
				msg.arg1 = TEXT_NORMAL;
				if (m_b_text_ctrl) {
					EventAgentWrapper.onRecordFeipingSend(getContext(), liveID,uid,viewerID);
					msg.arg1 = TEXT_FLY;
					if (str_reply.length() > TEXT_FLY_MAX) {
						// Example: 25 characters sent in fly mode become their first 20.
						str_reply = str_reply.substring(0, TEXT_FLY_MAX);
					}
				}
				msg.obj = str_reply;
				if (m_handler != null) {
					m_handler.sendMessage(msg);
				}
			}
			break;
		case R.id.btn_face:
			// When the panel is open, this closes it and asks for the keyboard. When it is closed,
			// it opens the panel, which hides the keyboard.
			if (m_b_show_face_panel) {
				showFacePanel(false);
				showSystemInputMethod(true);
			} else {
				showFacePanel(true);
			}
			break;
		case R.id.tool_layout:
		default:
			break;
		}
	}

	@Override
	public void onClickItem(View v, WordEmojiSubFragment.FaceIDString face) {
		if (m_edit != null && face != null) {
			int start = m_edit.getSelectionStart();
			int end = m_edit.getSelectionEnd();
			if (start < 0) {
				m_edit.append(face.str_text);
			} else {
				m_edit.getText().replace(Math.min(start, end), Math.max(start, end), face.str_text, 0, face.str_text.length());
			}
		}
	}

	@Override
	public void onClickItem(View v, Emojicon ej) {
		// The delete key is matched case-insensitively against its marker text. A backspace on an
		// empty field is skipped.
		if (ej.getEmoji().equalsIgnoreCase(EmojiSubFragment.g_str_delete)) {
			if (m_edit.getText().length() > 0) {
				EmojiParentFragment.backspace(m_edit);
			}
		} else {
			EmojiParentFragment.input(m_edit, ej);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (h > oldh + 100) {
			if (!m_b_show_face_panel) {
				m_view_blank.setVisibility(View.GONE);

				if (m_handler != null) {
					m_handler.sendEmptyMessage(ABOUT_TO_HIDE_FRAG);
				}
			} else {
				m_view_blank.setVisibility(View.VISIBLE);
			}
		} else {
			if (m_handler != null && m_b_showEditBar) {
				m_handler.sendEmptyMessage(ABOUT_TO_SHOW_FRAG);
			}
			m_view_blank.setVisibility(View.VISIBLE);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * After 500 ms it hides the keyboard and the overlay, leaving the face panel and the bar state
	 * as they are.
	 */
	public void forceHideBlank() {
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSystemInputMethod(false);
				m_view_blank.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * True while the bar is meant to be visible. The animation end handler reads it to decide
	 * whether to make the bar invisible.
	 */
	boolean m_b_showEditBar = false;

	/**
	 * Showing slides the bar in instantly and makes it visible. Hiding slides it out over 50 ms,
	 * and the listener makes it invisible at the end.
	 */
	public void showEditBar(boolean b) {
		if (b) {
			m_b_showEditBar = true;
			translateOut(false, 0);
			m_rl_bar.setVisibility(View.VISIBLE);
		} else {
			m_b_showEditBar = false;
			translateOut(true, 50);
		}

	}

	private String getStringFromId(int id) {
		Context context = getContext();
		if (context != null) {
			return context.getResources().getString(id);
		}
		return "";
	}

	private void setInputEnable(boolean enable) {
		if (m_edit != null) {
			m_edit.setEnabled(enable);
		}
		if (m_btn_send != null) {
			m_btn_send.setEnabled(enable);
		}
		if (m_btn_emoji != null) {
			m_btn_emoji.setEnabled(enable);
		}
	}

	/**
	 * A positive amount shows the fly button, but zero or less does not hide it. The amount is
	 * also used in the fly-mode hint.
	 */
	public void setFlyButtonByAmount(int amount) {
		this.flyAmount = amount;
		if (amount > 0) {
			setFlyButtonVisibility(View.VISIBLE);
		}
	}

	public void setFlyButtonVisibility(int visibility) {
		if (m_btn_text_ctrl != null) {
			m_btn_text_ctrl.setVisibility(visibility);
		}
	}

	public void setInfo(String liveID, String uid, String viewerID) {
		this.liveID = liveID;
		this.uid = uid;
		this.viewerID = viewerID;
	}

	/**
	 * hide moves the view down by height pixels, and otherwise back to 0, over time ms. Each call
	 * reuses the same ViewPropertyAnimator and listener.
	 */
	public void translateOut(boolean hide, int time) {
		if (hide) {
			animate().translationY(height);
			animate().setDuration(time);
		} else {
			animate().translationY(0);
			animate().setDuration(time);
		}
		animate().setListener(animatorListener);
		animate().start();
	}

	/**
	 * Pixel height of the input bar, used both as the slide-out distance and as the bar's layout
	 * height.
	 */
	private int height;

	// Hides the edit bar once the slide-out animation has finished
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {

		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// Checks the flag when the animation ends, so a showEditBar(true) during the slide-out
			// keeps the bar visible.
			if (!m_b_showEditBar) {
				if (m_rl_bar != null) {
					m_rl_bar.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	};


	/**
	 * Passes the controller to the emoji panel if one was found in the layout.
	 */
	public void setScrollController(ScrollController scrollController){
		if(m_emoji_panel != null) {
			m_emoji_panel.setScrollController(scrollController);
		}
	}
}
