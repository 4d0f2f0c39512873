/*
 * Turns one post record from a forum server response, a HashMap of raw fields, into a PostData
 * with its body views built. getThreadView decodes the fields, runs the body through
 * BBcodeUtil.process, and hands the elements to getViewFromPost, which makes text, quote, link and
 * image-row views; the sorted attachments then go to getAttachView. Images are queued on the
 * shared BitMapLoader through BaseBean objects, while their ImageView and ProgressBar are appended
 * to PostData's parallel lists. Link taps go through doWeb, which opens this forum's own threads
 * in ThreadActivity and other links in an external viewer. The position field set by getThreadView
 * is read later by the touch handler.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.PostData;
import com.syledor.tapatalklonghair.util.BBcodeUtil;
import com.syledor.tapatalklonghair.util.BBcodeUtil.BBElement;
import com.syledor.tapatalklonghair.util.Util;
import com.syledor.tapatalklonghair.widget.quick_action.ActionItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageContentAdapter  {
	
	Activity mContext;

	Util.BitMapLoader bmLoader;
	
	ForumStatus forumStatus;
	
	ForumRootAdapter mAdapter;

	/**
	 * Maps each URL TextView made by getViewFromPost to its BBElement, so the click listener can
	 * find the link target from the clicked view alone; entries are only ever added.
	 */
	private HashMap postUrlMap = new HashMap();
	
	/**
	 * Read once at construction; only a value above zero overrides the TextView default text size,
	 * so later preference changes need a new adapter.
	 */
	int fontSize;
	
    /**
     * Orders attachment maps by their content_type string so attachments of the same type sit next
     * to each other, which lets consecutive images share rows in getAttachView.
     */
    Comparator<Object> comp = new Mycomparator();
    
    /**
     * Written by each getThreadView call and read when a tap falls outside a link, so quick
     * actions use the position passed to the latest getThreadView call.
     */
    int position;
	
	public MessageContentAdapter(Activity context, ForumRootAdapter adapter,
			ForumStatus status, Util.BitMapLoader loader) {
		mContext = context;
		forumStatus = status;
		bmLoader = loader;
		mAdapter = adapter;
		fontSize = TapPreferenceActivity.getFontSize(mContext);
	}

	/**
	 * Fills pData from the server map, then builds pData.content and, when atts is not null,
	 * pData.attach; the atts array is sorted in place.
	 */
	public void getThreadView(PostData pData, HashMap map, Object[] atts, int position) {

		pData.postId = (String) map.get("post_id");
		pData.replyTime = Util.formatDateInThread((Date) map.get("post_time"));
		
		String post_content = "";
		
		// Flags are only moved away from PostData's defaults, so an absent key leaves the field as
		// it was. Both allow_smilies and allow_smilie are checked, and either one being false
		// turns smilies off.
		if (map.containsKey("allow_smilies") && (Boolean) map.get("allow_smilies") == false)
			pData.allowSmilies = false;
		if (map.containsKey("is_approved") && (Boolean) map.get("is_approved") == false)
			pData.isApprove = false;
		if (map.containsKey("is_deleted") && (Boolean) map.get("is_deleted") == true)
			pData.isDeleted = true;
		if (map.containsKey("allow_smilie") && (Boolean) map.get("allow_smilie") == false)
			pData.allowSmilies = false;
		
		try {
			
			// The raw bytes pass through Util.parseByteArray before UTF-8 decoding; an empty array
			// gives an empty body.
			byte[] arrays = ((byte[]) map.get("post_content"));
			if (arrays.length > 0)
				post_content = new String(Util.parseByteArray(arrays), "UTF-8");
			else
				post_content = "";
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		pData.post_content = post_content;

		// Smilies are rendered only when both the post and the user preference allow them; BBCode
		// follows the preference alone.
		List<BBElement> posts = BBcodeUtil.process(post_content, forumStatus,
				pData.allowSmilies && TapPreferenceActivity.isEnableSmilies(mContext), TapPreferenceActivity.isEnableBBCode(mContext));

		this.position = position;
		
		try {
			pData.authorName = new String(((byte[]) map.get("post_author_name")), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		if (map.containsKey("post_author_display_name")) {
			try {
				pData.authorDisplayName = new String((byte[]) map.get("post_author_display_name"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		pData.setSize(2);
		
		// The forum's cookie is attached only when the avatar URL is on the same host as the
		// forum, so it is not sent to other hosts.
		if (map.get("icon_url") != null
				&& ((String) map.get("icon_url")).length() > 0
				&& ThreadActivity.getHost(forumStatus.getUrl()).equalsIgnoreCase(
						ThreadActivity.getHost((String) map.get("icon_url")))) {
			pData.setCookies(forumStatus.getCookie());
		}
		
		// A blank or whitespace-only avatar URL queues no load.
		if (map.get("icon_url") != null && ((String) map.get("icon_url")).trim().length() > 0)
				bmLoader.addElement(pData, (String) map.get("icon_url"));
		
		if (map.containsKey("can_edit") && (Boolean) map.get("can_edit")) 
				pData.canEdit = true;
		if (map.containsKey("can_approve") && (Boolean) map.get("can_approve"))
				pData.canApprove = true;
		if (map.containsKey("can_delete") && (Boolean) map.get("can_delete"))
				pData.canDelete = true;
		if (map.containsKey("is_online") && (Boolean) map.get("is_online"))
				pData.isOnline = true;
		if (map.containsKey("post_count"))
				pData.postCount = (Integer) map.get("post_count");
		

		pData.content = new LinearLayout(mContext);
		pData.content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		pData.content.setOrientation(LinearLayout.VERTICAL);

		// getViewFromPost returns one slot per element; slots for the second and third image of a
		// row and for unknown element types are null and skipped here.
		View[] views = getViewFromPost(posts, pData);

		for (int i = 0; i < views.length; ++i) {
			if (views[i] != null)
				pData.content.addView(views[i]);
		}
		if (atts != null) {
			// Sorting first groups images together; for example types image, file, image become
			// file, image, image, so both images fall into one row.
			Arrays.sort(atts, comp);
			getAttachView(atts, pData);
		}

	}

	/**
	 * Builds pData.attach as a vertical list: each non-image attachment gets its own card from
	 * addAttachment, and runs of images fill three-slot rows inflated from imageinthread.
	 */
	public void getAttachView(Object[] atts, PostData pData) {
		
		LinearLayout attachLay = new LinearLayout(mContext);
		attachLay.setOrientation(LinearLayout.VERTICAL);
		
		int image_count = 0;
		
		for (int j = 0; j < atts.length; ++j) {
			
			HashMap attachmentItem = (HashMap) atts[j];
			
			// A non-image breaks the current image run, so the next image starts a fresh row.
			if (!((String) attachmentItem.get("content_type")).equals("image")) {
				image_count = 0;
				attachLay.addView(addAttachment(attachmentItem));
				continue;
			}

			LinearLayout attachItem = null;

			image_count++;

			// up to three images share one row layout
			if (image_count == 1) {
				// The first image inflates a new row; the second and third reuse the last child
				// added, which is that row because nothing else is added in between.
				attachItem = (LinearLayout) mContext.getLayoutInflater()
						.inflate(R.layout.imageinthread, null);
				attachLay.addView(attachItem);
			} else if (image_count == 2 || image_count == 3)
				attachItem = (LinearLayout) attachLay.getChildAt(attachLay.getChildCount()-1);
			else
				image_count = 0;

			ProgressBar pb;
			ImageView iv;

			// The count picks the slot within the row; for example a fifth image in a run has
			// count 2, after the reset at 3, so it uses slot 2 of the second row.
			if (image_count == 1) {
				pb = (ProgressBar) attachItem.findViewById(R.id.threadprogress1);
				iv = (ImageView) attachItem.findViewById(R.id.threadimage1);
			} else if (image_count == 2) {
				pb = (ProgressBar) attachItem.findViewById(R.id.threadprogress2);
				iv = (ImageView) attachItem.findViewById(R.id.threadimage2);
			} else if (image_count == 3) {
				iv = (ImageView) attachItem.findViewById(R.id.threadimage3);
				pb = (ProgressBar) attachItem.findViewById(R.id.threadprogress3);
			} else {
				iv = (ImageView) attachItem.findViewById(R.id.threadimage3);
				pb = (ProgressBar) attachItem.findViewById(R.id.threadprogress3);
			}
			// Light theme uses icon_shape and dark theme icon_shape_light as the frame behind the
			// image.
			if (forumStatus.isLightTheme()) {
				iv.setBackgroundResource(R.drawable.icon_shape);
			} else {
				iv.setBackgroundResource(R.drawable.icon_shape_light);
			}

			iv.setVisibility(ImageView.VISIBLE);
			pb.setVisibility(ProgressBar.VISIBLE);

			BaseBean bean = new BaseBean();
			if (ThreadActivity.getHost(forumStatus.getUrl()).equalsIgnoreCase(
					ThreadActivity.getHost((String) attachmentItem.get("url")))) {
				bean.setCookies(forumStatus.getCookie());
			}
			bean.setSize(7);
			// Extra holds the bean's index in mBeans, which equals the index of the ImageView and
			// ProgressBar appended to the parallel lists below, linking the three lists by
			// position.
			bean.setExtra(pData.mBeans.size() + "");
			bmLoader.addElement(bean, (String) attachmentItem.get("url"));
			pData.mBeans.add(bean);
			pData.mImageViews.add(iv);
			pData.mProgresses.add(pb);

			// After the third image the count restarts, so the next image opens a new row.
			if (image_count == 3)
				image_count = 0;
		}
		pData.attach = attachLay;
	}
	
	/**
	 * Inflates one attachment card and wires its buttons; one AttachmentInfo is shared by the view
	 * tag and both click listeners, so fields such as localUri that are set elsewhere are read
	 * when View is tapped.
	 */
	private View addAttachment(HashMap attachmentItem){
        final ThreadAdapter.AttachmentInfo attachmentInfo = new ThreadAdapter.AttachmentInfo();
        final String url = (String)attachmentItem.get("url");
        FrameLayout view = (FrameLayout) mContext.getLayoutInflater()
    				.inflate(R.layout.message_view_attachment, null);
        try {
        	// Missing filesize or content_type keys leave the AttachmentInfo defaults in place.
        	if(attachmentItem.containsKey("filesize"))
        		attachmentInfo.size = (Integer) attachmentItem.get("filesize");
        	if(attachmentItem.containsKey("content_type"))
        		attachmentInfo.contentType = (String)attachmentItem.get("content_type");
        	try{
        		// UTF-8 decoding is tried first; on failure the bytes are decoded with the
        		// platform default charset.
        		attachmentInfo.name = new String(((byte[])attachmentItem.get("filename")),"UTF-8");
        	}catch (Exception e) {
        		attachmentInfo.name = new String(((byte[])attachmentItem.get("filename")));
			}
        	
        	final TextView attachmentName = (TextView)view.findViewById(R.id.attachment_name);
        	final TextView attachmentInfoView = (TextView)view.findViewById(R.id.attachment_info);
        	final ImageView attachmentIcon = (ImageView)view.findViewById(R.id.attachment_icon);
        	final Button attachmentDownload = (Button)view.findViewById(R.id.download);
        	final Button attachmentView = (Button)view.findViewById(R.id.view);
        	
        	attachmentInfo.downloadButton = attachmentDownload;
        	attachmentInfo.iconView = attachmentIcon;
        	attachmentInfo.viewButton = attachmentView;
        	
        	view.setTag(attachmentInfo);
        	
        	attachmentDownload.setTag(attachmentInfo);
        	attachmentDownload.setOnClickListener(new OnClickListener(){

    			// Records the attachment on the adapter before starting the download; this cast
    			// requires mContext to be a ThreadActivity and mAdapter a ThreadAdapter.
    			@Override
    			public void onClick(View arg0) {
    				((ThreadAdapter)mAdapter).currentAttach = attachmentInfo;
    				((ThreadActivity)mContext).downFile(url,attachmentInfo);
    			}
        		
        	});
        	attachmentView.setOnClickListener(new OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				File f = new File(attachmentInfo.localUri);
    				// APK files go to the package installer through their MIME type; other files
    				// prefer scanUri and otherwise use the local file with its mimeType.
    				if(attachmentInfo.localUri.toLowerCase().endsWith(".apk")){
    					  Intent mIntent = new Intent(Intent.ACTION_VIEW);  
    					  mIntent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");  
    					  mContext.startActivity(mIntent);  
    				}else{
    					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    					if(attachmentInfo.scanUri != null)
    						 intent.setData(attachmentInfo.scanUri);
    					else
    						   intent.setDataAndType(Uri.fromFile(f), attachmentInfo.mimeType);
    					// If no app can handle the file, a toast is shown instead of the exception
    					// propagating.
    					try{
    						mContext.startActivity(intent);
    					}catch (Exception e) {
    						Toast.makeText(mContext, mContext.getString(R.string.download_no_application_title), Toast.LENGTH_LONG).show();
						}
    				}
    			}
    		});
        	attachmentName.setText(attachmentInfo.name);
        	attachmentInfoView.setText(Util.formatSize(attachmentInfo.size));
        	// Dark theme gets white name text and the text_box_light background; light theme only
        	// sets black text.
        	if(!forumStatus.isLightTheme()){
        		attachmentName.setTextColor(Color.WHITE);
        		view.findViewById(R.id.attachment_wrap).setBackgroundResource(R.drawable.text_box_light);
        	}else{
        		attachmentName.setTextColor(Color.BLACK);
        	}
		} catch (Exception e) {
		}
        return view;
	}

	private class Mycomparator implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {
			// Both maps must hold a content_type key, compared by its string form.
			return ((HashMap) obj1).get("content_type").toString().compareTo(
					((HashMap) obj2).get("content_type").toString());
		}

	}

	/**
	 * Builds one view per BBCode element in a parallel array; pData may be null, in which case
	 * images still load but their views are not tracked.
	 */
	public View[] getViewFromPost(List<BBElement> post, PostData pData) {
		
		View[] ret = new View[post.size()];

		int image_count = 0;

		for (int i = 0; i < post.size(); ++i) {
			
			BBElement element = post.get(i);
			
			// Element types are compared without regard to case.
			if (element.getType().equalsIgnoreCase("IMG")) {
				image_count++;
				if (image_count == 1) {
					// The first image of a run inflates the row into its own slot; the second and
					// third leave their slots null.
					ret[i] = mContext.getLayoutInflater().inflate(
							R.layout.imageinthread, null);
				} else if (image_count == 2 || image_count == 3) {

				} else {
					image_count = 0;
				}

				ProgressBar pb;
				ImageView iv;

				if (image_count == 1) {
					// i-image_count+1 points back to the row's slot: images at i = 4, 5, 6 get
					// counts 1, 2, 3 and all resolve to ret[4].
					pb = (ProgressBar) ret[i-image_count+1].findViewById(R.id.threadprogress1);
					iv = (ImageView) ret[i-image_count+1].findViewById(R.id.threadimage1);
				} else if (image_count == 2) {
					pb = (ProgressBar) ret[i-image_count+1].findViewById(R.id.threadprogress2);
					iv = (ImageView) ret[i-image_count+1].findViewById(R.id.threadimage2);
				} else if (image_count == 3) {
					iv = (ImageView) ret[i-image_count+1].findViewById(R.id.threadimage3);
					pb = (ProgressBar) ret[i-image_count+1].findViewById(R.id.threadprogress3);
				} else {
					iv = (ImageView) ret[i-image_count+1].findViewById(R.id.threadimage3);
					pb = (ProgressBar) ret[i-image_count+1].findViewById(R.id.threadprogress3);
				}
				if (forumStatus.isLightTheme()) {
					iv.setBackgroundResource(R.drawable.icon_shape);
				} else {
					iv.setBackgroundResource(R.drawable.icon_shape_light);
				}

				iv.setVisibility(ImageView.VISIBLE);
				pb.setVisibility(ProgressBar.VISIBLE);

				BaseBean bean = new BaseBean();
				if (ThreadActivity.getHost(forumStatus.getUrl()).equalsIgnoreCase(
						ThreadActivity.getHost(element.getValue()))) {
					bean.setCookies(forumStatus.getCookie());
				}
				bean.setSize(7);
				bmLoader.addElement(bean, element.getValue());

				// Without pData the image's views are never linked to its bean.
				if (pData != null) {
					bean.setExtra(pData.mBeans.size() + "");
					pData.mBeans.add(bean);
					pData.mImageViews.add(iv);
					pData.mProgresses.add(pb);
				}

				if (image_count == 3)
					image_count = 0;

			} else if (element.getType().equalsIgnoreCase("TEXT")) {
				// A text element breaks an image run, so the next image starts a new row.
				image_count = 0;
				
				if (element.isQuote()) {
					ret[i] = mContext.getLayoutInflater().inflate(R.layout.quotelayout, null);
					// The quote layout's text view is its second child.
					TextView txView = (TextView) ((LinearLayout)ret[i]).getChildAt(1);
					if (fontSize > 0) txView.setTextSize(fontSize);
					// MImageGetter resolves img sources in the HTML to app drawables, which is how
					// smilies appear inline.
					Spanned s = Html.fromHtml(element.getValue(), new MImageGetter(), null);
					txView.setText(s);

					// Each view gets its own movement method; its touch handler opens links and
					// shows quick actions.
					MyLinkMovementMethod m = new MyLinkMovementMethod();
					txView.setMovementMethod(m);
					txView.setLineSpacing(2, 1);
					if (!forumStatus.isLightTheme())
						txView.setLinkTextColor(Color.GREEN);
					txView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					txView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
					// Deleted posts show gray struck-through text, overriding the theme color.
					if (pData != null && pData.isDeleted) {
						txView.setTextColor(Color.GRAY);
						txView.setPaintFlags(txView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
				} else {
					// Plain text is black on the light theme and white on the dark one, with green
					// links on dark.
					ret[i] = new TextView(mContext);
					if (fontSize > 0) ((TextView)ret[i]).setTextSize(fontSize);
					Spanned s = Html.fromHtml(element.getValue(), new MImageGetter(), null);
					((TextView) ret[i]).setText(s);
					MyLinkMovementMethod m = new MyLinkMovementMethod();
					((TextView)ret[i]).setMovementMethod(m);

					if (forumStatus.isLightTheme()) {
						((TextView)ret[i]).setTextColor(Color.BLACK);
					} else {
						((TextView)ret[i]).setTextColor(Color.WHITE);
					}
					
					if (!forumStatus.isLightTheme())
						((TextView)ret[i]).setLinkTextColor(Color.GREEN);
					((TextView)ret[i]).setLineSpacing(2, 1);

					((TextView)ret[i]).setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					if (pData != null && pData.isDeleted) {
						((TextView)ret[i]).setTextColor(Color.GRAY);
						((TextView)ret[i]).setPaintFlags(((TextView)ret[i]).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
				}
			} else if (element.getType().equalsIgnoreCase("URL")) {
				image_count = 0;

				ret[i] = new TextView(mContext);
				if (fontSize > 0) ((TextView)ret[i]).setTextSize(fontSize);

				// Registers the view so the click listener below can look up its element from the
				// clicked view.
				postUrlMap.put(ret[i], element);

				// The description is shown when present, otherwise the raw URL.
				if (element.getDescription() != null && element.getDescription().length() > 0) {
					((TextView)ret[i]).setText(element.getDescription());
				} else {
					((TextView)ret[i]).setText(element.getValue());
				}
				if (forumStatus.isLightTheme()) {
					((TextView)ret[i]).setTextColor(Color.BLUE);
				} else {
					((TextView)ret[i]).setTextColor(Color.GREEN);
				}
				if (element.isQuote())
					((TextView)ret[i]).setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);

				((TextView)ret[i]).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								BBElement ele = (BBElement) postUrlMap.get(v);
								if (ele != null)
									doWeb(ele.getValue());
							}
						});
			} else {
				// Other element types get no view.
				ret[i] = null;
			}
		}
		return ret;
	}

	private void doWeb(String url) {
		try {
			String threadUrl = "";
			String patternString = "";
			String tempUrl = forumStatus.getUrl().replace("www.", "").replace("http://", "");
			if (!tempUrl.endsWith("/"))
				tempUrl += "/";
			// Each engine gets a thread-page prefix and a regex whose group 1 is the topic id; for
			// XF threadUrl stays empty, so its links always go to viewUrl.
			if (forumStatus.isVB()) {
				threadUrl = tempUrl + "showthread.php?";
				patternString = "t=(\\d+)";
			} else if (forumStatus.isIP()) {
				threadUrl = tempUrl + "index.php?/topic/";
				patternString = "topic\\/(\\d+)";
			} else if (forumStatus.isPB()) {
				threadUrl = tempUrl + "viewtopic.php?";
				patternString = "t=(\\d+)";
			} else if (forumStatus.isSMF1()) {
				threadUrl = tempUrl + "index.php?topic=";
				patternString = "topic=(\\d+)";
			} else if (forumStatus.isSMF2()) {
				threadUrl = tempUrl + "index.php?topic=";
				patternString = "topic=(\\d+)";
			} else if (forumStatus.isXF()) {
				patternString = "\\?.*?\\.\\d+";
			}

			// Only links containing the prefix are searched; for example a vB link ending in
			// showthread.php?t=123 gives tid 123.
			if (threadUrl.length() > 0 && url.contains(threadUrl)) {

				Pattern tagsPattern = Pattern.compile(patternString,
						Pattern.CASE_INSENSITIVE);

				Matcher matcher = tagsPattern.matcher(url);

				Boolean is_match = false;

				// Each match with a non-empty id starts a ThreadActivity with only the topic id
				// filled in.
				while (matcher.find()) {
					is_match = true;
					String tid = matcher.group(1);

					if (tid != null && tid.length() > 0) {
						Intent tIntent = new Intent();
						tIntent.setClass(mContext, ThreadActivity.class);
						tIntent.putExtra("topic_id", tid);
						tIntent.putExtra("topic_title", "");
						tIntent.putExtra("reply_count", 0);
						tIntent.putExtra("forumid", 0);
						tIntent.putExtra("isNew", false);
						mContext.startActivity(tIntent);
					}
				}
				// A link that contains the prefix but has no id still opens in the external
				// viewer.
				if (!is_match)
					viewUrl(url);

			} else {
				viewUrl(url);
			}
		} catch (Exception e) {
			// Any failure is only logged.
			e.printStackTrace();
		}
	}

	/** Opens a link that is not a thread of this forum; an address without a scheme gets http. */
	private void viewUrl(String url) {
		String s = url.replaceAll("\"", "").replaceAll("^=", "");
		if (!s.startsWith("http://") && !s.startsWith("https://")) s = "http://" + s;
		Uri tUri = Uri.parse(s);
		Intent returnIt = new Intent(Intent.ACTION_VIEW, tUri);
		try {
			// A missing handler for the URI is only logged.
			mContext.startActivity(returnIt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private class MImageGetter implements Html.ImageGetter {

		public Drawable getDrawable(String source) {
			int id;
			// Looks up a drawable named by the img source in this app's package; getIdentifier
			// returns 0 when no such drawable exists.
			id = mContext.getResources().getIdentifier(
					mContext.getPackageName() + ":drawable/" + source, null,
					null);

			Drawable d;
			try {
				// Resource id 0 throws, so any unknown name falls back to vb_smile; bounds are set
				// to the intrinsic size so the image span has a size.
				d = mContext.getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} catch (Exception e) {
				d = mContext.getResources().getDrawable(R.drawable.vb_smile);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	}

	/**
	 * Wraps LinkMovementMethod, forwarding everything except key-down and touch, which route links
	 * through doWeb and non-link taps to the quick action menu.
	 */
	class MyLinkMovementMethod implements MovementMethod {
		private MovementMethod mParent = null;
		private String mUrl = null;
		
		public MyLinkMovementMethod() {
			mParent = LinkMovementMethod.getInstance();
		}
		
		ActionItem reply = new ActionItem();
		ActionItem quote = new ActionItem();

		
		public boolean onKeyDown(TextView widget, Spannable buffer,
				int keyCode, KeyEvent event) {
			// mUrl holds the whole text of the view, not one link; Enter or D-pad center follows
			// it only when it starts with http.
			mUrl = buffer.toString();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				action(mUrl);
				return true;
			default:
				return mParent.onKeyDown(widget, buffer, keyCode, event);
			}
		}

		
		public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
			return mParent.onKeyOther(view, text, event);
		}

		
		public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
				KeyEvent event) {
			return mParent.onKeyUp(widget, buffer, keyCode, event);
		}

		
		public void onTakeFocus(TextView view, Spannable text, int dir) {
			mParent.onTakeFocus(view, text, dir);
		}

		
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			mUrl = buffer.toString();
			switch (event.getAction()) {
			// Claiming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts the touch point to layout coordinates by removing padding and adding
				// scroll, then to a line and character offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout l = widget.getLayout();
				int line = l.getLineForVertical(y);
				int off = l.getOffsetForHorizontal(line, x);

				// Only URLSpans covering that exact offset count as a hit.
				URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
				if (link.length != 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));

						return true;
					} else {
						doWeb(link[0].getURL());
						return true;
					}

				} else {
					// a tap outside any link opens the post's quick actions
					if(mContext instanceof ThreadActivity){
						((ThreadActivity)mContext).mFocusItemPosition = position;
						((ThreadAdapter)mAdapter).showQuickAction(widget);
					}
					// Returning false leaves the event unconsumed.
					return false;
				}

			default:
				// Move, cancel and other actions go to LinkMovementMethod.
				return mParent.onTouchEvent(widget, buffer, event);
			}

		}

		
		public boolean onTrackballEvent(TextView widget, Spannable text,
				MotionEvent event) {
			return mParent.onTrackballEvent(widget, text, event);
		}

		
		public boolean canSelectArbitrarily() {
			return mParent.canSelectArbitrarily();
		}

		
		public void initialize(TextView widget, Spannable text) {
			mParent.initialize(widget, text);
		}

		public boolean onGenericMotionEvent(TextView widget, Spannable text,
				MotionEvent event) {
			return mParent.onGenericMotionEvent(widget, text, event);
		}

		/**
		 * Text not starting with http after trimming is left to the caller by returning false.
		 */
		private boolean action(String url) {
			boolean isWeb;
			isWeb = url.trim().startsWith("http");
			if (isWeb) {
				doWeb(url);
				return true;
			} else
				return false;
		}

		/**
		 * A URLSpan whose click follows only http links, through doWeb; other schemes do nothing.
		 */
		class MyClickableSpan extends URLSpan {

			public MyClickableSpan(String url) {
				super(url);
			}

			public MyClickableSpan(Parcel src) {
				super(src);
			}

			public void onClick(View widget) {
				String url = getURL();
				if (url.startsWith("http")) {
					doWeb(url);
				}
			}

		}
	}
}
