/*
 * Shows a post's pictures one at a time, fitted to the screen. The list of files and the starting
 * picture come from the intent. show draws the current file and writes its place into the title,
 * and each tap moves to the next picture, wrapping round.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;

/**
 * A post's pictures full screen, starting at "picPos" (1-based) of the "picUri" files; a tap
 * shows the next one.
 */
public class FullScreenPictureActivity extends Activity {
	private ArrayList<String> pictures;
	private int position;
	private ImageView picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictures = getIntent().getStringArrayListExtra("picUri");
		// "picPos" is 1-based and defaults to 1, so the index starts at 0.
		position = getIntent().getIntExtra("picPos", 1) - 1;
		picture = new ImageView(this);
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps around: with 3 pictures a tap on index 2 goes back to index 0.
				position = (position + 1) % pictures.size();
				show();
			}
		});
		setContentView(picture);
		show();
	}

	private void show() {
		picture.setImageBitmap(Util.getRemotePic(pictures.get(position)));
		// The title shows a 1-based place, such as "2/3" for index 1 of three pictures.
		setTitle((position + 1) + "/" + pictures.size());
	}
}
