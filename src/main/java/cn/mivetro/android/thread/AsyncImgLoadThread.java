/*
 * A worker thread that fills ImageViews with images fetched from URLs, caching each download on
 * external storage under a file name made from the MD5 of its URL. Callers queue Task objects with
 * pushTask, which wakes the worker. run takes tasks from the head of a shared synchronized list
 * and, for each, reads the cache or downloads, falls back to a failure resource, and scales the
 * result. It then posts the display step through a Handler to the thread that built this object.
 * When the queue is empty the worker either waits for the next pushTask or, with stopInsteadOfWait
 * set, calls interrupt (which may delete the cache folder) and ends.
 */
package cn.mivetro.android.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.mivetro.android.tools.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异步图片加载线程。 使用方法： 1. 更新图片使用 {@code AsyncImgLoadThread.Task}, 其封装了image对象、图片地址、默认的loading图片等属性;
 * 2. 通过调用 {@code #pushTask()} 方法添加更新图片对象; 
 * 3. {@code #start()}启动工作线程;
 * 4. 如需工作线程优先全部结束再停止，调用 {@code #setStopInsteadOfWait()};否则会在工作线程结束的时候{@code #wait()}以阻塞，是为默认方式< br/>
 * 	  如使用默认方式，则在不需要使用该线程的时候应该自行调用{@code #interrupt()}以停止工作线程;</br>
 *    如上文所述，如需工作线程优先全部结束再停止(非{@code wait()}方式;) 需显式调用{@code #setStopInsteadOfWait(boolean)}类标识
 * 5. 如需在停止线程的时候删除缓存图片，需要使用构造方法{@code AsyncImgLoadThread(Context, boolean)};<br/>
 * 
 * @see AsyncImgLoadThread.Task
 * @see AsyncImgLoadThread#pushTask(Task)
 * @see AsyncImgLoadThread#setStopInsteadOfWait(boolean)
 * @see AsyncImgLoadThread#setCacheDir(String)
 */
public class AsyncImgLoadThread extends Thread {
	/**
	 * 默认缓存文件夹名称
	 */
	public static final String CACHE_DIR = "fx_img_cache";

	// 仅执行完任务就结束线程
	private boolean stopInsteadOfWait;
	// 仅首次下载时显示渐变效果
	private boolean imgFirstDownLoad = false;
	// 渐变效果时长毫秒
	private long duration = 1500;

	/**
	 * Folder name relative to the external storage root; getCacheFile and interrupt both build the
	 * same path from it.
	 */
	private String cacheDir = CACHE_DIR;
	private Context context;
	/**
	 * Shared by caller threads (pushTask) and the worker (run); the list is synchronized, and
	 * pushTask also holds this object's monitor so its notify pairs with the worker's wait.
	 */
	private List<Task> taskList;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper; every
	 * ImageView change is posted through it.
	 */
	private Handler handler;
	/**
	 * Scaling applies only when both sizes are positive; zero keeps the decoded size.
	 */
	private int specifiedWidth = 0;
	private int specifiedHeight = 0;
	/**
	 * Only the two-argument constructor sets this; otherwise it stays false.
	 */
	private boolean deleteCacheAfterInterrupt;

	/**
	 * 
	 * @param context
	 *            Activity容器，用来获得默认图片资源文件夹
	 */
	public AsyncImgLoadThread(Context context) {
		this.context = context;
		this.taskList = Collections.synchronizedList(new ArrayList<AsyncImgLoadThread.Task>());
		this.handler = new Handler();
	}

	/**
	 * 
	 * @param context
	 *            Activity容器，用来获得默认图片资源文件夹
	 * @param deleteCacheAfterInterrupt
	 *            是否在中断工作线程时删除缓存文件夹
	 */
	public AsyncImgLoadThread(Context context, boolean deleteCacheAfterInterrupt) {
		this.context = context;
		this.deleteCacheAfterInterrupt = deleteCacheAfterInterrupt;
		this.taskList = Collections.synchronizedList(new ArrayList<AsyncImgLoadThread.Task>());
		this.handler = new Handler();
	}

	/**
	 * MD5加密，取16位大写
	 * 
	 * @param sourceStr
	 * @return
	 */
	private static String getMD516(String sourceStr) {
		// A null URL yields an empty name, which Task stores so run treats it as having no URL.
		if (sourceStr == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so a byte of -1 becomes 255 and prints as "ff".
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				// Pads to two hex digits, e.g. 10 becomes "0a", so the digest is always 32
				// characters.
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			// Keeps characters 8 to 23 of the 32-character hex string, giving a 16-character
			// uppercase name.
			return buf.toString().substring(8, 24).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			Log.e(e);
		}
		return "";
	}

	/**
	 * 重新定义Bitmap大小
	 * 
	 * @param bitmap
	 * @param specifiedWidth
	 * @param specifiedHeight
	 * @return
	 */
	private static Bitmap scaleImage(Bitmap bitmap, int specifiedWidth,
			int specifiedHeight) {
		Bitmap bitmapResult = null;
		if (bitmap == null) {
			Log.w("bitmap is null!");
			return null;
		}

		// Both sizes must be positive; a call like setImgScaleSize(120, 0) leaves the bitmap
		// unchanged.
		if (specifiedWidth > 0 && specifiedHeight > 0) {
			bitmapResult = Bitmap.createScaledBitmap(bitmap, specifiedWidth,
					specifiedHeight, true);
		} else {
			bitmapResult = bitmap;
		}

		return bitmapResult;
	}

	/**
	 * 设置bitmap之前调用的方法。子类可重载该方法进行定制处理。
	 * 
	 * @param bitmap
	 * @return
	 */
	protected Bitmap callBeForeSetImage(Bitmap bitmap) {
		// Runs on the Handler's thread just before the bitmap is shown, and its return value is
		// what gets displayed.
		return bitmap;
	}

	/**
	 * Deletes files and subfolders recursively; the result is only whether pFile itself was
	 * deleted, and failures on children are not reported.
	 */
	public boolean delDirFiles(File pFile) {
		boolean flag = false;
		if (pFile != null && pFile.exists()) {
			if (pFile.isFile()) {
				flag = pFile.delete();
			} else {
				String str[] = pFile.list();

				if (str.length == 0) {
					flag = pFile.delete();
				} else {
					for (int i = 0; i < str.length; i++) {
						File f = new File(pFile, str[i]);
						// 递归删除
						if (f.isDirectory()) {
							delDirFiles(f);
						} else {
							f.delete();
						}
					}

					flag = pFile.delete();
				}
			}
		}
		return flag;
	}

	/**
	 * @return the cacheDir
	 */
	public String getCacheDir() {
		return cacheDir;
	}

	/**
	 * 获得网络图片的本地缓存对象
	 * 
	 * @param imgUrl
	 *            网络图片url
	 * @return 缓存文件
	 */
	public File getCacheFile(String imgUrl) {
		// Blank or null URLs have no cache file.
		if (imgUrl == null || imgUrl.trim().length() == 0) {
			return null;
		}

		File fileResult = null;
		String fileName = "";
		try {

			// Without mounted external storage the result stays null, which run reads as "no cache
			// available" and skips downloading.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				fileName = getFileName(imgUrl);
				File tmpCacheDir = new File(sdCardDir.getCanonicalPath()
						+ File.separator + cacheDir);
				if (!tmpCacheDir.exists()) {
					// The folder is created lazily on the first lookup.
					tmpCacheDir.mkdirs();
				}
				// The name comes from getFileName, so one URL always maps to the same 16-character
				// file.
				fileResult = new File(tmpCacheDir, fileName);// 获得本地缓存文件对象
			}

		} catch (IOException e) {
			Log.e(e);
		}
		return fileResult;
	}

	/**
	 * 通过url地址获得文件名（16位大写MD5加密）
	 * 
	 * @param pImgUrl
	 * @return
	 */
	public String getFileName(String pImgUrl) {
		String fileName = getMD516(pImgUrl);
		return fileName;
	}

	@Override
	public void interrupt() {
		// The cache folder is removed before the thread is interrupted; an IOException from
		// resolving the path just skips the deletion.
		if (deleteCacheAfterInterrupt) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File tmpCacheDir = new File(sdCardDir.getCanonicalPath()
						+ File.separator + cacheDir);
				if (tmpCacheDir.exists()) {
					delDirFiles(tmpCacheDir);
				}
			} catch (IOException e) {
			}
		}
		// Interrupting wakes the worker from wait() in run, where the InterruptedException makes
		// it return.
		super.interrupt();
	}

	/**
	 * 在任务队列中添加任务
	 * 
	 * @param task
	 *            任务对象
	 * @return
	 * @see {@code AsyncImgLoadThread.Task}
	 */
	public synchronized AsyncImgLoadThread pushTask(Task task) {
		// Tasks without an ImageView are dropped with a warning, since there is nothing to display
		// into.
		if (task == null || task.imageView == null) {
			Log.w("task is null or task.imageView is null !");
		} else {
			taskList.add(task);
			// Must be called while holding this object's monitor, which the synchronized method
			// provides; it wakes the worker if it is waiting.
			notify();
		}
		return this;
	}

	@Override
	public void run() {
		while (true) {
			// Checked without the lock; the empty branch rechecks under the lock before waiting.
			if (taskList.size() > 0) {
				final Task task = taskList.remove(0);

				Bitmap bitmap = null;
				// Reset per task; set to true only when this task is downloaded, so only fresh
				// downloads fade in.
				imgFirstDownLoad = false;

				// imgCacheName is empty when the URL was null, which sends the task straight to
				// the failure image.
				if (task.imgCacheName != null && task.imgCacheName.length() > 0) {
					try {

						File cacheFile = getCacheFile(task.imgUrl);// 如果cacheFile==null
																   // 表示没有SDCARD

						if (cacheFile != null && cacheFile.exists()) {
							bitmap = BitmapFactory.decodeFile(cacheFile
									.getCanonicalPath());
							// An unreadable cache file is removed and the exception sends the task
							// to the failure image; the next request for that URL downloads it
							// again.
							if (bitmap == null) {
								cacheFile.delete();
								throw new IOException("undecodable cache file: " + task.imgUrl);
							}
						} else {
							// 缓存文件不存在，则重新下载
							if (task.imgUrl != null
									&& task.imgUrl.trim().length() > 0
									&& cacheFile != null) {
								Log.i("not found cache,start load..["
										+ task.imgUrl + "]");
								imgFirstDownLoad = true;
								// Shows the loading placeholder on the UI thread while the
								// download runs.
								handler.post(new Runnable() {

									@Override
									public void run() {
										task.imageView
												.setImageResource(task.loadingImgResourceId);
									}
								});

								URL myFileUrl = new URL(task.imgUrl);
								HttpURLConnection conn = (HttpURLConnection) myFileUrl
										.openConnection();
								conn.setDoInput(true);
								InputStream is = null;
								BufferedOutputStream bos = null;
								// Set only after the whole stream is written, so the finally block
								// deletes a partial file instead of leaving it as a cache hit.
								boolean saved = false;
								try {
									conn.connect();
									// 通过输入流将图片下载到本地
									is = conn.getInputStream();
									bos = new BufferedOutputStream(
											new FileOutputStream(cacheFile));
									byte[] buf = new byte[1024];
									int len = 0;
									while ((len = is.read(buf)) > 0) {
										bos.write(buf, 0, len);
									}
									// Closed here so the bytes are flushed before saved is set and
									// the file is decoded.
									bos.close();
									saved = true;
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (IOException e) {
										}
									}
									if (bos != null) {
										try {
											bos.close();
										} catch (IOException e) {
										}
									}
									conn.disconnect();
									if (!saved) {
										cacheFile.delete();
									}
								}
								bitmap = BitmapFactory.decodeFile(cacheFile
										.getCanonicalPath());
								if (bitmap == null) {
									cacheFile.delete();
									throw new IOException("undecodable image: " + task.imgUrl);
								}
							} else if (task.loadingImgFailedResourceId != 0) {
								bitmap = BitmapFactory
										.decodeResource(
												context.getApplicationContext()
														.getResources(),
												task.loadingImgFailedResourceId);
							}
						}
					} catch (IOException e) {
						// Network, file and decode failures all end here and fall back to the
						// failure resource if one was given.
						Log.e(e);
						if (task.loadingImgFailedResourceId != 0) {
							bitmap = BitmapFactory.decodeResource(context
									.getApplicationContext().getResources(),
									task.loadingImgFailedResourceId);
						}
					}
				} else {
					bitmap = BitmapFactory.decodeResource(context
							.getApplicationContext().getResources(),
							task.loadingImgFailedResourceId);
					Log.w(getClass().getName() + " imgUrl is null.");
				}

				// Scaling runs on the worker; a null bitmap posts nothing, so the view keeps
				// whatever it showed before.
				task.bitmap = scaleImage(bitmap, specifiedWidth, specifiedHeight);
				if (task.bitmap != null) {
					// Copied into a final local because the field is reset by the next task before
					// the posted Runnable may run.
					final boolean fadeIn = imgFirstDownLoad;
					handler.post(new Runnable() {
						@Override
						public void run() {
							task.bitmap = callBeForeSetImage(task.bitmap);
							setImg(task.imageView, task.bitmap, fadeIn);
						}
					});
				}

			} else {
				// In stop mode an empty queue ends the thread, via interrupt, so cache deletion
				// still happens if enabled.
				if (stopInsteadOfWait) {
					this.interrupt();
					return;// 停止线程
				} else {
					synchronized (this) {
						try {
							// Rechecked under the lock so a task pushed after the unlocked size
							// check is not missed: pushTask either added it before this check or
							// notifies after wait releases the lock.
							if (taskList.isEmpty()) {
								wait();
							}
						} catch (InterruptedException e) {
							// An interrupt while waiting is how the default mode ends.
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * 显示图片渐变效果动画的时长
	 * 
	 * @param duration
	 * @return
	 */
	public AsyncImgLoadThread setAlphaAnimationDuration(long duration) {
		// Length of the fade-in in milliseconds; the default is 1500.
		this.duration = duration;
		return this;
	}

	/**
	 * 图片缓存文件夹名。
	 * 
	 * @param pCacheDir
	 *            完整地址为<SD卡根目录>/pCacheDir。
	 * @return
	 */
	public AsyncImgLoadThread setCacheDir(String pCacheDir) {
		// Changing this after images were cached makes later lookups and deletion use the new
		// folder.
		this.cacheDir = pCacheDir;
		return this;
	}

	private void setImg(ImageView imageView, Bitmap bitmap, boolean imgFirstDownLoad) {
		imageView.setImageBitmap(bitmap);
		// Fades from transparent to opaque only for images just downloaded.
		if (imgFirstDownLoad) {
			Animation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(duration);
			imageView.startAnimation(aa);
		}
	}

	/**
	 * 重新设置图片大小(默认使用下载来的图片大小，传0即可。)
	 * 
	 * @param specifiedWidth
	 * @param specifiedHeight
	 */
	public AsyncImgLoadThread setImgScaleSize(int specifiedWidth,
			int specifiedHeight) {
		// Applies to every task processed afterwards; pass 0 to keep the original size.
		this.specifiedWidth = specifiedWidth;
		this.specifiedHeight = specifiedHeight;
		return this;
	}

	/**
	 * 设置工作线程在任务结束后，是停止还是等待
	 * 
	 * @param stopInsteadOfWait
	 */
	public AsyncImgLoadThread setStopInsteadOfWait(boolean stopInsteadOfWait) {
		// Read each time the queue empties; if the worker is already waiting, it only takes effect
		// after the next task wakes it.
		this.stopInsteadOfWait = stopInsteadOfWait;
		return this;
	}

	/**
	 * Describes one image request; bitmap is filled in by the worker.
	 */
	public static class Task {
		public int loadingImgResourceId;
		public int loadingImgFailedResourceId = 0;
		public ImageView imageView;
		public String imgUrl;
		public Bitmap bitmap = null;
		// MD5 16bit
		public String imgCacheName = null;

		/**
		 * @param imgUrl
		 *            图片Url
		 * @param imageView
		 *            图片对象
		 * @param loadingImgResourceId
		 *            加载时默认显示图片的资源地址
		 */
		public Task(String imgUrl, ImageView imageView, int loadingImgResourceId) {
			this.imgUrl = imgUrl;
			this.imageView = imageView;
			this.loadingImgResourceId = loadingImgResourceId;
			// Empty when imgUrl is null, which routes the task to the failure image in run.
			this.imgCacheName = getMD516(imgUrl);
		}

		/**
		 * @param imgUrl
		 *            图片Url
		 * @param imageView
		 *            图片对象
		 * @param loadingImgResourceId
		 *            加载时默认显示图片的资源地址
		 * @param loadingImgFailedResourceId
		 *            加载失败时显示图片的资源地址
		 */
		public Task(String imgUrl, ImageView imageView,
				int loadingImgResourceId, int loadingImgFailedResourceId) {
			this.imgUrl = imgUrl;
			this.imageView = imageView;
			this.loadingImgResourceId = loadingImgResourceId;
			this.loadingImgFailedResourceId = loadingImgFailedResourceId;
			this.imgCacheName = getMD516(imgUrl);
		}
	}

}
