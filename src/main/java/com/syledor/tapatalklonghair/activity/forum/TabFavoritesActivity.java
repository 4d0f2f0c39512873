/*
 * Shows the user's subscribed topics and forums in a tab, hosting whichever list adapter is
 * current inside one vertical layout and keeping replaced adapters on a stack so Back can step out
 * again. onCreate builds the view and loads the subscription list through updateSubscribeTopic,
 * and adapters then call back through setTabAdapter, showProgress, closeProgress, updateUI and
 * refreshSubscribe. updateUI hands results to a Handler, so the toast and icon work runs on the
 * thread that created the activity. Long-click and action dialogs are built by id in
 * onCreateDialog and act on the item at the current adapter's long-click position. The options
 * menu refreshes the list, starts a topic or marks a forum read.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class TabFavoritesActivity extends Activity implements ForumActivityStatus,
        TopicInterface {

    /**
     * Adapters replaced by setTabAdapter, most recent on top; onKeyDown pops one per Back press
     * until the subscription root is showing again.
     */
    private Stack<ForumRootAdapter> subscribeforumStack = new Stack<ForumRootAdapter>();
    
    /**
     * Reference to this activity so the anonymous listeners and the handler can reach it.
     */
    private TabFavoritesActivity mActivity;
    private ForumStatus forumStatus;
    private ForumRootAdapter activeAdapter;
    private LinearLayout subscribeForumLayout;
    /**
     * Set only when onCreateDialog builds dialog 0, so it stays null until the first showProgress
     * call.
     */
    private ProgressDialog mProgressDlg;
    
    /**
     * The adapter currently shown; every dialog, menu action and refresh in this class works on
     * it.
     */
    private ForumRootAdapter mSubscribeAdapter = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views created afterwards pick it up.
        if (TapPreferenceActivity.isLightTheme(this)){
            setTheme(R.style.BlueLight);
        }
        super.onCreate(savedInstanceState);
        // Registers this instance with the application class so it can be reached from other code.
        Tapatalkpro.setTabFavActivity(this);
        mActivity = this;
        forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
        RelativeLayout mainView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.maintabview, null);
        LinearLayout container = (LinearLayout) mainView.findViewById(R.id.maincontainer);
        subscribeForumLayout = new LinearLayout(this);
        subscribeForumLayout.setOrientation(LinearLayout.VERTICAL);
        subscribeForumLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        // On a new instance the field initializer has just created an empty stack, so this check
        // passes and the subscription list is loaded here.
        if (subscribeforumStack.empty()) {
            updateSubscribeTopic();
        }
        // The adapter was given subscribeForumLayout when it was constructed, so the layout is
        // added to the container that is then shown.
        container.addView(subscribeForumLayout);
        this.setContentView(mainView);
    }
    
    /**
     * Shows dialog 0 from onCreateDialog; any exception, for example when the activity cannot show
     * dialogs at that moment, is printed and ignored.
     */
    public void showProgress() {
        try {
            mActivity.showDialog(0);
            Tapatalkpro
            .showTitleProgressBar();    
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    public void updateSubscribeTopic() {
        // A new adapter with the full progress dialog is made when none exists or its list is
        // empty; a non-empty subscription adapter is only refreshed with the title-bar spinner.
        // Example: on the first call mSubscribeAdapter is null, so a SubscribeTopicAdapter is
        // built; a non-empty adapter of any other type makes this call do nothing.
        if (mSubscribeAdapter == null || mSubscribeAdapter.getCount() == 0) {
            showProgress();
            mSubscribeAdapter = new SubscribeTopicAdapter(mActivity, forumStatus.getUrl(), subscribeForumLayout);
        } else if (mSubscribeAdapter instanceof SubscribeTopicAdapter) {
            Tapatalkpro
                    .showTitleProgressBar();
            ((SubscribeTopicAdapter)mSubscribeAdapter).refresh();
        }
    }

    /**
     * The two steps are guarded separately, so a failure dismissing dialog 0, which Android throws
     * when that dialog was never shown, still lets the title-bar spinner close.
     */
    public void closeProgress() {
        try {
            mActivity.dismissDialog(0);
        }
        catch (Exception ex) {
        }
        try {
            Tapatalkpro.closeTitleProgressBar();
        }
        catch (Exception ex) {
        }
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    public void updateDialog(int type) {
        // mProgressDlg is null here if dialog 0 has never been created.
        DialogUtil.updateProgressDialog(mProgressDlg, type, mActivity);
    }

    public void updateUI(int actionType, Object data) {
        // Can be called from any thread; the message is handled by mUIhandler on the thread that
        // owns it.
        Message msg = mUIhandler.obtainMessage();
        msg.what = actionType;
        msg.obj = data;
        mUIhandler.sendMessage(msg);
    }

    private Handler mUIhandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Code 14 redraws the adapter's icons; code 13 carries a map whose "errormessage"
        	// entry is shown as a toast. All other codes are ignored.
        	if (msg.what == 14)
            {
            	if (mSubscribeAdapter != null) {
            		mSubscribeAdapter.updateIcons();
            	}
            }
	        else if (13 == msg.what) {
	            try {
	                HashMap<String, Object> returnHashMap = (HashMap<String, Object>) msg.obj;
	                String errorMsg = (String) returnHashMap.get("errormessage");
	                Toast.makeText(mActivity,
	                        errorMsg, Toast.LENGTH_LONG).show();
	                mActivity.closeProgress();
	            } catch (Exception e) {
	                mActivity.closeProgress();
	            }
	        }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each case builds the dialog for one id; cases 4, 5 and 12 return directly, the others
        // fall through to the shared return.
        Dialog dialog = null;
        switch (id) {
        case 0:
            ProgressDialog progressDlg = new ProgressDialog(this);
            progressDlg
                    .setMessage(mActivity.getString(R.string.connecting_to_server));
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(true);
            Tapatalkpro
            .showTitleProgressBar();
            // Back on key-down sets the adapter's cancel flag so its pending operation can be
            // dropped; returning false lets the cancelable dialog still close itself on Back.
            progressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (mSubscribeAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        	mSubscribeAdapter.setOpCancel(true);
                            Tapatalkpro
                            .closeTitleProgressBar();
                        }
                        
                    }
                    return false;
                }
            });
            mProgressDlg = progressDlg;
            dialog = progressDlg;
            break;
        // Action menu for a long-clicked row; only choice 0, unsubscribe, is handled.
        case 4:
            dialog = new AlertDialog.Builder(TabFavoritesActivity.this)
                    .setTitle(mActivity.getString(R.string.string_actions))
                    .setAdapter(
                            new ForumMenuAdapter(mActivity, 4,
                                    new Topic(), 2, forumStatus),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        if (((SubscribeTopicAdapter)mSubscribeAdapter).showForum()) {
                                            // At API level 3 or higher the forum is unsubscribed
                                            // and its row removed directly; at lower levels the
                                            // whole list is reloaded instead.
                                            if (forumStatus.getApiLevel() >= 3) {
                                                ((Forum)mSubscribeAdapter.getItem(mSubscribeAdapter.getmLongclickItemPosition()))
                                                .unSubscribeForum(mSubscribeAdapter, mActivity);
                                                ((SubscribeTopicAdapter)mSubscribeAdapter).removeItem(mSubscribeAdapter.getmLongclickItemPosition());
                                            } else {
                                                ((SubscribeTopicAdapter)mSubscribeAdapter).updateData();    
                                            }
                                            
                                        } else {
                                            ((Topic)mSubscribeAdapter.getItem(mSubscribeAdapter.getmLongclickItemPosition()))
                                            .unSubscribeTopic(mSubscribeAdapter, mActivity);
                                            // Topic rows are unsubscribed in place and the list is
                                            // redrawn.
                                            mSubscribeAdapter.notifyDataSetChanged();
                                        }
                                        
                                    }
                                }
                            }).create();

            return dialog;
        case 5:
            // Delegates to the topic's own long-click dialog for the row at the long-click
            // position.
            Topic topic = (Topic) (mSubscribeAdapter.getItem(mSubscribeAdapter
                    .getmLongclickItemPosition()));
            dialog = topic.getLongClickDialog(mSubscribeAdapter,
                    mActivity, 5, 0);
            return dialog;

        case 12:
            // Forum rows inside this tab get the forum tab's actions: subscribe, and mark read
            // unless the forum only holds sub-forums.
            final Forum forum = (Forum) mSubscribeAdapter.getItem(mSubscribeAdapter.getmLongclickItemPosition());
            ArrayList<String> forumItems = new ArrayList<String>();
            forumItems.add(mActivity.getString(R.string.forumnavigateactivity_dlg_item_subscribeforum));
            // Mark-read is left out for sub-only forums, so the menu has one or two entries and
            // index 1 can only mean mark read.
            if (!forum.isSubOnly())
                forumItems.add(mActivity.getString(R.string.forumnavigateactivity_dlg_item_markread));
            return new AlertDialog.Builder(this)
                    .setTitle(mActivity.getString(R.string.string_actions))
                    .setItems(forumItems.toArray(new String[forumItems.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The value returned by subscribeForum fills the placeholder in
                                // the success message.
                                Toast.makeText(mActivity, String.format(mActivity.getString(R.string.SubscribeForum_success),
                                        forum.subscribeForum(mSubscribeAdapter, mActivity)), Toast.LENGTH_LONG).show();
                            } else {
                                forum.markForumRead(mSubscribeAdapter, mActivity);
                            }
                        }
                    }).create();
        case 22:
            // The layout's first child is expected to be the password field.
            final LinearLayout loginView = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.loginforum, null);
            final EditText password = (EditText) loginView.getChildAt(0);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(
                            mActivity
                                    .getString(R.string.login_forum_title))
                    .setView(loginView)
                    .setCancelable(false)
                    .setPositiveButton(
                            mActivity
                                    .getString(R.string.report_dialog_postive_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // The entered password goes to the current adapter's
                                    // loginForum; the negative button does nothing beyond closing
                                    // the dialog.
                                    mSubscribeAdapter.loginForum(password
                                            .getText().toString());

                                }

                            })
                    .setNegativeButton(
                    		mActivity
                                    .getString(R.string.dlg_negative_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                }

                            }).create();

            break;

        case 27:
            // The layout's first child is expected to be the reason field.
            final LinearLayout deletetopicview = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.deletetopic, null);
            final EditText mReason = (EditText) deletetopicview.getChildAt(0);

            // The topic is read from the adapter when the dialog is built, and the positive button
            // later deletes that topic.
            final Topic deleteTopic = (Topic) (mSubscribeAdapter.getItem(mSubscribeAdapter
                    .getmLongclickItemPosition()));

            dialog = new AlertDialog.Builder(this)
                    .setTitle(
                            mActivity
                                    .getString(R.string.delete_reason_dialog_title))
                    .setView(deletetopicview)
                    .setCancelable(false)
                    .setPositiveButton(
                            mActivity
                                    .getString(R.string.report_dialog_postive_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // Progress is shown before the delete request starts; an
                                    // absent reason is sent as an empty string.
                                    mActivity.showProgress();
                                	String reason = "";
                                	if (mReason.getText() != null) {
                                		reason = mReason.getText().toString();
                                	}
                                	deleteTopic.deleteTopic(mSubscribeAdapter, mActivity, reason);
                                }

                                

                            })
                    .setNegativeButton(
                    		mActivity
                                    .getString(R.string.dlg_negative_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                }

                            }).create();

            break;
        case 13:
            // The cast assumes the current adapter is a TopicAdapter; any other adapter type would
            // throw here.
            dialog = ((TopicAdapter)mSubscribeAdapter).getPrefixDialog();
            break;
        // Unknown ids produce no dialog.
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    
    public void setTabAdapter(ForumRootAdapter _adapter) {
        // The old adapter is pushed only when a different one is installed, so setting the same
        // adapter twice adds no duplicate stack entry.
        if (_adapter != mSubscribeAdapter) {
            subscribeforumStack.push(mSubscribeAdapter);
            mSubscribeAdapter = _adapter;
        }
        
    }
    
    public ForumRootAdapter getTabAdapter() {
        return mSubscribeAdapter;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back pops only when there is a saved adapter and the current one is not the subscription
        // root; at the root it falls through to the default handling, which normally closes the
        // activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && !subscribeforumStack.empty()
                && !(mSubscribeAdapter instanceof SubscribeTopicAdapter)) {
            mSubscribeAdapter = subscribeforumStack.pop();
            // The layout is cleared and refilled with the popped adapter's list so the screen
            // matches mSubscribeAdapter.
            subscribeForumLayout.removeAllViews();
            subscribeForumLayout.addView(mSubscribeAdapter.getListView());
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    public void refreshSubscribe (Object obj) {
        // Progress is closed first, whatever the result.
        this.closeProgress();
        try {
            // Accepts either a Boolean or a map with a Boolean "result" and a "result_text"
            // message. Example: {result=false, result_text="..."} only shows that text as a toast;
            // a map without "result" throws on unboxing and the exception is swallowed.
            if (obj instanceof Boolean) {
                Boolean ret = (Boolean) obj;
                if (ret && mSubscribeAdapter != null) {
                    mSubscribeAdapter.refresh();
                }
            } else {
                HashMap ret = (HashMap) obj;
                if (((Boolean)ret.get("result")).booleanValue()) {
                    if (mSubscribeAdapter != null) {
                        mSubscribeAdapter.refresh();
                    }
                } else {
                    Toast.makeText(mActivity, (String)ret.get("result_text"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Group 0 is cleared because this runs each time the menu opens, and without it the items
        // would be added again on every opening.
        menu.removeGroup(0);
        // The exact class name is compared, so subclasses of TopicAdapter do not get the new-topic
        // or mark-read items.
        if (mSubscribeAdapter.getClass().getName().equals(TopicAdapter.class.getName())) {
            if (((TopicAdapter)mSubscribeAdapter).canPost()) {
                menu.add(0, 1, 0, 
                        mActivity.getString(R.string.forumnavigateactivity_menu_newtopic)).setIcon(
                        android.R.drawable.ic_menu_edit);
            } 
            if (forumStatus.isMarkSubForum()) {
                menu.add(0, 17, 0, 
                        mActivity.getString(R.string.forumnavigateactivity_menu_markread)).setIcon(
                        R.drawable.mark_read);
            }
        } 
        // Refresh is offered for every adapter type.
        menu.add(0, 7, 0,
                mActivity.getString(R.string.forumnavigateactivity_menu_refresh)).setIcon(
                android.R.drawable.ic_menu_rotate);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
        case 7:
            // For the subscription root, updateSubscribeTopic may call showProgress again when the
            // list is empty; other adapters just reload.
            showProgress();
        	if (mSubscribeAdapter instanceof SubscribeTopicAdapter) {
                updateSubscribeTopic();
            } else {
                mSubscribeAdapter.refresh();
            }
            break;
        case 1:
            ((TopicAdapter)mSubscribeAdapter).startNewTopic();
            break;
        case 17:
            if (mSubscribeAdapter != null) {
            	// Marks the adapter's own forum read.
            	mSubscribeAdapter.getMForum().markForumRead(mSubscribeAdapter, mActivity);
            }
            break;
        default:
            returnVal = super.onOptionsItemSelected(item);
            break;
        }

        return returnVal;
    }
    

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK reloads the list; request code 8 only redraws the existing
		// rows.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
					try {
						mSubscribeAdapter.refresh();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				} 
		} else if (requestCode == 8) {
			if (mSubscribeAdapter != null) {
				mSubscribeAdapter.notifyDataSetChanged();
			}
		}
	}
    
}
