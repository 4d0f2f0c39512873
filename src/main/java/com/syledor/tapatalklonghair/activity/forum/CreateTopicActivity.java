package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.util.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The composer: a new topic in forum "forumid" (with the prefix picked in the prefix dialog), a
 * reply to "topic_id" or an edit of "post_id". The signature setting is appended to new text. It
 * returns RESULT_OK once the server has taken it.
 */
public class CreateTopicActivity extends Activity implements CallBackInterface {
	private EditText subject;
	private EditText content;
	private String prefixId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createtopic);
		final Intent intent = getIntent();
		subject = (EditText) findViewById(R.id.subject);
		content = (EditText) findViewById(R.id.content);
		subject.setText(intent.getStringExtra("title"));
		content.setText(intent.getStringExtra("content"));
		String[] prefixNames = intent.getStringArrayExtra("prefix_names");
		if (prefixNames != null) {
			// A missing position is the first entry; the "no prefix" entry carries its label as value.
			int position = intent.getIntExtra("prefix_position", 0);
			// prefix_values must be at least as long as prefix_names, because both are read at the
			// same position.
			String value = intent.getStringArrayExtra("prefix_values")[position];
			prefixId = value.equals(getString(R.string.no_prefix)) ? null : value;
			((TextView) findViewById(R.id.prefix)).setText(prefixNames[position]);
		}
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(intent);
			}
		});
	}

	private void send(Intent intent) {
		String title = subject.getText().toString().trim();
		String text = content.getText().toString();
		// A reply is recognised by topic_id. It alone may have an empty subject.
		boolean reply = intent.hasExtra("topic_id");
		// Replies need no subject, but every kind needs non-blank text.
		if ((!reply && title.length() == 0) || text.trim().length() == 0) {
			Toast.makeText(this, "Subject and message must not be empty", Toast.LENGTH_LONG).show();
			return;
		}
		String signature = TapPreferenceActivity.getSingature(this);
		// Only new topics and replies get the signature. An edit (post_id) keeps its text as
		// written.
		if (signature != null && signature.length() > 0 && !intent.hasExtra("post_id"))
			text = text + "\n\n" + signature;
		ForumStatus forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		ArrayList<Object> params = new ArrayList<Object>();
		String method;
		// post_id wins over topic_id, so an intent carrying post_id is always an edit. Orders:
		// save_raw_post(post, title, text), reply_post(forum, topic, title, text), new topic
		// (forum, title, text). Each may have a prefix at the end.
		if (intent.hasExtra("post_id")) {
			method = "save_raw_post";
			params.add(intent.getStringExtra("post_id"));
		} else {
			// The method name for a new topic comes from the forum's status.
			method = reply ? "reply_post" : forumStatus.getNewTopicFunction();
			params.add(intent.getStringExtra("forumid"));
			if (reply)
				params.add(intent.getStringExtra("topic_id"));
		}
		params.add(title.getBytes());
		params.add(text.getBytes());
		// The prefix goes last, and only when one other than "no prefix" was picked.
		if (prefixId != null)
			params.add(prefixId);
		new TapatalkEngine(forumStatus.getEndpoint(), this, TapPreferenceActivity.getSFR(this)).call(method, params);
	}

	public void callBack(ArrayList result) {
		sent(this, result);
	}

	/** Closes a composer with RESULT_OK once the server took its text, or shows why not. */
	static void sent(Activity composer, ArrayList result) {
		// Element 1 is the server's reply. Success is only a map whose "result" is Boolean.TRUE.
		Object reply = result.get(1);
		if (reply instanceof HashMap && Boolean.TRUE.equals(((HashMap) reply).get("result"))) {
			composer.setResult(RESULT_OK);
			composer.finish();
		} else {
			// On failure the toast shows "result_text" of a map, or the reply itself when it isn't
			// a map. null shows an empty toast.
			Object text = reply instanceof HashMap ? ((HashMap) reply).get("result_text") : reply;
			Toast.makeText(composer, text == null ? "" : Forum.text(text), Toast.LENGTH_LONG).show();
		}
	}

	public void updateSubclassDialog(int status) {
	}
}
