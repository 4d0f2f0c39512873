/*
 * Lists one box of private messages, with an inbox/sent tab bar as the list's header, and reads,
 * replies to, forwards and deletes its messages. Calls go out through the engine and come back to
 * parseCallBack, which fills the rows, shows a message or opens the composer. outbox decides which
 * box is used. The box ids live on TabPMActivity, whose activeAdapter is set by the constructor
 * and by display. display swaps the views into the activity's switcher.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.CreatePmActivity;
import com.syledor.tapatalklonghair.activity.forum.TabPMActivity;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.PrivateMessage;
import com.syledor.tapatalklonghair.util.TabsUtil4;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One message box (inbox or sent) of the messages tab: its list in child 0 of the switcher, with
 * inbox and sent tabs above it, and the message read in child 1. Replies, replies to all and
 * forwards (modes 1, 3 and 2) open CreatePmActivity filled in.
 */
public class PMAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final ViewAnimator switcher;
	private final TabPMActivity mContext;
	private final ArrayList<PrivateMessage> mDatas = new ArrayList<PrivateMessage>();
	private boolean outbox = false;
	private PrivateMessage curPM;
	/**
	 * Remembers what to do with the next fetched message: 0 shows it, and 1 to 3 open the composer
	 * in that mode.
	 */
	private int replyMode = 0;
	private TextView message;
	private final TabHost tabHost;

	public PMAdapter(Activity context, String url, ViewAnimator switcher) {
		super(context, url);
		this.switcher = switcher;
		mContext = (TabPMActivity) context;
		mContext.activeAdapter = this;
		mListView = (ListView) context.getLayoutInflater().inflate(R.layout.forummainview, null);
		tabHost = (TabHost) context.getLayoutInflater().inflate(R.layout.tabs1, null);
		tabHost.setup();
		for (String label : new String[] { context.getString(R.string.PM_Title), "Sent" }) {
			TabHost.TabSpec spec = tabHost.newTabSpec(label);
			TabsUtil4.setTabIndicator(spec, prepareTabView(label));
			tabHost.addTab(spec.setContent(R.id.dummycontent));
		}
		// Picking the other tab asks the activity to load that box, then sets the tab back to this
		// adapter's box.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabHost.getCurrentTab() != (outbox ? 1 : 0)) {
					if (outbox)
						mContext.updatePMInbox();
					else
						mContext.updatePMOutbox();
					tabHost.setCurrentTab(outbox ? 1 : 0);
				}
			}
		});
		// The tab bar is the list's header, so list positions are one more than row indices;
		// onItemClick and onItemLongClick subtract the header count.
		mListView.addHeaderView(tabHost);
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		message = new TextView(context);
	}

	public void getboxInfo() {
		tryTwice = false;
		engine.call("get_box_info", new ArrayList());
	}

	public void getInbox() {
		outbox = false;
		getBox(mContext.getInboxId());
	}

	public void getOutbox() {
		outbox = true;
		// Without a known sent-box id, the box list is fetched first, and its reply goes on to the
		// sent box.
		if (mContext.getOutboxId() == null)
			getboxInfo();
		else
			getBox(mContext.getOutboxId());
	}

	private void getBox(String boxId) {
		tryTwice = false;
		setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(boxId);
		para.add(0);
		// Asks for the first 50 messages, 0 to 49 inclusive.
		para.add(49);
		engine.call("get_box", para);
	}

	private String boxId() {
		return outbox ? mContext.getOutboxId() : mContext.getInboxId();
	}

	/** Shows this box's list in child 0 of the switcher and its message view in child 1. */
	public void display() {
		mContext.activeAdapter = this;
		// The switcher's children are only rebuilt when another box's list is in place, so showing
		// the same box again keeps its views.
		if (switcher.getChildAt(0) != mListView) {
			switcher.removeAllViews();
			switcher.addView(mListView);
			switcher.addView(message);
		}
		tabHost.setCurrentTab(outbox ? 1 : 0);
		switcher.setDisplayedChild(TabPMActivity.BOXINPM);
		notifyDataSetChanged();
	}

	public PrivateMessage getCurPM() {
		return curPM;
	}

	public void getQuotePm(PrivateMessage pm, int mode) {
		fetch("get_quote_pm", pm, mode);
	}

	public void getMessage(PrivateMessage pm, int mode) {
		fetch("get_message", pm, mode);
	}

	private void fetch(String method, PrivateMessage pm, int mode) {
		tryTwice = false;
		replyMode = mode;
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(pm.getMsgId());
		para.add(boxId());
		engine.call(method, para);
	}

	/** Opens the composer for the current message: 1 reply, 2 forward, 3 reply to all. */
	public void createReplyPMIntent(int mode) {
		Intent intent = new Intent(baseContext, CreatePmActivity.class);
		ArrayList<String> to = new ArrayList<String>();
		// A forward starts with no recipients, and a reply goes to the sender. For a reply to all
		// with sender x, recipients [me, y, x] and user ME, the list becomes x, y: the user is
		// dropped ignoring case, and names already present are not repeated.
		if (mode != 2 && curPM.getMsgFrom() != null)
			to.add(curPM.getMsgFrom());
		if (mode == 3)
			for (String name : curPM.msgTo)
				if (!name.equalsIgnoreCase(forumStatus.getUser()) && !to.contains(name))
					to.add(name);
		intent.putExtra("to", android.text.TextUtils.join(", ", to));
		intent.putExtra("subject", (mode == 2 ? "Fwd: " : "Re: ") + curPM.subject);
		intent.putExtra("content", curPM.content);
		baseContext.startActivity(intent);
	}

	public void deleteMessage(int position) {
		tryTwice = false;
		// curPM is set to the row so that the delete reply removes that same object.
		curPM = mDatas.get(position);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(curPM.getMsgId());
		para.add(boxId());
		engine.call("delete_message", para);
	}

	public void report_pm(ArrayList params) {
		tryTwice = false;
		engine.call("report_pm", params);
	}

	void parseCallBack(List result) {
		String method = result.get(0).toString();
		HashMap reply = (HashMap) result.get(1);
		if (method.equals("get_box_info")) {
			for (Object box : (Object[]) reply.get("list")) {
				HashMap info = (HashMap) box;
				if ("INBOX".equals(info.get("box_type")))
					mContext.setInboxId((String) info.get("box_id"));
				else if ("SENT".equals(info.get("box_type")))
					mContext.setOutboxId((String) info.get("box_id"));
			}
			// Returns early so the progress stays open while the box itself loads.
			getBox(boxId());
			return;
		} else if (method.equals("get_box")) {
			mDatas.clear();
			// Each box reply replaces the rows and queues icons into the emptied loader.
			bmLoader.clearDatas();
			for (Object item : (Object[]) reply.get("list"))
				mDatas.add(PrivateMessage.createPMBean((HashMap) item, bmLoader));
			if (!isOpCancel())
				display();
			downLoadIconsTopic();
		} else if (method.equals("get_message") || method.equals("get_quote_pm")) {
			PrivateMessage pm = PrivateMessage.createPMBean(reply, null);
			// The opened message is marked read in the list, and the listed recipients are kept
			// unless that list is empty.
			for (PrivateMessage listed : mDatas)
				if (listed.getMsgId().equals(pm.getMsgId())) {
					listed.unread = false;
					pm.msgTo = listed.msgTo.isEmpty() ? pm.msgTo : listed.msgTo;
				}
			curPM = pm;
			// Set by getMessage or getQuotePm; a row tap passes 0, so the text is shown in child 1
			// of the switcher.
			if (replyMode == 0) {
				message.setText(pm.subject + "\n" + pm.getMsgFrom() + ", " + Util.formatDateInThread(pm.sentDate) + "\n\n" + pm.content);
				switcher.setDisplayedChild(TabPMActivity.SHOWMSGINPM);
			} else {
				createReplyPMIntent(replyMode);
			}
		} else if (method.equals("delete_message")) {
			mDatas.remove(curPM);
			notifyDataSetChanged();
		}
		mStatus.closeProgress();
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PrivateMessage pm = mDatas.get(position);
		// Sent rows name the recipients and inbox rows the sender, followed by the formatted date.
		String people = outbox ? android.text.TextUtils.join(", ", pm.msgTo) : pm.getMsgFrom();
		return Forum.getRowView(baseContext, convertView, pm.subject, pm.unread,
				people + ", " + Util.formatDateInThread(pm.sentDate), pm, R.drawable.default_avatar);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0)
			return;
		mStatus.showProgress();
		getMessage(mDatas.get(index), 0);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		// A long press opens dialog 8 in the sent box and dialog 7 in the inbox; the tab header
		// itself opens nothing.
		return index >= 0 && showItemDialog(index, outbox ? 8 : 7);
	}
}
