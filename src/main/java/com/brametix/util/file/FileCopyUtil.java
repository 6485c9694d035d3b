/*
 * Copies one file in 64 KB chunks, reporting kilobytes to an Eclipse progress monitor and checking
 * it for cancellation between chunks.
 */
package com.brametix.util.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class FileCopyUtil {
	private static final int BUF_SIZE = 64 * 1024;

	/**
	 * Copies src to dst, reporting progress in KB to the monitor. A cancel throws
	 * OperationCanceledException and an I/O failure UncheckedIOException; either way a partial dst
	 * is deleted.
	 */
	public static void copyFiles(Path src, Path dst, IProgressMonitor monitor) {
		boolean done = false;
		try {
			// The task total is the size in whole KB, at least 1, so an empty or sub-kilobyte file
			// still gets a nonzero total; a 3,500-byte file gives 3.
			monitor.beginTask(src.getFileName() + " -> " + dst, (int) Math.max(1, Files.size(src) / 1024));
			if (dst.getParent() != null) Files.createDirectories(dst.getParent());
			try (InputStream in = Files.newInputStream(src); OutputStream out = Files.newOutputStream(dst)) {
				byte[] buf = new byte[BUF_SIZE];
				long copied = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					if (monitor.isCanceled()) throw new OperationCanceledException();
					out.write(buf, 0, n);
					// Work is reported as the change in whole kilobytes so remainders carry over:
					// reading 1,000 then 1,100 bytes reports 0, then 2 (2,100 / 1,024 = 2).
					long before = copied / 1024;
					copied += n;
					monitor.worked((int) (copied / 1024 - before));
				}
			}
			// Set only after both streams have closed, so a failure while closing the output also
			// counts as not done.
			done = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			monitor.done();
			if (!done) {
				try {
					Files.deleteIfExists(dst);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
