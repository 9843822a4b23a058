/*
 * Replays timed chat events alongside a recorded stream. A one-event-per-line file is downloaded
 * to a cache path keyed by the URL's MD5, or read from that cache if present, and parsed into
 * originalData. That data is then split at the playback position: earlier events fold into a
 * snapshot of chats, viewers, praise and counts, and later ones queue in processData. A Timer-run
 * ParseJob drains the queue, posting each event to the event bus once the playback clock passes
 * it, while outside code feeds the clock through setPlayTime, updatePlayTime, setLoading and
 * setPlaying. Fields are shared by the download thread, the seek thread and the timer thread.
 */
package com.bralefen.replay;

import com.engine.http.adapter.HttpCallBack;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * 弹幕数据解析
 */
public class ReplayManager { 

	private final String TAG = ReplayManager.class.getSimpleName();
	private OnSeekListener seekListener;
	private ParseJob parseJob;
	private Timer parseTimer;
	private int praise;
	private int peopleTotal;
	private int chatTotal;
	private Http mHttp;
	private CopyOnWriteArrayList<ChatBean> originalData = new CopyOnWriteArrayList<ChatBean>();
	private CopyOnWriteArrayList<ChatBean> processData = new CopyOnWriteArrayList<ChatBean>();
	private long playCurrentTime = 0;// 当前进度，回看、直播(回放):相对总时长的绝对进度
	private long playTotal = 0;// 总时长，回看、直播(回放)
	private long playStart = 0;// 开始时间 精确到毫秒
	private long playEnd = 0;// 结束时间 精确到毫秒
	/**
	 * Millisecond time of the first pending event, latched by ParseJob while zero; compared with
	 * playEnd to pick the base that the position is added to.
	 */
	private long playCommentStartTime = 0;
	private boolean isLoading = true;
	private boolean isPlaying = false;
	List<AuchorBean> userList = new ArrayList<AuchorBean>();
	List<ChatBean> chatList = new ArrayList<ChatBean>();

	/**
	 * Also drops every loaded event and the listener, so a later seek yields empty results until
	 * data is loaded again.
	 */
	public void stopNow() {
		originalData.clear();
		clearTimerData();
		seekListener = null;
	}

	/**
	 * Cancelling sets the job's own flag so its running loop exits at the next check. Both objects
	 * are nulled because a cancelled TimerTask or Timer cannot be scheduled again, so
	 * getContentFromMem builds new ones.
	 */
	public synchronized void clearTimerData() {
		processData.clear();
		if (parseJob != null) {
			parseJob.cancel();
			parseJob = null;
		}
		if (parseTimer != null) {
			parseTimer.cancel();
			parseTimer = null;
		}
	}

	public int getPeopleTotal() {
		return peopleTotal;
	}

	public void updatePlayTime(long playCurrentTime) {
		this.playCurrentTime = playCurrentTime;
	}

	/**
	 * Example: start 1,000,000 ms and total 60,000 give playEnd 1,060,000.
	 */
	public void setPlayTime(long playStart, int playTotal) {
		this.playStart = playStart;
		this.playTotal = playTotal;
		this.playEnd = playTotal + playStart;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
		// Pausing stops the job, but resuming does not restart it; getContentFromMem or seek must
		// run afterwards.
		if (!isPlaying) {
			clearTimerData();
		}
	}

	/**
	 * Refills the queue with every event and clears the latched start so ParseJob re-anchors on
	 * the first event; the timer and snapshot lists are left as they are.
	 */
	public void startAgain() {
		playCommentStartTime = 0;
		playCurrentTime = 0L;
		praise = 0;
		playStart = 0;
		playTotal = 0;
		playEnd = 0;
		processData.clear();
		processData.addAll(originalData);
	}

	public int getPraise() {
		return praise;
	}

	/**
	 * Schedules only when no timer exists, with zero delay, so the job's loop runs on the timer
	 * thread; isPlaying must already be true or the loop ends at once.
	 */
	public synchronized void getContentFromMem() {
		if (parseJob == null) {
			parseJob = new ParseJob();
		}
		if (parseTimer == null) {
			parseTimer = new Timer();
			if (parseTimer != null)
				parseTimer.schedule(parseJob, 0);
		}
	}

	public void startParseGzip(final String url) {
		new Thread() {
			public void run() {
				asyncGetZipFromNet(url);
			};
		}.start();
	}

	/**
	 * Off the caller's thread: stop the job, rebuild the snapshot, report it, then restart. The
	 * listener receives the same list objects that the next seek clears.
	 */
	public void seek() {
		new Thread() {
			public void run() {
				clearTimerData();
				processSeekData();
				if (seekListener != null) {
					seekListener.onSeek(chatList, userList, praise, peopleTotal,
							chatTotal);
				}
				getContentFromMem();
			};
		}.start();
	}

	/**
	 * Keeps its own flag because TimerTask.cancel does not stop a run already in progress.
	 */
	private class ParseJob extends TimerTask {
		private boolean cancel = false;

		@Override
		public boolean cancel() {
			cancel = true;
			return super.cancel();
		}

		@Override
		public void run() {
			asyncGetContent();
		}

		private void asyncGetContent() {
			while (isPlaying && !cancel) {
				try {
					long offset = 0;
					if (processData.isEmpty()) {
						Thread.sleep(1000);
					}
					// Nothing is posted until loading ends and a non-zero position has arrived.
					if (isLoading || playCurrentTime == 0) {
						Thread.sleep(1000);
					} else {
						long currentTime = 0;
						ChatBean info = processData.get(0);
						long time = info.time;

						if (playCommentStartTime == 0) {
							playCommentStartTime = time * 1000;
						}

						// Example: comment start 1,000,000, playEnd 1,060,000 and position 5,000
						// give currentTime 1,005,000; an event at 1003 s has offset -2,000 and is
						// posted.
						if ((playCommentStartTime - playEnd) <= 0) {
							currentTime = playCurrentTime + playCommentStartTime;
						} else {
							currentTime = playCurrentTime + playStart;
						}

						offset = time * 1000 - currentTime;

						LivingLog.d(TAG, "playCommentStartTime = "
								+ playCommentStartTime);
						LivingLog.d(TAG, "playEnd = " + playEnd);
						LivingLog.d(TAG, "playCurrentTime = " + playCurrentTime);
						LivingLog.d(TAG, "playTotal = " + playTotal);
						LivingLog.d(TAG, "currentTime = " + currentTime);
						LivingLog.d(TAG, "offset = " + offset);
						LivingLog.d(TAG, "name = "
								+ Thread.currentThread().getName());
						// Due events are removed without sleeping, so a backlog drains quickly;
						// otherwise the loop polls once a second.
						if (offset <= 0) {
							receiveChatMessage(info);
							processData.remove(0);
						} else {
							Thread.sleep(1000);
						}
					}
				} catch (Exception e) {
					// Any failure, such as get(0) on an emptied queue, is retried after a
					// one-second pause instead of ending the loop.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The cutoff sits 10 seconds before the current position and is clamped at zero. Example:
	 * comment start 1,000,000 and position 30,000 give a cutoff of 1,020,000, so an event at 1015
	 * s is folded into the snapshot and one at 1020 s stays pending.
	 */
	private synchronized void processSeekData() {
		praise = 0;
		peopleTotal = 0;
		chatTotal = 0;

		processData.clear();
		userList.clear();
		chatList.clear();
		Map<String, AuchorBean> tempUser = new HashMap<String, AuchorBean>();
		long currentTime = 0;
		if (playCommentStartTime - playEnd <= 0) {
			currentTime = playCurrentTime + playCommentStartTime - 10000;
		} else {
			currentTime = playCurrentTime + playStart - 10000;
		}
		if (currentTime < 0) {
			currentTime = 0;
		}
		for (ChatBean info : originalData) {
			long time = info.time * 1000;

			if (currentTime <= time) {
				processData.add(info);
			} else {
				switch (info.type) {
				case 9:
					// 聊天消息计数后同样加入聊天列表
					chatTotal++;
				case 17:
				case 18:
					chatList.add(info);
					break;
				// Each uid is added once, to the front of userList, and counted once; consecutive
				// type-10 chat entries collapse so that only the latest is kept.
				case 10:
					if (info.anchorBean.uid != null
							&& tempUser.get(info.anchorBean.uid) == null) {
						AuchorBean item = info.anchorBean;
						userList.add(0, item);
						tempUser.put(info.anchorBean.uid, item);
						peopleTotal++;
					}
					if (chatList.size() > 0) {
						ChatBean lastBean = chatList.get(chatList.size() - 1);
						if (lastBean.type == 10
								&& info.type == 10) {
							chatList.set(chatList.size() - 1, info);
						} else {
							chatList.add(info);
						}
					} else {
						chatList.add(info);
					}
					break;
				// Praise accumulates each event's num.
				case 8:
					praise += info.num;
					LivingLog.d(TAG, "praise = " + praise);
					break;
				// Removes a recorded user from userList, but tempUser and peopleTotal keep it, so
				// a later type-10 event for that uid is not added again.
				case 16:
					AuchorBean item = tempUser.get(info.anchorBean.uid);
					if (info.anchorBean.uid != null && item != null) {
						userList.remove(item);
					}
					break;
				default:
					break;
				}
			}
		}
		tempUser.clear();
	}

	private void receiveChatMessage(ChatBean info) {
		if (info != null) {
			EventBusManager.post(info);
		}
	}

	/**
	 * 下载（或读取已缓存的）弹幕数据并解析
	 * 
	 * @param url
	 */
	private void asyncGetZipFromNet(String url) {
		// Reset first so that events from an earlier URL never mix with the new ones.
		praise = 0;
		processData.clear();
		originalData.clear();
		if (mHttp == null) {
			mHttp = new Http();
		}
		LivingLog.d(TAG, "danmaku url = " + url);
		// A non-empty cached file at this path is reused without any network call.
		String tag = DiskUtils.getDanmakuCacheDir() + File.separator
				+ SecurityUtils.encryptMD5(url);
		File tagFile = new File(tag);
		if (tagFile != null && tagFile.exists() && tagFile.length() > 0) {
			readOriginalFile(tagFile.getAbsolutePath());
			// Same sequence as after a download; the seek listener is not called on this path.
			clearTimerData();
			processSeekData();
			getContentFromMem();
		} else {
			// A failed download is ignored and leaves nothing loaded.
			mHttp.download(url, tag, new HttpCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo responseInfo) {
				}

				@Override
				public void asyncSuccess(ResponseInfo<File> responseInfo) {
					File file = responseInfo.result;
					if (file != null && file.exists()) {
						readOriginalFile(file.getAbsolutePath());
						clearTimerData();
						processSeekData();
						getContentFromMem();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg, int errorNo) {
				}
			});
		}
	}

	/**
	 * Each line becomes one event. On a read error the trace is printed, and lines parsed before
	 * it stay loaded.
	 */
	private void readOriginalFile(String datPath) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(datPath);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String x = br.readLine();
			while (x != null) {
				processOriginalData(x);
				x = br.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void processOriginalData(String strData) {
		// Empty lines are skipped.
		if (strData != null && strData.length() > 0) {
			ChatBean chatBean = new ChatBean(false);
			chatBean.parse(strData);
			originalData.add(chatBean);
		}
	}

	public void setOnSeekListener(OnSeekListener listener) {
		seekListener = listener;
	}

	public interface OnSeekListener {
		void onSeek(List<ChatBean> mChatBeans, List<AuchorBean> users, int praise,
				int peopleTotal, int chatTotal);
	}
}
