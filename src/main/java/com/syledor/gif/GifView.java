/*
 * Plays an animated GIF in a view. setGifImage decodes the stream and asks for a new layout and a
 * redraw. onMeasure then sizes the view to the movie. Each onDraw picks the frame for the current
 * time and schedules the next draw.
 */
package com.syledor.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/** Draws an animated GIF; parseResult tells whether the stream could be decoded. */
public class GifView extends View {
	/**
	 * True only when decoding gave a movie with a non-negative duration; callers read it after
	 * setGifImage.
	 */
	public boolean parseResult = false;
	private Movie movie;
	/**
	 * Wall-clock time of the first drawn frame; zero means nothing has been drawn yet.
	 */
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(InputStream is) {
		movie = Movie.decodeStream(is);
		parseResult = movie != null && movie.duration() >= 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Without a movie the default measuring applies; with one, the view takes the movie's own
	 * pixel size and ignores the specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(movie.width(), movie.height());
	}

	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		long now = System.currentTimeMillis();
		if (start == 0)
			start = now;
		// The elapsed time wraps around the movie's length, so the GIF loops: with a duration of
		// 1000 ms and 2500 ms elapsed, frame time 500 is shown. A zero duration always shows time
		// 0, and the check also keeps the modulo from dividing by zero.
		movie.setTime(movie.duration() > 0 ? (int) ((now - start) % movie.duration()) : 0);
		movie.draw(canvas, 0, 0);
		// Asking for another draw from inside onDraw keeps the animation running for as long as
		// the view is shown.
		invalidate();
	}
}
