/*
 * Shows the logged-in user's private messages in a ViewAnimator that switches between a box list
 * (child BOXINPM) and one opened message (SHOWMSGINPM). onCreate builds the animator and either
 * loads the inbox or asks for login. updatePMInbox and updatePMOutbox each create one PMAdapter
 * lazily, fetch its box, and make it curPMAdapter, which the menu, the long-click dialogs and the
 * report dialog all act on. Adapters report back through updateUI, which queues a Message on
 * mUIhandler, and through updateDialog, which drives progress dialog 0. showProgress and
 * closeProgress pair that dialog with the title-bar progress indicator.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.PMAdapter;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.PrivateMessage;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TabPMActivity extends Activity implements ForumActivityStatus{

	/**
	 * Adapter whose running operation the progress dialog's back key cancels; nothing in this
	 * class assigns it, so while it is null, back only dismisses the dialog.
	 */
	public ForumRootAdapter activeAdapter;

	private TabPMActivity mActivity;

	private ForumStatus forumStatus;

	private String inboxId;

	private String outboxId;

	/**
	 * Reads the shared ForumStatus rather than the inboxId field, so a value set there by other
	 * code is seen here.
	 */
	public String getInboxId() {
		return forumStatus.getInboxId();
	}

	/**
	 * Writes both the field and ForumStatus; getInboxId reads only ForumStatus.
	 */
	public void setInboxId(String inboxId) {
		this.inboxId = inboxId;
		forumStatus.setInboxId(this.inboxId);
	}

	public String getOutboxId() {
		return forumStatus.getOutboxId();
	}

	public void setOutboxId(String outboxId) {
		this.outboxId = outboxId;
		forumStatus.setOutboxId(this.outboxId);
	}

	/**
	 * Each box adapter is created once and then reused; curPMAdapter always points at one of them,
	 * or is null before the first load.
	 */
	public PMAdapter mInboxAdapter = null;

	private PMAdapter mOutboxAdapter = null;

	private PMAdapter curPMAdapter = null;

	private ViewAnimator pmSwitcher = null;

	/**
	 * Child indices of pmSwitcher: 0 is the box list and 1 is a single opened message.
	 */
	public static final int BOXINPM = 0;

	public static final int SHOWMSGINPM = 1;

	/**
	 * Set when dialog 0 is first built in onCreateDialog, so it stays null until showProgress has
	 * run once.
	 */
	private ProgressDialog mProgressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before any view is inflated for it to apply.
		if (TapPreferenceActivity.isLightTheme(this)) {
			setTheme(R.style.BlueLight);
		}
		super.onCreate(savedInstanceState);
		Tapatalkpro.setTabPMActivity(this);
		mActivity = this;
		forumStatus = ((Tapatalkpro) this.getApplication()).getForumStatus();
		if (pmSwitcher == null) {
			pmSwitcher = new ViewAnimator(this);
			pmSwitcher.setInAnimation(mActivity, R.anim.push_left_in);
		}
		// Counts as logged in only if the flag is set and the user name is non-empty; otherwise
		// dialog 3, the login dialog, opens.
		if (forumStatus.isLogin() && forumStatus.getUser() != null
				&& forumStatus.getUser().length() > 0) {
			updatePMInbox();
		} else {
			// not logged in: ask for login
			this.showDialog(3);
		}
		// update the animator(Inbox/Showing Message)
		pmSwitcher.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Inflated with no parent; pmSwitcher is placed inside its maincontainer, and the whole
		// layout becomes the content view.
		RelativeLayout mainView = (RelativeLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.maintabview, null);
		LinearLayout container = (LinearLayout) mainView
				.findViewById(R.id.maincontainer);
		container.addView(pmSwitcher);
		setContentView(mainView);
	}

	/**
	 * On the first call it builds the inbox adapter and fetches: getInbox if an inbox id is
	 * already known, otherwise getboxInfo. Later calls only redisplay the cached adapter without
	 * fetching; menu item 12 is the path that refetches.
	 */
	public void updatePMInbox() {
		if (forumStatus.isLogin()) {
			if (mInboxAdapter == null) {
				showProgress();
				mInboxAdapter = new PMAdapter(mActivity, forumStatus.getUrl(),
						pmSwitcher);
				// curPMAdapter is set before the fetch starts, so icon refreshes and menu actions
				// that arrive during loading target the inbox.
				curPMAdapter = mInboxAdapter;
				if ((forumStatus.getInboxId() != null)
						&& (forumStatus.getInboxId().length() > 0)) {
					mInboxAdapter.getInbox();
				} else {
					mInboxAdapter.getboxInfo();
				}
			} else {
				curPMAdapter = mInboxAdapter;
				mInboxAdapter.display();
			}

		} else {
			mActivity.showDialog(3);
		}
	}

	/**
	 * Same lazy pattern as the inbox, but it always fetches with getOutbox, and curPMAdapter is
	 * switched in both branches.
	 */
	public void updatePMOutbox() {
		if (forumStatus.isLogin()) {
			if (mOutboxAdapter == null) {
				this.showProgress();
				mOutboxAdapter = new PMAdapter(mActivity, forumStatus.getUrl(),
						pmSwitcher);
				mOutboxAdapter.getOutbox();
			} else {
				mOutboxAdapter.display();
			}
			curPMAdapter = mOutboxAdapter;
		} else {
			mActivity.showDialog(3);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	@Override
	public void updateDialog(int dialogStep) {
		DialogUtil.updateProgressDialog(mProgressDlg, dialogStep, mActivity);
	}
	
	@Override
	public void updateUI(int uiStep, Object o) {
		Message msg = mUIhandler.obtainMessage();
		msg.what = uiStep;
		msg.obj = o;
		mUIhandler.sendMessage(msg);
	}
	
	// 14: refresh icons, 13: show the error message and close the progress
	private Handler mUIhandler = new Handler() {
		// Codes other than 13 and 14 are ignored.
		public void handleMessage(Message msg) {
			if(msg.what == 14) {
				if(curPMAdapter != null)
					curPMAdapter.updateIcons();
			}
			else if (13 == msg.what) {
				// Any failure here, such as msg.obj not being a map, still closes the progress so
				// the dialog is not left open.
				try {
					HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
					String errormsg = (String) result.get("errormessage");
					Toast.makeText(mActivity, errormsg, Toast.LENGTH_LONG)
							.show();
					mActivity.closeProgress();
				} catch (Exception e) {
					mActivity.closeProgress();
				}

			}
		}
	};

	/**
	 * Rebuilt each time the menu opens; every item uses group 0, so removeGroup(0) clears the
	 * previous set first.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.removeGroup(0);
		// With a message open: reply (11) and reply all (18) when sending is allowed, and report
		// (19) only for inbox messages. With the list shown: new PM (10) and refresh (12), both
		// only when sending is allowed.
		if (pmSwitcher.getDisplayedChild() == SHOWMSGINPM) {

			if (forumStatus.isCanSendPm()) {
				menu
						.add(
								0,
								11,
								0,
								mActivity
										.getString(R.string.forumnavigateactivity_menu_reply_pm))
						.setIcon(R.drawable.pm_reply);
				menu
						.add(
								0,
								18,
								0,
								mActivity
										.getString(R.string.forumnavigateactivity_menu_reply_pm_all))
						.setIcon(R.drawable.pm_reply_all);
			}
			if (curPMAdapter != null && curPMAdapter == mInboxAdapter) {
				menu
						.add(
								0,
								19,
								0,
								mActivity
										.getString(R.string.forumnavigateactivity_menu_report_pm))
						.setIcon(R.drawable.menu_report);
			}
		} else {
			if (forumStatus.isCanSendPm()) {
				menu
						.add(
								0,
								10,
								0,
								mActivity
										.getString(R.string.forumnavigateactivity_menu_new_pm))
						.setIcon(android.R.drawable.ic_menu_edit);
				menu
						.add(
								0,
								12,
								0,
								mActivity
										.getString((R.string.forumnavigateactivity_menu_refresh)))
						.setIcon(android.R.drawable.ic_menu_rotate);
			}
		}

		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with a message open returns to the box list instead of leaving the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pmSwitcher.getDisplayedChild()==SHOWMSGINPM) {
			pmSwitcher.setDisplayedChild(BOXINPM);
			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
		switch (item.getItemId()) {
		case 19:
			// Dialog 20 holds the message shown when it is built, so it is built anew each time.
			removeDialog(20);
			showDialog(20);
			menuHandled = true;
			break;

		case 10: {
			Intent pmIntent = new Intent(this, CreatePmActivity.class);
			startActivityForResult(pmIntent, 10);
			menuHandled = true;
		}
			break;

		// Refetches whichever box is current; any adapter other than the inbox one is treated as
		// the outbox.
		case 12:
			showProgress();
			if (curPMAdapter == mInboxAdapter) {
				curPMAdapter.getInbox();
			} else {
				curPMAdapter.getOutbox();
			}
			menuHandled = true;
			break;

		case 11:
			// At API level 3 or above, the quoted message is fetched first under a progress
			// dialog; below that, the reply intent is built at once. Mode 1 is reply, 3 is reply
			// all, and 2 (dialog 7) is forward.
			if (forumStatus.getApiLevel() >= 3) {
				this.showProgress();
				curPMAdapter
						.getQuotePm(curPMAdapter.getCurPM(), 1);
			} else {
				curPMAdapter.createReplyPMIntent(1);
			}
			menuHandled = true;
			break;
		case 18:
			if (forumStatus.getApiLevel() >= 3) {
				this.showProgress();
				curPMAdapter
						.getQuotePm(curPMAdapter.getCurPM(), 3);
			} else {
				curPMAdapter
						.createReplyPMIntent(3);
			}
			menuHandled = true;
			break;
		default:
			menuHandled = super.onOptionsItemSelected(item);
		}
		return menuHandled;

	}

	/**
	 * Failures are only printed, so a caller never has to guard this.
	 */
	public void showProgress() {
		try {
			mActivity.showDialog(0);
			Tapatalkpro.showTitleProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void closeProgress() {
		try {
			// dismissDialog throws if dialog 0 was never shown; it is caught so this can be called
			// unconditionally. The title bar is closed in a separate try, so one failure does not
			// skip the other.
			mActivity.dismissDialog(0);
		} catch (Exception e) {
		}

                try
                {
                	Tapatalkpro.closeTitleProgressBar();
                }catch (Exception e) {
        		}

	}
	
	/**
	 * Each id is built once and then reused by showDialog until removed, so choices fixed here,
	 * like the item lists that depend on isCanSendPm, keep the values they had on first build.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;
		switch (id) {
		// Long-click actions: reply, forward, delete and view sender when PMs may be sent,
		// otherwise only delete and view sender. The item is looked up from the adapter's
		// long-click position at click time.
		case 7: {
			if (forumStatus.isCanSendPm()) {
				final CharSequence[] items = {
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_reply),
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_forward),
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_delete),
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_view) };
				builder = new AlertDialog.Builder(this).setTitle(
						mActivity.getString(R.string.string_actions)).setItems(
						items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int position = curPMAdapter
										.getmLongclickItemPosition();
								PrivateMessage pm = (PrivateMessage) curPMAdapter
										.getItem(position);
								if (which == 0) {
									// Checked again at click time; if sending is no longer
									// allowed, item 0 deletes and item 1 opens the sender's
									// profile.
									if (forumStatus.isCanSendPm()) {
										showProgress();
										if (forumStatus.getApiLevel() >= 3) {
											curPMAdapter.getQuotePm(pm, 1);
										} else {
											curPMAdapter.getMessage(pm, 1);
										}
									} else {
										mActivity.showProgress();
										curPMAdapter.deleteMessage(position);
									}
								} else if (which == 1) {
									if (forumStatus.isCanSendPm()) {
										showProgress();
										if (forumStatus.getApiLevel() >= 3) {
											curPMAdapter.getQuotePm(pm, 2);
										} else {
											curPMAdapter.getMessage(pm, 2);
										}
									} else {
										Intent intent = new Intent(mActivity,
												DisplayUserInfoActivity.class);
										// The sender name is passed as "iconusername"; a null name
										// shows the invalid-user toast instead.
										String username = pm.getMsgFrom();
										if (username != null) {
											intent.putExtra("iconusername", username);
											mActivity.startActivity(intent);
										} else {
											Toast
													.makeText(
															mActivity,
															mActivity
																	.getString(R.string.forumnavigateactivity_string_invalid_user),
															Toast.LENGTH_LONG)
													.show();
										}
									}
								} else if (which == 2) {
									mActivity.showProgress();
									curPMAdapter.deleteMessage(position);
								} else if (which == 3) {
									Intent intent = new Intent(mActivity,
											DisplayUserInfoActivity.class);
									String username = pm.getMsgFrom();
									if (username != null) {
										intent.putExtra("iconusername", username);
										mActivity.startActivity(intent);
									} else {
										Toast
												.makeText(
														mActivity,
														mActivity
																.getString(R.string.forumnavigateactivity_string_invalid_user),
														Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						});
			} else {
				final CharSequence[] items = {
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_delete),
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_view) };
				builder = new AlertDialog.Builder(this).setTitle(
						mActivity.getString(R.string.string_actions)).setItems(
						items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int position = curPMAdapter
										.getmLongclickItemPosition();
								PrivateMessage pm = (PrivateMessage) curPMAdapter
										.getItem(position);
								if (which == 0) {
									mActivity.showProgress();
									curPMAdapter.deleteMessage(position);
								} else if (which == 1) {
									Intent intent = new Intent(mActivity,
											DisplayUserInfoActivity.class);
									String username = pm.getMsgFrom();
									if (username != null) {
										intent.putExtra("iconusername", username);
										mActivity.startActivity(intent);
									} else {
										Toast
												.makeText(
														mActivity,
														mActivity
																.getString(R.string.forumnavigateactivity_string_invalid_user),
														Toast.LENGTH_LONG)
												.show();
									}

								}
							}
						});
			}

			dialog = builder.create();
		}
			break;

		// Forward and delete actions; forward always uses getMessage with mode 2, whatever the API
		// level.
		case 8: {
			if (forumStatus.isCanSendPm()) {
				final CharSequence[] items = {
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_forward),
						mActivity
								.getString(R.string.forumnavigateactivity_dlg_item_delete) };
				builder = new AlertDialog.Builder(this).setTitle(
						mActivity.getString(R.string.string_actions)).setItems(
						items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int position = curPMAdapter
										.getmLongclickItemPosition();
								PrivateMessage pm = (PrivateMessage) curPMAdapter
										.getItem(position);
								if (which == 0) {
									if (forumStatus.isCanSendPm()) {
										showProgress();
										curPMAdapter.getMessage(pm, 2);
									} else {
										mActivity.showProgress();
										curPMAdapter.deleteMessage(position);
									}
								} else if (which == 1) {
									mActivity.showProgress();
									curPMAdapter.deleteMessage(position);
								}
							}
						});
			} else {
				final CharSequence[] items = { mActivity
						.getString(R.string.forumnavigateactivity_dlg_item_delete) };
				builder = new AlertDialog.Builder(this).setTitle(
						mActivity.getString(R.string.string_actions)).setItems(
						items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int position = curPMAdapter.getmLongclickItemPosition();
								if (which == 0) {
									mActivity.showProgress();
									curPMAdapter.deleteMessage(position);
								}
							}
						});
			}
			dialog = builder.create();
		}
			break;
		// Dialog 20 captures the current message and its id when it is created; menu 19 removes
		// it first, so each report is about the message shown.
		case 20:
			LayoutInflater factory = LayoutInflater.from(this);
			final LinearLayout textEntryView = (LinearLayout) factory.inflate(
					R.layout.report, null);
			// The report layout's first child must be the EditText holding the reason.
			final EditText mReason = (EditText) textEntryView.getChildAt(0);
			// The message and its id are captured when the dialog is built.
			final PrivateMessage pm = curPMAdapter.getCurPM();
			final String pm_id = pm.getMsgId();
			String default_message = mActivity
					.getString(R.string.report_dialog_default_message);
			String singature = TapPreferenceActivity.getSingature(mActivity);
			// A non-empty signature is appended to the default reason after a blank line.
			if ((singature != null) && (singature.length() > 0)) {
				default_message = default_message + "\n\n" + singature;
			}
			mReason.setText(default_message);
			dialog = new AlertDialog.Builder(this).setTitle(
					mActivity.getString(R.string.report_dialog_title))
					.setView(textEntryView).setCancelable(false).setPositiveButton(
							mActivity.getString(R.string.report_dialog_postive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ArrayList<Object> para = new ArrayList<Object>();
									para.add(pm_id);
									if (mReason.getText() != null) {
										// The reason is sent as bytes in the platform's default
										// charset, after the message id.
										para.add(mReason.getText().toString().getBytes());
									} else {
										para.add(null);
									}
									mActivity.showProgress();
									curPMAdapter.report_pm(para);
									// The success toast is shown as soon as report_pm returns,
									// whatever its outcome.
									Toast.makeText(
											mActivity,
											mActivity
													.getString(R.string.report_successful),
											Toast.LENGTH_LONG).show();
								}
							}).setNegativeButton(
							mActivity
									.getString(R.string.dlg_negative_button),
							new DialogInterface.OnClickListener() {
								// AlertDialog buttons dismiss the dialog themselves, so cancel
								// needs no code.
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create();
			break;
		case 3:
			dialog = TabForumActivity.getLoginDialog(this, forumStatus);
			break;
		case 0:
		{
			ProgressDialog pd  = new ProgressDialog(this);
			pd.setMessage(mActivity.getString(R.string.connecting_to_server));
			pd.setIndeterminate(true);
			// Cancelable, so back dismisses the dialog. The key listener also flags activeAdapter
			// to stop, and returning false lets the dialog still handle the key.
			pd.setCancelable(true);
			Tapatalkpro.showTitleProgressBar();
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& activeAdapter != null
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						activeAdapter.setOpCancel(true);
						Tapatalkpro.closeTitleProgressBar();
					}
					return false;
				}

			});
			mProgressDlg = pd;
			dialog = pd; 
		}
			break;
		}
		return dialog;
	}
}
