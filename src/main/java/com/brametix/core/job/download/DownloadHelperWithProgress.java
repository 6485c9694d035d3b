/*
 * Copies a URL's body into a file in 64 KiB chunks while reporting bytes to an Eclipse progress
 * monitor. The connection gets 30-second connect and read timeouts, and any HTTP status other than
 * 200 is rejected before the task starts. The copy checks for cancellation after each read, before
 * writing. The finally block finishes the monitor and disconnects an HTTP connection whether the
 * copy ends normally, fails or is canceled.
 */
package com.brametix.core.job.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Downloads a URL to a file, reporting progress in bytes and stopping when the monitor is canceled.
 * Runs in a worker thread; touches no UI.
 */
public class DownloadHelperWithProgress {

	private static final int TIMEOUT_MS = 30_000;

	private final String taskName;

	public DownloadHelperWithProgress(String taskName) {
		this.taskName = taskName;
	}

	/** Throws OperationCanceledException when canceled; the caller removes the partial file. */
	public void download(URL url, File target, IProgressMonitor monitor) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) connection;
			http.setInstanceFollowRedirects(true);
			// getResponseCode sends the request, and after redirects are followed; only 200 goes
			// on.
			int code = http.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				http.disconnect();
				throw new IOException("HTTP " + code + " : " + url);
			}
		}
		long length = connection.getContentLengthLong();
		// A length of 5_000_000 makes the task 5000000 units, matched by worked(read) per chunk;
		// an unknown length (-1) or one above Integer.MAX_VALUE gives UNKNOWN.
		monitor.beginTask(taskName, length > 0 && length <= Integer.MAX_VALUE ? (int) length : IProgressMonitor.UNKNOWN);
		try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked after a read, so one buffer may be read but never written after
				// cancellation.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				out.write(buffer, 0, read);
				monitor.worked(read);
			}
		} finally {
			monitor.done();
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
