/*
 * Gathers the distinct absolute src URLs of all img elements, from either a fetched page or a
 * given HTML string. It then downloads each one into saveDir and returns how many were written.
 * File names come from the URL with every '?' and '=' removed, and an empty or over-long extension
 * becomes jpg. Images with a reported length under 10000 bytes are skipped. So are targets whose
 * canonical parent is not saveDir itself. Each per-image failure is printed, and the loop moves
 * on.
 */
package com.brametix.app.util;

import com.brametix.util.FileUtil;
import com.brametix.util.NetworkUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebImageAllDownloader {
	String saveDir = "";
	String urlOrHtml ="";
	boolean isUrl = true;
	
	/**
	 * isUrl chooses whether urlOrHtml is fetched over the network or parsed as markup.
	 */
	public WebImageAllDownloader(String saveDir, String urlOrHtml, boolean isUrl) {
		this.urlOrHtml = urlOrHtml;
		this.saveDir = saveDir;
		this.isUrl = isUrl;
	}
	
	public int downAndSave() {
			int cnt = 0;
			try {
				// Sets the agent for the whole JVM, not just for this download.
				System.setProperty("http.agent", "Chrome");
				Document doc = null;
				if( isUrl )
					doc = Jsoup.connect(urlOrHtml).header("userAgent", NetworkUtil.USER_AGENT).header("User-Agent", NetworkUtil.USER_AGENT).get();
				else {
					doc = Jsoup.parse(urlOrHtml);
				}
				
				Elements imgs = doc.select("img");
				List<String> imgSrcList = new ArrayList<String>();
				for (Element img : imgs) {
					// For parsed HTML with no base URI, jsoup yields an empty string for relative
					// srcs, and the next check drops those.
					String imgSrc = img.attr("abs:src");
					// The list check keeps the first occurrence and document order, at a linear
					// cost per image.
					if( imgSrcList.contains(imgSrc) == false && Utils.isEmpty(imgSrc) == false)
						imgSrcList.add(imgSrc);
				}
				for (String imgSrc : imgSrcList) {
					
					String fileName = FileUtil.getFileName(imgSrc);
					fileName = fileName.replace("?", "");
					fileName = fileName.replace("=", "");

					String fileExt = FileUtil.getFileExt(imgSrc);
					fileExt = fileExt.replace("?", "");
					fileExt = fileExt.replace("=", "");
					if( Utils.isEmpty(fileExt))
						fileExt = "jpg";
					// For example, webp or jpeg has more than three characters, so it is saved as
					// jpg.
					if( fileExt.length() > 3 )
						fileExt = "jpg";

					String fileFullName = fileName + "."+ fileExt;

					InputStream inputStream = null;
					OutputStream outputStream = null;
					
					try { 
						
					    String hostName = imgSrc;
					    hostName = hostName.replace("http://", "").replace("https://", "");
					    hostName = hostName.split("/")[0];
					    
					    URLConnection conn = new URL(imgSrc).openConnection();
					    conn.setRequestProperty("User-Agent", NetworkUtil.USER_AGENT);
					    conn.addRequestProperty("Referer", hostName);
					    conn.connect();
					    
					    System.out.println( conn.getContentLength());
					    // An unknown length is -1, so those images are skipped too, and their
					    // connection is closed. The finally block still runs, with both streams null.
					    if( conn.getContentLength() < 10000 ) { // skip images smaller than 10000 bytes
					    	if( conn instanceof HttpURLConnection ) ((HttpURLConnection) conn).disconnect();
					    	continue;
					    }
						inputStream = conn.getInputStream();
						
						File targetFile = new File( saveDir + File.separator + fileFullName);
						// The input stream is already open at this point, and the finally block
						// closes it when this skip happens.
						if( !isInsideDir(new File(saveDir + File.separator), targetFile) ) continue;
						outputStream = new FileOutputStream( targetFile );

						byte[] buffer = new byte[2048];
						int length;

						while ((length = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, length);
						}
						// Counts only images whose copy loop reached end of stream without an
						// exception.
						cnt++;
					} 
					catch (Exception e) {
						e.printStackTrace();
						
					} 
					finally {
						if (outputStream != null) {
							outputStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
				return cnt;
			} catch (Exception e) {
				// A fetch or parse failure lands here, and the method returns the images counted
				// so far.
				e.printStackTrace();
			}
			return cnt;
	}

	/**
	 * Passes only for direct children of dir, so subdirectories are rejected too. A
	 * canonicalization error propagates to the per-image catch.
	 */
	private static boolean isInsideDir(File dir, File file) throws java.io.IOException {
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir.getCanonicalFile());
	}
}
