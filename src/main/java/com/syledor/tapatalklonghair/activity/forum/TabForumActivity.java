/*
 * Shows a forum's lists of forums and topics inside a tab, one list adapter at a time. The adapter
 * on screen is mForumAdapter and the levels above it wait on forumStack. setTabAdapter pushes the
 * old adapter when a new one takes over, and the back key pops it and puts its list back into
 * forumLayout. Adapters call back through ForumActivityStatus and TopicInterface: progress calls
 * drive the shared dialog 0, and updateUI hands results to a Handler. Numbered dialogs are built
 * by onCreateDialog, and guests get a wrapper view with login, register and browser buttons.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ConfigAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SubOnlyForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class TabForumActivity extends Activity implements ForumActivityStatus,TopicInterface {
	private TabForumActivity mActivity;
	private ForumStatus forumStatus;
	/**
	 * Adapters of the levels above the one shown, newest on top; an empty stack means the root
	 * forum list is showing, which the refresh, mark-read and back-key paths all test.
	 */
	public Stack<ForumRootAdapter> forumStack = new Stack<ForumRootAdapter>();
	/**
	 * Set to null by initialView and replaced at once by updateForum with the root ForumAdapter.
	 */
	private ForumRootAdapter mForumAdapter=null;
	private LinearLayout forumLayout;
	/**
	 * Assigned only when dialog 0 is first built, so updateDialog hands DialogUtil a null dialog
	 * before the first showProgress.
	 */
	private ProgressDialog mProgressDlg;
	private LinearLayout buttonmenu;
	RelativeLayout guestForumContainer;
	RelativeLayout guestView;
	Button loginButton;
	Button registerButton;
	Button viewinbroswerButton;
	boolean shouldShowProgress=true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tapatalkpro.setTabForumActivity(this);
		mActivity=this;
		// The shared ForumStatus from the application object; the login dialog writes the user and
		// password into this same instance.
		forumStatus=((Tapatalkpro)getApplication()).getForumStatus();
		initialView(true);
		
	}
	public void initialView(boolean showProgress){
		// Navigation is reset here: with the stack cleared and the adapter dropped, the
		// updateForum call below always builds a fresh root ForumAdapter.
		forumStack.clear();
		mForumAdapter = null;
		this.shouldShowProgress=showProgress;
		
		if(!forumStatus.isLogin()){
			guestView=(RelativeLayout)getLayoutInflater().inflate(R.layout.guestview, null);
			guestForumContainer=(RelativeLayout)guestView.findViewById(R.id.maincontainer);
			buttonmenu=(LinearLayout)guestView.findViewById(R.id.buttonmenu);
			loginButton=(Button)buttonmenu.findViewById(R.id.login);
			loginButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mActivity.showDialog(3);
				}
			});
			registerButton=(Button)buttonmenu.findViewById(R.id.register);
			registerButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openRegisterPage();
				}
			});
			viewinbroswerButton=(Button)buttonmenu.findViewById(R.id.viewinbroswer);
			viewinbroswerButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openInBroswer();
				}});
		}
		// forumLayout must exist before updateForum runs, because the new ForumAdapter is given it
		// as the view to fill.
		forumLayout = new LinearLayout(this);
		forumLayout.setOrientation(LinearLayout.VERTICAL);
		forumLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		if(forumStack.empty())
			updateForum(false);
		// The login state is read again; for guests the list goes into the guest wrapper's
		// container, otherwise into the container of maintabview.
		if(!forumStatus.isLogin()){
			guestForumContainer.addView(forumLayout);
			setContentView(guestView);
		}
		else{
			RelativeLayout mainView=(RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.maintabview, null);
			LinearLayout container=(LinearLayout)mainView.findViewById(R.id.maincontainer);
			container.addView(forumLayout);
			setContentView(mainView);
		}
		
	}
	@Override
	public void showProgress() {
		// showDialog(0) builds the progress dialog through onCreateDialog only the first time and
		// reuses it afterwards; any failure is only printed.
		try {
			mActivity.showDialog(0);
			Tapatalkpro.showTitleProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeProgress() {
		// dismissDialog throws if dialog 0 was never shown; the two steps are wrapped apart so the
		// title progress bar is closed even then.
		try {
			mActivity.dismissDialog(0);
		} catch (Exception e) {		
		}
		try {
			Tapatalkpro.closeTitleProgressBar();
		} catch (Exception e) {
		}
	}
	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	@Override
	public void updateDialog(int msgIndex) {
		DialogUtil.updateProgressDialog(mProgressDlg, msgIndex ,mActivity);
	}

	@Override
	public void updateUI(int actionType, Object data) {
		// Views are not touched here; the action code and payload are posted to mUIhandler, whose
		// handleMessage runs on the looper of the thread that built this activity.
		Message msg=mUIhandler.obtainMessage();
		msg.what=actionType;
		msg.obj=data;
		mUIhandler.sendMessage(msg);
	}
	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 14 refreshes the icons of the current list; code 13 carries a HashMap whose
			// errormessage entry is shown; other codes are ignored.
			if(msg.what==14){
				if(mForumAdapter!=null)
					mForumAdapter.updateIcons();
			}
			else if(13==msg.what){
				try {
					@SuppressWarnings("unchecked")
					String errorMsg = (String) ((HashMap<String,Object>) msg.obj).get("errormessage");					
					Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
					mActivity.closeProgress();
				} catch (Exception e) {
					// If the payload is not such a map, no toast is shown but the progress is
					// still closed.
					mActivity.closeProgress();
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog=new ProgressDialog(this);
			mProgressDlg=((ProgressDialog)dialog);
			mProgressDlg.setMessage(mActivity.getString(R.string.connecting_to_server));
			mProgressDlg.setIndeterminate(true);
			// Back still closes the dialog, and the key listener below uses that key-down to
			// cancel the running operation.
			mProgressDlg.setCancelable(true);
			Tapatalkpro.showTitleProgressBar();
			mProgressDlg
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Key events come for both down and up, so the cancel is sent only on
							// key-down; returning false leaves the dialog to handle the key and
							// dismiss itself.
							if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								if (mForumAdapter != null) {
									if (event.getAction() == KeyEvent.ACTION_DOWN){
										mForumAdapter.setOpCancel(true);
										Tapatalkpro.closeTitleProgressBar();
									}
								}
							}
							return false;
						}
					});
			break;
		case 27:
			LinearLayout reportView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.deletetopic, null);
			// The first child of the deletetopic layout is the reason box.
			final EditText mReason = (EditText) reportView.getChildAt(0);
			// The item is read when the dialog is created. The topic's long-press menu removes the
			// dialog before showing it, so each delete is about the topic pressed last.
			final Topic topic = (Topic) mForumAdapter.getItem(mForumAdapter.getmLongclickItemPosition());
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(mActivity.getString(R.string.delete_reason_dialog_title))
				.setView(reportView)
				.setCancelable(false)
				.setPositiveButton(mActivity.getString(R.string.report_dialog_postive_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mActivity.showProgress();
						// The reason stays empty when the box holds no text, so deleteTopic always
						// gets a string.
						String reason = "";
						if(mReason.getText() != null)
							reason=mReason.getText().toString();
						topic.deleteTopic(mForumAdapter,mActivity,reason);
					}
				})
				.setNegativeButton(mActivity.getString(R.string.dlg_negative_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create();
		break;
		case 12:
			String[] items = null;
			ArrayList<String> itemList = new ArrayList<String>();
			// The item list is fixed when the dialog is built; every long press removes the dialog
			// first, so forums that are only for sub-forums get no mark-read entry.
			final Forum forum = (Forum) mForumAdapter.getItem(mForumAdapter.getmLongclickItemPosition());			
			// The order fixes the indexes the click handler tests: 0 subscribes, 1 marks read, and
			// index 1 only exists when the forum is not sub-only.
			itemList.add(mActivity.getString(R.string.forumnavigateactivity_dlg_item_subscribeforum));
			if(!forum.isSubOnly())
			itemList.add(mActivity.getString(R.string.forumnavigateactivity_dlg_item_markread));
			items = itemList.toArray(new String[itemList.size()]);
			dialog = new AlertDialog.Builder(this)
				.setTitle(mActivity.getString(R.string.string_actions))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the long-clicked forum is looked up again, since the dialog is reused
						if(which==0){
							String subName = ((Forum) mForumAdapter.getItem(mForumAdapter.getmLongclickItemPosition()))
							.subscribeForum(mForumAdapter,
									mActivity);
							Toast.makeText(mActivity,
									String.format(mActivity
											.getString(R.string.SubscribeForum_success),
											subName),
											Toast.LENGTH_LONG).show();
						}
						else if(which==1){
							// At the root, marking one forum read goes through confirmation dialog
							// 23, which marks the whole forum read through the adapter; deeper
							// levels mark only the long-clicked forum.
							if(forumStack.empty()){
								mActivity.showDialog(23);
							}
							else{
								((Forum) mForumAdapter.getItem(mForumAdapter.getmLongclickItemPosition()))
								.markForumRead(mForumAdapter,
										mActivity);
							}
							
						}
					}
				}).create();
			break;
		case 23:
			dialog = new AlertDialog.Builder(this)
			.setMessage(mActivity.getString(R.string.mark_entireforum_message))
			.setPositiveButton(mActivity.getString(R.string.dlg_positive_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Marks read through the current adapter with no forum argument, which
							// is how the root handles it.
							mForumAdapter.markForumRead();
						}
					})
			.setNegativeButton(mActivity.getString(R.string.dlg_negative_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		case 22:
			LinearLayout loginView = (LinearLayout) LayoutInflater.from(this)
			.inflate(R.layout.loginforum, null);			
			// The first child of the loginforum layout is the password box.
			final EditText password =(EditText)loginView.getChildAt(0);
			dialog = new AlertDialog.Builder(this)
			.setTitle(mActivity.getString(R.string.login_forum_title))
			.setView(loginView)
			.setCancelable(false)
			.setPositiveButton(mActivity.getString(R.string.report_dialog_postive_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The password goes to the adapter that is current when the button is pressed.
					mForumAdapter.loginForum(password.getText().toString());
				}
			})
			.setNegativeButton(mActivity.getString(R.string.dlg_negative_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();			
			break;
		case 5:			
			// The long-click menu of a topic is built by the Topic itself, given this activity and
			// id 5.
			Topic thisTopic = (Topic) mForumAdapter.getItem(mForumAdapter.getmLongclickItemPosition());
			dialog = thisTopic.getLongClickDialog(mForumAdapter,mActivity, 5,0);
			break;
		case 13:
			// Dialog 13 may only be asked for while a TopicAdapter is current, or this cast
			// throws.
			dialog = ((TopicAdapter)mForumAdapter).getPrefixDialog();
			break;	
		case 3:
			dialog = getLoginDialog(mActivity, forumStatus);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * The login dialog (id 3) of every forum tab: the user and password are sent through a
	 * ConfigAdapter; an empty user name is refused.
	 */
	public static Dialog getLoginDialog(final Activity activity, final ForumStatus forumStatus) {
		LinearLayout textEntryView = (LinearLayout) LayoutInflater.from(activity)
		.inflate(R.layout.textentry, null);
		// The user and password boxes are children 1 and 3 of the textentry layout; the user is
		// prefilled and the password always starts empty.
		final EditText mUser = (EditText)textEntryView.getChildAt(1);
		final EditText mPass = (EditText)textEntryView.getChildAt(3);			
		mUser.setText(forumStatus.getUser());			
		mPass.setText("");
		return new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.forumnavigateactivity_menu_login))
		.setView(textEntryView)
		.setCancelable(false)
		.setPositiveButton(activity.getString(R.string.forumnavigateactivity_menu_login), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both values are stored before the check, and both are reset to empty when the
				// user name is empty, so no password stays behind.
				forumStatus.setUser(mUser.getText().toString());
				forumStatus.setPassword(mPass.getText().toString());
				if (forumStatus.getUser().length() > 0) {						
					ConfigAdapter configCheckAdapter = new ConfigAdapter(activity,
							forumStatus.getUrl());
					// The long-term cache of this forum is cleared before the new login is sent.
					Util.cleanCache("longterm/"+forumStatus.getCachePath());						
					// The activity passed in must implement ForumActivityStatus, as the cast after
					// this call needs it to show progress.
					configCheckAdapter.authorize_user();
					((ForumActivityStatus) activity).showProgress();
				}else{
					Toast.makeText(activity,
							activity.getString(R.string.forumnavigateactivity_username_not_be_empty),
							Toast.LENGTH_LONG).show();
					forumStatus.setUser("");
					forumStatus.setPassword("");
				}
			}
		})
		.setNegativeButton(activity.getString(R.string.dlg_negative_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
	}

	@Override
	public void setTabAdapter(ForumRootAdapter _adapter) {		
		// The identity check stops a repeated call with the same adapter from pushing it twice;
		// whatever was shown is pushed so the back key can bring it back.
		if(_adapter!=mForumAdapter){			
			forumStack.push(mForumAdapter);
			this.mForumAdapter=_adapter;			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the root the stack is empty and the key goes to the default handling; inside, back
		// steps up one level and consumes the key.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&&(!forumStack.empty())) {				
			try {
				// The cast throws for adapters that are not TopicAdapter and is ignored; a topic
				// list is cached only when it holds at least one topic.
				if(((TopicAdapter)mForumAdapter).getTotalTopicNum()>0)
				((TopicAdapter)mForumAdapter).cacheTopicData();
			} catch (Exception e) {	
			}
			mForumAdapter=forumStack.pop();
			// The old list view is removed before the popped adapter's list is added, so
			// forumLayout holds one list at a time.
			forumLayout.removeAllViews();
			forumLayout.addView(mForumAdapter.getListView());
			mForumAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// The menu object persists between openings, so group 0 is removed and rebuilt each time;
		// at a logged-in root, for example, this leaves refresh and mark read.
		menu.removeGroup(0);
		menu.add(0, 0, 0, mActivity.getString(R.string.forumnavigateactivity_menu_refresh)).setIcon(
		android.R.drawable.ic_menu_rotate);
		if(forumStatus.isLogin()){
			// The class names are compared exactly, so subclasses of TopicAdapter do not match.
			if(mForumAdapter.getClass().getName().equals(
					TopicAdapter.class.getName())){
				if(((TopicAdapter)mForumAdapter).canPost())
				menu.add(0, 1, 0, mActivity.getString(R.string.forumnavigateactivity_menu_newtopic)).setIcon(
				android.R.drawable.ic_menu_edit);
				if(forumStatus.isMarkSubForum()){
					MenuItem markReadItem = menu.add(0, 17, 0, mActivity.getString(R.string.forumnavigateactivity_menu_markread));
					markReadItem.setIcon(R.drawable.mark_read);
				}		
			}		
			// Subscribe is offered on topic lists and on sub-only forum lists.
			if (mForumAdapter.getClass().getName().equals(
					TopicAdapter.class.getName())
					|| mForumAdapter.getClass().getName().equals(
							SubOnlyForumAdapter.class.getName()))
				menu.add(0, 15, 0, mActivity.getString(R.string.forumnavigateactivity_menu_subscribe)).setIcon(
						R.drawable.menu_subscribe);	
			if(!forumStatus.isLogin())
			menu.add(0, 13, 0, mActivity.getString(R.string.forumnavigateactivity_menu_register)).setIcon(
			R.drawable.ic_menu_register);
			// Mark read for the root ForumAdapter list, item 17 like the topic-list one.
			if(forumStatus.isLogin() && mForumAdapter.getClass().getName().equals(
					ForumAdapter.class.getName())){
				MenuItem markReadItem = menu.add(0, 17, 0, mActivity.getString(R.string.forumnavigateactivity_menu_markread));
				markReadItem.setIcon(R.drawable.mark_read);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only a successful result of request 1 reloads the current list; request 8 only redraws
		// it.
		if(requestCode==1){
			if(resultCode==RESULT_OK)
				try {
					mForumAdapter.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		else if(requestCode==8){
			if (mForumAdapter != null) 
				mForumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case 0: {
			// At the root the current adapter is taken to be a ForumAdapter; with none yet,
			// updateForum builds one.
			if(forumStack.empty()){
				showProgress();
				if (mForumAdapter != null) 
					((ForumAdapter)mForumAdapter).getForum();
				else
					updateForum(false);
			}
			else if ((mForumAdapter == null || !mForumAdapter.getClass()
					.getName().equals(
							SubOnlyForumAdapter.class.getName()))
					&& mForumAdapter != null){
				// This branch runs only when an adapter exists and is not a SubOnlyForumAdapter,
				// so refresh does nothing on sub-only levels.
				showProgress();
				mForumAdapter.refresh();	
			}
			
			result = true;
			break;
		}			
		// Item 1 is only added while a TopicAdapter is current, which the cast below needs.
		case 1:
			((TopicAdapter)mForumAdapter).startNewTopic();
			result = true;
			break;
		case 15:{
			// Subscribes the forum of the current level and shows the name it returns in the
			// success toast.
			String subName = mForumAdapter.getMForum()
			.subscribeForum(mForumAdapter, mActivity);
			Toast.makeText(mActivity,
					String.format(mActivity
					.getString(R.string.SubscribeForum_success), subName),
					Toast.LENGTH_LONG).show();	
			result = true;
			break;
		}
		case 17:
			// As in dialog 12, the root needs confirmation dialog 23, while deeper levels mark the
			// current forum at once.
			if(forumStack.empty()){
				mActivity.showDialog(23);
			}
			else{
				Forum mForum=mForumAdapter.getMForum();
				mForum.markForumRead(mForumAdapter, mActivity);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	public void openRegisterPage() {
		String url;
		// Exactly one slash joins the base and the register path: a base ending in forum with path
		// reg gives forum/reg, and a base already ending in a slash is not doubled.
		if(forumStatus.getUrl().endsWith("/"))
			url= forumStatus.getUrl()+forumStatus.getRegUrl();
		else
			url= forumStatus.getUrl()+"/"+forumStatus.getRegUrl();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(intent);
	}
	public void openInBroswer() {
		String url;
		// Opens the forum's base address as it is stored.
		url= forumStatus.getUrl();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(intent);
	}
	private void updateForum(boolean forceRefresh) {
		// With no adapter, a root ForumAdapter is made to fill forumLayout and loaded, whatever
		// forceRefresh says.
		if (mForumAdapter == null) {
				showProgress();
				mForumAdapter = new ForumAdapter(mActivity, forumStatus
						.getUrl(), forumLayout);
				((ForumAdapter)mForumAdapter).updateForum();				
				return;
			}
		if (mForumAdapter instanceof ForumAdapter) {
			if (!forceRefresh) {
				// Without forceRefresh a loaded root list is kept and only an empty one (count 0)
				// is fetched again.
				if(mForumAdapter.getCount()==0){
					showProgress();
					((ForumAdapter)mForumAdapter).updateForum();		
				}					
				return;
			}			
			// forceRefresh always reloads the root list; adapters of other types are left as they
			// are.
			showProgress();
			((ForumAdapter)mForumAdapter).updateForum();
		}
	}
}
