/*
 * Keeps an app folder on external storage for serialized cache objects and downloaded pictures,
 * and formats dates, sizes and topic links. Every relative path goes through file, so the cache
 * calls and the picture loader share one root. BitMapLoader downloads queued pictures on a
 * background thread and stores each file's path back into its bean. Meanwhile waitForDownload lets
 * another thread block until the next picture is ready.
 */
package com.syledor.tapatalklonghair.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.ForumStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Cache, picture and formatting helpers. Cache paths are relative to a folder on the external
 * storage: "session/" is dropped at every start, "longterm/" is kept.
 */
public class Util {

	public static File getCacheRoot() {
		return new File(Environment.getExternalStorageDirectory(), "tapatalklonghair");
	}

	/** An absolute path (a downloaded picture) stays as it is, any other is under the cache root. */
	static File file(String path) {
		// Example: "longterm/x" resolves under the cache root, while a path stored by the loader
		// is already absolute and is used unchanged.
		return path.startsWith("/") ? new File(path) : new File(getCacheRoot(), path);
	}

	public static void cleanCache() {
		cleanCache("session");
	}

	public static void cleanCache(String path) {
		delete(file(path));
	}

	/**
	 * Children go first because a directory must be empty before delete removes it; a plain file
	 * has no listing and is deleted directly.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}

	public static void createCacheDir() {
		createCacheDir("session");
		createCacheDir("longterm");
		createCacheDir("pic");
	}

	public static void createCacheDir(String path) {
		file(path).mkdirs();
	}

	public static boolean checkCacheData(String path) {
		return file(path).exists();
	}

	/** Throws when the file is missing or unreadable; callers rely on that. */
	public static Object getCacheData(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(path)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void cacheData(String path, Object data) {
		File f = file(path);
		f.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A half-written file is removed, so checkCacheData does not later report it and
			// getCacheData does not fail reading it.
			f.delete();
		}
	}

	public static void cachePic(String fileName, String localUri) {
		try {
			File target = file(fileName);
			target.getParentFile().mkdirs();
			copy(new FileInputStream(file(localUri)), new FileOutputStream(target));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read reports the end of stream, then closes both streams.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}

	public static Bitmap getForumScaledIcon(String logoUrl, Activity activity, String cacheFileIcon) {
		return getRemotePic(cacheFileIcon + "/" + picName(logoUrl), 2);
	}

	public static Bitmap getRemotePic(String localUri) {
		return getRemotePic(localUri, 1);
	}

	/** Decodes a cached picture, keeping one pixel of every sampleSize in each direction. */
	public static Bitmap getRemotePic(String localUri, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// A sampleSize of 2 gives half the width and height, a quarter of the pixels; decodeFile
		// returns null when the file is missing or not a picture.
		return BitmapFactory.decodeFile(file(localUri).getPath(), options);
	}

	public static Bitmap getRemotePicSmall(String localUri) {
		return getRemotePic(localUri, 2);
	}

	/** The file name a picture url is stored under. */
	public static String picName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static byte[] parseByteArray(byte[] data) {
		return data;
	}

	public static String formatDate(Date date, Context context) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
	}

	public static String formatDateInThread(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static String formatSize(long size) {
		// Example: 1536 gives "1.5 KB" and 1048576 gives "1.0 MB"; the decimal separator follows
		// the default locale.
		if (size >= 1024 * 1024)
			return String.format("%.1f MB", size / (1024.0 * 1024));
		if (size >= 1024)
			return String.format("%.1f KB", size / 1024.0);
		return size + " B";
	}

	public static String getTopicUrl(ForumStatus forumStatus, String topicId, String title) {
		String url = forumStatus.getUrl();
		String path = forumStatus.isIP() ? "index.php?/topic/" : forumStatus.isPB() ? "viewtopic.php?t="
				: forumStatus.isSMF1() || forumStatus.isSMF2() ? "index.php?topic=" : "showthread.php?t=";
		// A missing trailing slash is added, so with isPB a base ending in "board" and topic 42
		// ends in "board/viewtopic.php?t=42".
		return (url.endsWith("/") ? url : url + "/") + path + topicId;
	}

	/**
	 * Downloads the pictures of queued beans on a background thread, one after the other, with
	 * the bean's cookies; each file goes under the cache's "pic" folder and its path into the bean.
	 */
	public static class BitMapLoader {
		private final ArrayList<BaseBean> beans = new ArrayList<BaseBean>();
		private final ArrayList<String> urls = new ArrayList<String>();
		/**
		 * done counts finished downloads and total counts queued ones, both across every
		 * startDownload; seen is the done value at which waitForDownload last returned.
		 */
		private int done = 0;
		private int seen = 0;
		private int total = 0;
		private boolean stopped = false;

		public BitMapLoader() {
		}

		public synchronized void addElement(BaseBean bean, String url) {
			beans.add(bean);
			urls.add(url);
		}

		public synchronized int getCount() {
			return beans.size();
		}

		public synchronized ArrayList<BaseBean> getDatas() {
			return new ArrayList<BaseBean>(beans);
		}

		public synchronized void clearDatas() {
			beans.clear();
			urls.clear();
		}

		public synchronized boolean isDownloadFinished() {
			return stopped || done >= total;
		}

		public synchronized void waitForDownload() {
			// Blocks until a new picture has finished since the last return, until all are done,
			// or until the loader is stopped; an interrupt returns without moving seen. Example:
			// total 3, done 1, seen 0 returns at once and sets seen to 1.
			while (!isDownloadFinished() && done == seen) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			seen = done;
		}

		public synchronized void destory() {
			stopped = true;
			// Wakes any waiting thread; the download thread checks stopped before each picture and
			// ends after the current one.
			notifyAll();
		}

		public synchronized void startDownload() {
			// The queue is copied but not cleared, so starting again without clearDatas queues the
			// same beans again and raises total.
			final ArrayList<BaseBean> queue = new ArrayList<BaseBean>(beans);
			final ArrayList<String> queueUrls = new ArrayList<String>(urls);
			total += queue.size();
			new Thread() {
				public void run() {
					for (int i = 0; i < queue.size() && !stopped; i++) {
						download(queue.get(i), queueUrls.get(i));
						synchronized (BitMapLoader.this) {
							done++;
							BitMapLoader.this.notifyAll();
						}
					}
				}
			}.start();
		}

		private void download(BaseBean bean, String url) {
			try {
				File target = file("pic/" + picName(url));
				// An existing file is reused without a request, and its path is still stored in
				// the bean.
				if (!target.exists()) {
					target.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (bean.getCookies() != null)
						conn.setRequestProperty("Cookie", bean.getCookies());
					copy(conn.getInputStream(), new FileOutputStream(target));
				}
				bean.setLocalIconUri(target.getPath());
			} catch (Exception e) {
				// A failed download leaves the bean's path unset but still counts toward done.
				e.printStackTrace();
			}
		}
	}
}
