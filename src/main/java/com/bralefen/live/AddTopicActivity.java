/*
 * Lets the user type a topic and returns it to the caller as a "#topic#" string. If the user
 * leaves by any route other than the done button, the result stays RESULT_CANCELED. Empty input
 * shows a toast and keeps the screen open.
 */
package com.bralefen.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bralefen.base.BaseActivity;
import com.bralefen.plugin.R;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

/**
 * 添加话题：输入话题，返回 RESULT_OK 与 extra "topic"（形如 #话题#），由开播准备页插入标题
 */
public class AddTopicActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TOPIC = "topic";

    private EditText mTopicEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        TopBarView topBarView = (TopBarView) findViewById(R.id.add_topic_top_bar);
        topBarView.mCenter.setText(R.string.screens_add_topic_title);
        topBarView.mRight.setText(R.string.screens_add_topic_done);
        topBarView.mRight.setOnClickListener(this);
        mTopicEdit = (EditText) findViewById(R.id.add_topic_edit);
        // Set as the default here so that the back key or any other exit reports a cancel. Only a
        // valid topic overwrites it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the view whose id is top_bar_right_btn. Any other click is ignored.
        if (v.getId() == R.id.top_bar_right_btn) {
            // All '#' characters are stripped before trimming so typed hashes are not doubled. For
            // example, "#news# " becomes "news", which is then returned as "#news#".
            String topic = mTopicEdit.getText().toString().replace("#", "").trim();
            // Input made only of '#' or spaces also counts as empty here.
            if (TextUtils.isEmpty(topic)) {
                ToastUtils.showToast(this, R.string.screens_add_topic_empty);
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_TOPIC, "#" + topic + "#");
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
