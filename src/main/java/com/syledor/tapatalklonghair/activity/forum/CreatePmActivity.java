/*
 * Composes and sends a private message. onCreate fills the three fields from the intent's extras,
 * and the send button calls send, which checks the input, appends the signature and calls
 * create_message. The server's answer comes back through callBack. CreateTopicActivity.sent then
 * closes the screen with RESULT_OK on success or shows the server's text.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.util.TapatalkEngine;

import java.util.ArrayList;

/**
 * The composer of a private message: recipients (separated by commas), subject and text, filled
 * in from the extras "to", "subject" and "content" for a reply or a forward. The signature setting
 * is appended; it is sent with create_message.
 */
public class CreatePmActivity extends Activity implements CallBackInterface {
	private EditText recipients;
	private EditText subject;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createpm);
		recipients = (EditText) findViewById(R.id.recipients);
		subject = (EditText) findViewById(R.id.subject);
		content = (EditText) findViewById(R.id.content);
		recipients.setText(getIntent().getStringExtra("to"));
		subject.setText(getIntent().getStringExtra("subject"));
		content.setText(getIntent().getStringExtra("content"));
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Splits the recipients on commas, trims each one and drops blanks, so "ann, ,bob" gives two
	 * names. Each name is sent as bytes in the platform default charset.
	 */
	private void send() {
		ArrayList<Object> to = new ArrayList<Object>();
		for (String name : recipients.getText().toString().split(","))
			if (name.trim().length() > 0)
				to.add(name.trim().getBytes());
		// Sending stops with a toast when no name is left or the subject is blank; blank text is
		// allowed.
		if (to.isEmpty() || subject.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Recipients and subject must not be empty", Toast.LENGTH_LONG).show();
			return;
		}
		String text = content.getText().toString();
		String signature = TapPreferenceActivity.getSingature(this);
		// A signature goes after a blank line, and only when the setting is non-empty.
		if (signature != null && signature.length() > 0)
			text = text + "\n\n" + signature;
		ArrayList<Object> params = new ArrayList<Object>();
		// The parameter order is the recipient array, then the subject bytes, then the text bytes.
		params.add(to.toArray());
		params.add(subject.getText().toString().getBytes());
		params.add(text.getBytes());
		ForumStatus forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		new TapatalkEngine(forumStatus.getEndpoint(), this, TapPreferenceActivity.getSFR(this)).call("create_message", params);
	}

	/**
	 * Index 1 of result is the server's answer, which sent checks for a true "result".
	 */
	public void callBack(ArrayList result) {
		CreateTopicActivity.sent(this, result);
	}

	public void updateSubclassDialog(int status) {
	}
}
