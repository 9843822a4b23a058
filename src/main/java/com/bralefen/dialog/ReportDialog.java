/*
 * A dialog offering five report reasons for a given user id, sized to the full screen width and
 * the screen height minus 30dp. Tapping the backdrop layout or cancel only closes it. Choosing any
 * reason closes it, shows a thank-you toast, reports the uid and requests report file paths for
 * three fixed screenshot names.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.ToastUtils;

public class ReportDialog extends Dialog implements View.OnClickListener {

	private LinearLayout reportLayout;
	private TextView report1, report2, report3, report4, report5, reportCancel;
	private String uid;

	public ReportDialog(Context context, String uid) {
		super(context, R.style.ReportDialog);
		this.uid = uid;
		// The content is set in the constructor rather than in onCreate, so the views can be
		// looked up and wired right away.
		setContentView(R.layout.reprot_dialog);
		reportLayout = (LinearLayout) findViewById(R.id.report_layout);
		reportLayout.setOnClickListener(this);
		report1 = (TextView) findViewById(R.id.report_1);
		report1.setOnClickListener(this);
		report2 = (TextView) findViewById(R.id.report_2);
		report2.setOnClickListener(this);
		report3 = (TextView) findViewById(R.id.report_3);
		report3.setOnClickListener(this);
		report4 = (TextView) findViewById(R.id.report_4);
		report4.setOnClickListener(this);
		report5 = (TextView) findViewById(R.id.report_5);
		report5.setOnClickListener(this);
		reportCancel = (TextView) findViewById(R.id.report_cancel);
		reportCancel.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Context appContext = getContext().getApplicationContext();
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		lp.width = metrics.widthPixels;
		// The height is converted from 30dp to pixels so the window leaves that much of the screen
		// height uncovered whatever the density.
		lp.height = metrics.heightPixels - DisplayUtils.dip2px(30.0F);
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.report_layout:
		case R.id.report_cancel:
			dismiss();
			break;
		// Every other view with this listener is one of the five reasons, so they all share this
		// path and the chosen reason is not passed on.
		default:
			dismiss();
			ToastUtils.showToast(getContext(), "感谢您的举报，我们会尽快处理!");
			UserUtils.getInstance().reportUser(uid);
			uploadReportPic("reportscreen1.jpg");
			uploadReportPic("reportscreen2.jpg");
			uploadReportPic("reportscreen3.jpg");
			break;
		}
	}

	private void uploadReportPic(String name) {
		FileUtils.getReportFilePath(getContext(), name);
	}
}
