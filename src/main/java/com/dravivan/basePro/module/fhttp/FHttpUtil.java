package com.dravivan.basePro.module.fhttp;

import com.lanmenix.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP file transfers with the file server. Callers build the URLs with FileUpDownUtil:
 * <pre>
 * upload:   POST http://FILE_SERVER_IP:FILE_SERVER_UP_PORT/file/upLoad?ft=type&amp;id=userId&amp;fid=fileId&amp;jup=fileKey&amp;u=usage
 *           body = the file's bytes; 200 = stored
 * download: GET  http://FILE_SERVER_IP:FILE_SERVER_DOWN_PORT/file/downLoad?ft=type&amp;fid=fileId&amp;jup=&amp;u=usage
 *           200 = the file's bytes; 404 = no file under that id
 * </pre>
 * Transfers run on a small pool of their own. Progress and the result are reported on that pool's
 * thread, named by the file id the transfer was started with; callers post UI work themselves.
 * A download is written beside the target path and renamed over it once complete.
 */
public class FHttpUtil {

	private static final String TAG = "FHttpUtil";

	/**
	 * Error code: the server has no file under the id.
	 */
	private static final int ERROR_NOT_EXIST = 10001;

	/**
	 * Error code: any other failure (no local file, I/O error, other HTTP status).
	 */
	private static final int ERROR_TRANSFER = 10000;

	private static FHttpUtil instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	/**
	 * Running downloads by file id.
	 */
	private final Map<String, Transfer> downloads = new HashMap<String, Transfer>();

	public static synchronized FHttpUtil getInstance() {
		if (instance == null) {
			instance = new FHttpUtil();
		}
		return instance;
	}

	/**
	 * Uploads the file at path to url. progressor and callback may be null.
	 */
	public void upload(String fileId, final String path, final String url, FHttpProgressor progressor,
			FHttpCallback callback) {
		final Transfer transfer = new Transfer(true, fileId, progressor, callback);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				transfer.finish(send(path, url, transfer));
			}
		});
	}

	public void download(String fileId, String path, String url, FHttpProgressor progressor,
			FHttpCallback callback) {
		download(fileId, path, url, progressor, callback, false);
	}

	/**
	 * Downloads url to path. While a download of fileId runs, the call joins it (its progressor and
	 * callback get that download's reports), unless restart is true: then a new download starts, as
	 * for a head photo that has just changed on the server.
	 */
	public void download(final String fileId, final String path, final String url, FHttpProgressor progressor,
			FHttpCallback callback, boolean restart) {
		final Transfer transfer;
		synchronized (downloads) {
			Transfer running = downloads.get(fileId);
			if (running != null && !restart) {
				running.add(progressor, callback);
				return;
			}
			transfer = new Transfer(false, fileId, progressor, callback);
			downloads.put(fileId, transfer);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				int error = receive(url, path, transfer);
				synchronized (downloads) {
					if (downloads.get(fileId) == transfer) {
						downloads.remove(fileId);
					}
				}
				transfer.finish(error);
			}
		});
	}

	public boolean isDownloading(String fileId) {
		synchronized (downloads) {
			return downloads.containsKey(fileId);
		}
	}

	/**
	 * Adds a progressor and callback to the running download of fileId; does nothing if none runs.
	 */
	public void registerObserver(String fileId, FHttpProgressor progressor, FHttpCallback callback) {
		synchronized (downloads) {
			Transfer running = downloads.get(fileId);
			if (running != null) {
				running.add(progressor, callback);
			}
		}
	}

	private int send(String path, String url, Transfer transfer) {
		File file = new File(path);
		if (!file.isFile()) {
			LogUtil.d(TAG, "upload: no file " + path);
			return ERROR_TRANSFER;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			copy(in, out, file.length(), transfer);
			out.close();
			return result(conn.getResponseCode());
		} catch (IOException e) {
			LogUtil.e(TAG, "upload " + url, e);
			return ERROR_TRANSFER;
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private int receive(String url, String path, Transfer transfer) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File part = null;
		try {
			conn = open(url);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return result(code);
			}
			File target = new File(path);
			part = File.createTempFile(target.getName(), ".part", target.getParentFile());
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			copy(in, out, conn.getContentLength(), transfer);
			out.close();
			out = null;
			return part.renameTo(target) ? 0 : ERROR_TRANSFER;
		} catch (IOException e) {
			LogUtil.e(TAG, "download " + url, e);
			return ERROR_TRANSFER;
		} finally {
			close(in);
			close(out);
			if (part != null) {
				part.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static int result(int httpCode) {
		if (httpCode == HttpURLConnection.HTTP_OK) {
			return 0;
		}
		return httpCode == HttpURLConnection.HTTP_NOT_FOUND ? ERROR_NOT_EXIST : ERROR_TRANSFER;
	}

	private static void copy(InputStream in, OutputStream out, long length, Transfer transfer) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (length > 0) {
				transfer.progress((int) (done * 100 / length));
			}
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.d(TAG, "close " + e);
			}
		}
	}

	/**
	 * One transfer and the observers that get its reports.
	 */
	private static class Transfer {

		private final boolean upload;

		private final String fileId;

		private final List<FHttpProgressor> progressors = new CopyOnWriteArrayList<FHttpProgressor>();

		private final List<FHttpCallback> callbacks = new CopyOnWriteArrayList<FHttpCallback>();

		private int lastProgress = -1;

		Transfer(boolean upload, String fileId, FHttpProgressor progressor, FHttpCallback callback) {
			this.upload = upload;
			this.fileId = fileId;
			add(progressor, callback);
		}

		void add(FHttpProgressor progressor, FHttpCallback callback) {
			if (progressor != null) {
				progressors.add(progressor);
			}
			if (callback != null) {
				callbacks.add(callback);
			}
		}

		void progress(int percent) {
			if (percent != lastProgress) {
				lastProgress = percent;
				for (FHttpProgressor progressor : progressors) {
					progressor.publicProgress(fileId, percent);
				}
			}
		}

		void finish(int error) {
			for (FHttpCallback callback : callbacks) {
				callback.callback(upload, fileId, error);
			}
		}
	}
}
