/*
 * Downloads an FFmpeg archive into the extension directory behind a modal progress dialog, then
 * unpacks it there and deletes the archive. The worker thread started by the dialog calls
 * extractZipAndComplete once the download has finished.
 */
package com.brametix.app.update;

import com.brametix.core.job.download.DownloadHelperWithProgress;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.app.WebEntity;
import com.brametix.util.CompressUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ExtModuleUpdater {
	
	private static final Logger logger = LoggerFactory.getLogger( ExtModuleUpdater.class );
	
	public static void extModuleCheck() throws Exception {		
	}
	

	private static void downOpenCVFile() {
		WebEntity webEntity = AppDescriptor.getInstance().getWebEntity();
		if ( webEntity == null ) return ;
		String downUrl = webEntity.getUrlOpenCV();
		if ( Utils.isEmpty( downUrl ) == true ) return;
	}
	
	private static void downFFMpegFile() {
		WebEntity webEntity = AppDescriptor.getInstance().getWebEntity();
		if ( webEntity == null ) return ;
		String downUrl = webEntity.getUrlFFMpeg();
		if ( Utils.isEmpty( downUrl ) == true ) return;
		
		String extDirPath = AppDirDescriptor.getInstance().getExtDirPath();
		
		// The download is skipped only when ffmpeg.exe already exists in the extension directory;
		// its size and contents are not checked.
		File file = new File( extDirPath, "ffmpeg.exe"  );
		if ( file.exists() == true ) {
			return;
		}
		logger.info( "FFMpeg file down start.." );
		
		String downFileName = "ffmpeg.zip";
		
		final File downDriverFile = new File( extDirPath, downFileName );
		
		// The parent comes from Display.getDefault().getActiveShell(), so the dialog has no parent
		// when no shell is active at that moment.
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog( Display.getDefault().getActiveShell() );
		progressDialog.open();
		try{		
			// fork=true runs the download on a separate thread while run() waits for it to finish;
			// cancelable=false disables the cancel button, so the user cannot stop the download.
			progressDialog.run( true,    // fork
					false,   // cancelable
					new IRunnableWithProgress(){					
						public void run( IProgressMonitor monitor ) throws InvocationTargetException ,OperationCanceledException {
							try {
								DownloadHelperWithProgress download = new DownloadHelperWithProgress("확장 모듈 업데이트 중입니다..");
								download.download(new URL( downUrl ), downDriverFile, monitor);
								
								extractZipAndComplete( extDirPath, downDriverFile );
								
							} catch ( Exception e ) {
								// Any failure in the download or the extraction deletes the
								// partial zip, so the next attempt starts fresh. The exception is
								// only printed, so run() still returns normally.
								if ( downDriverFile.exists() == true ) {
									downDriverFile.delete();
								}
								e.printStackTrace();
							}
						}
					});
		} catch ( InvocationTargetException | InterruptedException e ) {
			e.printStackTrace();
		}
		finally {
			// Closing in finally dismisses the dialog even when run() throws InterruptedException
			// or InvocationTargetException.
			progressDialog.close();
		}
	}
	
	//download file 은 deal 로 압축을 풀고 제거 하자.
	public static void extractZipAndComplete( String extractDirPath, File zipFile ) throws Exception {
		System.out.println("extractZipAndComplete : " + extractDirPath + ", " + zipFile );
		try {  
			// The finally block removes the zip whether decompress succeeds or throws. Any
			// exception is rethrown after that deletion.
			CompressUtil.decompress( zipFile.getCanonicalPath(), extractDirPath );						
		} catch( Exception e ) {
			throw e;
		} finally {
			if ( zipFile.exists() == true ) {
				zipFile.delete();
			}
		}
	}
	
	public static void main(String[] args) {
String oldVersion = "2.2.50";
String newVersion = "2.2.50";

// String.compareTo compares character by character, not numerically. Equal strings give 0, but
// "2.2.9" against "2.2.50" gives a positive number because '9' is greater than '5'.
int cmp = oldVersion.compareTo(newVersion);
System.out.println(cmp);
	}
	
}
