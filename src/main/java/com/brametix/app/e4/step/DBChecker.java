/*
 * Prepares the main and media database files in the dbs directory and checks them before use. It
 * first runs the pending database update step. Then, for each missing file, it copies the file
 * from the dbs folder under the install directory. When the media file has no old copy either, it
 * downloads an archive named by the web entity and unzips it. Next it checks the main schema's
 * tables, columns and indexes, and rebuilds the media index under a progress dialog when that
 * index is not valid. Errors from the update step and the copies are only printed, while database
 * check errors open an error dialog.
 */
package com.brametix.app.e4.step;

import com.brametix.app.internal.AppMessages;
import com.brametix.app.update.handler.DBUpdateHandler;
import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.core.job.download.DownloadHelperWithProgress;
import com.brametix.model.app.WebEntity;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.ui.AMDialog;
import com.brametix.util.CompressUtil;
import com.brametix.util.Utils;
import com.brametix.util.file.FileCopyUtil;
import com.brametix.util.thread.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DBChecker {
	/**
	 * DBs 검증
	 * DB 가 없을 경우, Version에 맞게 데이터를 다운로드하거나 
	 * Installing 폴더내 DB 파일을 복사한다.
	 * 
	 * DB 설정
	 */
	public static void check(String brametixDataDirPath){
		
		try {
			// An exception from the pending update step is printed, and the file checks below
			// still run.
			DBUpdateHandler.dbUpdateCheckAndComplete();
		} catch (Exception e) {
			System.err.println(AppMessages.AME4LifeCycle_e_db_update + e.getMessage());
			e.printStackTrace();
		}
		
		String dbDirPath = AppDirConfig.getInstance().getDbsDirPath();
		final File brametixDBFile = new File(dbDirPath+File.separator + "amrcpdb.db" );
		final File mediaDBFile = new File(dbDirPath+File.separator + "media.db" );
		
		// A missing main database is only copied from the install directory's dbs folder; with no
		// old copy, this step leaves it missing.
		if( !brametixDBFile.exists() ){
			/* 이전 버전의 DB경로 파일이 있는 지 확인 */
			final File oldBrametixDBFile = new File(AppDirConfig.getInstance().getAppInstallDirPath() +File.separator + "dbs"+ File.separator + "amrcpdb.db" );
			if( oldBrametixDBFile.exists() ){
				try{
					IRunnableWithProgress runnable = new IRunnableWithProgress(){
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							FileCopyUtil.copyFiles(oldBrametixDBFile.toPath(), brametixDBFile.toPath(), monitor);
						}
					};
					
					// A failed copy is only printed, so the schema checks below still run against
					// whatever file exists.
					ThreadUtil.runProgressDialog(runnable, false);
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// The media database has one more fallback than the main one: with no old copy, the
		// current archive is downloaded.
		if( !mediaDBFile.exists() ){
			/* 이전 버전의 DB경로 파일이 있는 지 확인 */
			final File oldMediaDBFile = new File(AppDirConfig.getInstance().getAppInstallDirPath() +File.separator + "dbs"+ File.separator + "media.db" );
			if( oldMediaDBFile.exists() ){
				try{
					IRunnableWithProgress runnable = new IRunnableWithProgress(){
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							FileCopyUtil.copyFiles(oldMediaDBFile.toPath(), mediaDBFile.toPath(), monitor);
						}
					};
					ThreadUtil.runProgressDialog(runnable, false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				/* 최신 버전 DB DownLoad */
				WebEntity entity = WebEntityDescriptor.getInstance().getWebEntity();
				String mediaDBUrl = entity.getDbsFileUrl();
				
				if(Utils.isNotEmpty(mediaDBUrl)){
					// The archive name comes from the web entity, so it is resolved against the
					// dbs folder and refused unless it lies strictly inside it; a name such as
					// ../x.zip resolves outside and is refused.
					File downFile = new File(mediaDBFile.getParentFile(), entity.getDbsFileName());
					if(isInsideDir(mediaDBFile.getParentFile(), downFile)){
						downMediaDB(mediaDBUrl, downFile.getAbsolutePath());
					}else{
						System.err.println("MediaDB can not down : invalid file name");
					}
				}else{
					System.err.println("MediaDB can not down : url is empty");
				}
			}
		}

		// The schema checks run whether or not the files above were found, copied or downloaded;
		// an SQLException from any one skips the rest and opens an error dialog.
		try{
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaTableCheck();
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaColumnCheck();
			AMDB.getConnection(IDBConnection.DBType.AMDB).schemaIndexCheck(null);
			
		}catch(SQLException sqle){
			AMDialog.error("BRAMETIX DB 오류 발생", "support-site.example에 문의해주세요.\n" + sqle.getMessage());
		}
		
		try {
			// The rebuild starts only when isValidIndex reports false, and it reports progress in
			// the dialog; any exception, including one from the validity check itself, ends in an
			// error dialog.
			if( !AMDB.getConnection(IDBConnection.DBType.MediaDB).isValidIndex() ){
				IRunnableWithProgress runnable = new IRunnableWithProgress(){
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						AMDB.getConnection(IDBConnection.DBType.MediaDB).schemaIndexCheck(monitor);
						monitor.done();
					}
				};
				ThreadUtil.runProgressDialog(runnable, false);
			}
			
		} catch (Exception e) {
			AMDialog.error("Media DB 오류 발생", "support-site.example에 문의해주세요.\n" + e.getMessage());
		}
	}
	
	
	/**
	 * Both paths are made canonical so that '..' segments and symbolic links are resolved before
	 * the prefix test. Path.startsWith matches whole name elements, so /a/dbs2 is not inside
	 * /a/dbs, and the directory itself is excluded. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file){
		try{
			Path base = dir.getCanonicalFile().toPath();
			Path target = file.getCanonicalFile().toPath();
			return target.startsWith(base) && !target.equals(base);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Downloads the archive into the dbs folder and unzips it there. The archive is deleted
	 * afterwards even when the download or unzip fails, and errors are printed and shown.
	 */
	private static void downMediaDB(String downUrl, String downFilePath){
    	
    	ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell() );
    	
    	IRunnableWithProgress runnable = new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
				File downFile = new File(downFilePath);
			    try{
			    	DownloadHelperWithProgress download = new DownloadHelperWithProgress("최신 Data File을 다운로드 중입니다.");
			    	download.download(new URL(downUrl), downFile, monitor);
			    	if(downFile.exists())
			    		CompressUtil.unzip(downFile, downFile.getParentFile());
			    	else
			    		System.err.println("donw file failed : " + downUrl);
			    	
			    }catch(Exception e){
			    	e.printStackTrace();
			    	// Wrapping the exception makes dialog.run rethrow it, so e.getCause() in the
			    	// error dialog below shows the original failure.
			    	throw new InvocationTargetException(e);
			    }finally{
			    	if(downFile.exists())
			    		downFile.delete();
			    }
			    
			}
    	};
    	
    	try {
			// The true argument runs the runnable off the UI thread and the false argument makes
			// it not cancelable; run blocks until the runnable ends.
			dialog.run(true, false, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			AMDialog.error("Media DB 오류 발생", "support-site.example에 문의해주세요.\n" + e.getCause());
		}
    }
}
