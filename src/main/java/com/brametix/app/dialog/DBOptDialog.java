/*
 * Builds a modal JFace dialog of database maintenance actions, each started from a button and
 * guarded by a confirmation prompt. Two actions run synchronously: the JSON column check, and the
 * opening of each progress dialog. Refreshing movie file info from the media DB, updating actors,
 * and cleaning/vacuuming the app DB run inside a ProgressMonitorDialog on a forked, cancelable
 * thread. That worker thread reaches the UI only through GUIHelper.syncExec for the final message.
 * Each long task reports through a SubMonitor, checks cancellation per record, and prints and
 * skips per-record failures so one bad row does not stop the loop.
 */
package com.brametix.app.dialog;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import com.brametix.app.internal.AppMessages;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.logger.Log;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;
import com.brametix.movie.job.ActorUpdater;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.ImageUtil.ImageThumbType;
import com.brametix.util.Utils;
import com.brametix.util.time.BenchmarkTimer;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBOptDialog extends Dialog {
	private static final Logger logger = LoggerFactory.getLogger(DBOptDialog.class);
	
	/**
	 * Threshold compared against a file's stored cover and thumb sizes in
	 * imageSizeEntNameOptimize; only an image above it is re-encoded. It is public, static and not
	 * final, so other code can change it before a cleanup runs.
	 */
	public static int	LIMIT_IMAGE_SIZE = 80000;
	
	/**
	 * Kept as fields while the fourth button, optBtn2, stays local.
	 */
	Button updateMediaBtn;
	Button updateActorBtn;
	Button optBtn;
	
	public DBOptDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(AppMessages.DBOptDialog_title);		
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(container);		
		
		Group gGeneral = new Group(container, SWT.SMOOTH);
		gGeneral.setText("");
		GridLayoutFactory.fillDefaults().margins(5,5).numColumns(1).applyTo(gGeneral);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(gGeneral);
		Label lbl = new Label(gGeneral, SWT.NONE);
		StringBuffer sb = new StringBuffer();
		sb.append(AppMessages.DBOptDialog_desc1);
		sb.append(AppMessages.DBOptDialog_desc2);
		sb.append(AppMessages.DBOptDialog_desc3);
		sb.append(AppMessages.DBOptDialog_desc4);
		sb.append(AppMessages.DBOptDialog_desc5);
		lbl.setText(sb.toString());
		GridDataFactory.fillDefaults().grab(true,true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		
		PGroup group = new PGroup(container, SWT.SMOOTH);
		group.setText(AppMessages.DBOptDialog_media_act_info_update_title);
		GridLayoutFactory.fillDefaults().margins(5,5).numColumns(2).applyTo(group);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(group);
		updateMediaBtn = new Button(group, SWT.NONE);
		updateMediaBtn.setText(AppMessages.DBOptDialog_media_info_update);
		updateMediaBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false,false).hint(200, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).applyTo(updateMediaBtn);
		updateMediaBtn.addSelectionListener(widgetSelectedAdapter( e -> {
			if(AMDialog.isConfirmed(AppMessages.DBOptDialog_do_you_mediainfo_update)) {
				updateMedia(parent.getShell());
			}
		}));
		updateActorBtn = new Button(group, SWT.NONE);
		updateActorBtn.setText(AppMessages.DBOptDialog_act_info_update);
		updateActorBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false,false).hint(200, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).applyTo(updateActorBtn);
		updateActorBtn.addSelectionListener(widgetSelectedAdapter( e -> {
			if(AMDialog.isConfirmed(AppMessages.DBOptDialog_do_you_actinfo_update)) {
				// This runs in the listener itself rather than in a helper method like
				// updateMedia, but follows the same open/run/close pattern: the dialog is closed
				// in finally whether the task finishes, fails or is canceled.
				ProgressMonitorDialog lDialog = new ProgressMonitorDialog(parent.getShell());
				lDialog.open();
				try {
					// Arguments true,true fork the work off the UI thread and enable the cancel
					// button; ActorUpdater gets the monitor so it can report and observe
					// cancellation itself.
					lDialog.run(true,true,new IRunnableWithProgress() {
						public void run (IProgressMonitor monitor)
								throws InvocationTargetException, OperationCanceledException {
							ActorUpdater updater = new ActorUpdater(MediaType.Adult, monitor);
							updater.update();
						}
					});
				} catch (InvocationTargetException | InterruptedException ie) {
					ie.printStackTrace();
					if (ie instanceof InvocationTargetException) {
						AMDialog.showException(ie.getCause());
					}
				} finally {
					lDialog.close();
				}
			}
		}));
		PGroup group2 = new PGroup(container, SWT.SMOOTH);
		group2.setText(AppMessages.DBOptDialog_db_opt_title);
		GridLayoutFactory.fillDefaults().margins(5,5).numColumns(2).applyTo(group2);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(group2);
		lbl = new Label(group2, SWT.NONE);
		sb = new StringBuffer();
		sb.append(AppMessages.DBOptDialog_db_opt_desc1);
		sb.append(AppMessages.DBOptDialog_db_opt_desc2);
		sb.append(AppMessages.DBOptDialog_db_opt_desc3);
		sb.append(AppMessages.DBOptDialog_db_opt_desc4);		
		lbl.setText(sb.toString());
		GridDataFactory.fillDefaults().span(2,1).grab(true,true).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		
		optBtn = new Button(group2, SWT.NONE);
		optBtn.setText(AppMessages.DBOptDialog_db_opt_execute);
		optBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false,false).hint(200, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).applyTo(optBtn);
		optBtn.addSelectionListener(widgetSelectedAdapter( e -> {
			if(AMDialog.isConfirmed(AppMessages.DBOptDialog_db_opt_do_you_execute)) {
				garbageClean(parent.getShell());
			}
		}));
		Button optBtn2 = new Button(group2, SWT.NONE);
		optBtn2.setText(AppMessages.DBOptDialog_db_opt_execute_devlop_notice);
		optBtn2.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false,false).hint(200, SWT.DEFAULT).align(SWT.CENTER, SWT.CENTER).applyTo(optBtn2);
		optBtn2.addSelectionListener(widgetSelectedAdapter( e -> {
			if(AMDialog.isConfirmed(AppMessages.DBOptDialog_db_opt_if_not_search_data)) {
				// Unlike the other actions, this runs directly on the UI thread with no progress
				// dialog, so the window blocks until the call returns.
				AMDB.getDBManagement().jsonColumnVerifyAndUpdate();
				AMDialog.inform(AppMessages.DBOptDialog_m_complete);
			}
		}));
		return container;
	}
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	/**
	 * Only a Cancel-id button labeled as close is created. With no OK button, the dialog ends
	 * through cancel and okPressed is not reached from the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, AppMessages.DBOptDialog_close, false);
	}

	/**
	 * Copies media DB metadata onto every Adult movie file record and saves each one. Exact
	 * part-number matches win, and an entry for another disc of the same part is the fallback.
	 */
	private void updateMedia(Shell shell) {
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		lDialog.open();
		try {
			lDialog.run(true,true,new IRunnableWithProgress() {				
				public void run (IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					// The parent's 100 ticks all go to child1, which setWorkRemaining rescales to
					// one tick per file; with 400 files each worked(1) advances a quarter of a
					// parent tick.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					subMonitor.setTaskName(AppMessages.DBOptDialog_m_refresh_media_info);
					SubMonitor child1 = subMonitor.split(100);
					List<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileAll(MediaType.Adult);
					final int totalFileCnt = fileList.size();
					child1.setWorkRemaining(totalFileCnt);
					int i = 1;
					for(MovieFileEntity entity : fileList) {
						if(monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						
						String partNo = entity.getPartNo();
						// Files without a part number cannot be matched, so they are counted as
						// done and skipped.
						if(Utils.isEmpty(partNo)) {
							child1.worked(1);
							continue;
						}
						
						//미디어디비에서 가져온다.
						MovieEntity dbEntity = AMDB.getMediaDB().getMovie(partNo);
						if(dbEntity == null) {
							//부 디스크 형태 검색
							List<MovieEntity> dbList = AMDB.getMediaDB().getMovieListByPartNoLike(partNo+"~%");
							if(dbList.isEmpty()) {
								child1.worked(1);
								continue;
							}else {
								dbEntity = dbList.get(0);
							}
						}
						
						// i only advances for matched files, so the shown position can trail the
						// real loop position when files are skipped.
						child1.setTaskName((i++)+"/"+totalFileCnt+AppMessages.DBOptDialog_m_refresh_media_info+entity.getFileFullName());
						// Category, maker, label and release date from the media DB overwrite
						// local values when present. Title, description, media group and region
						// below are filled only when the local value is empty.
						if(Utils.isNotEmpty(dbEntity.getCategoryList())) {
							entity.setCategory(dbEntity.getCategory());
						}
						if(Utils.isNotEmpty(dbEntity.getMaker())) {
							entity.setMaker(dbEntity.getMaker());
						}
						if(Utils.isNotEmpty(dbEntity.getLabel())) {
							entity.setLabel(dbEntity.getLabel());
						}
						if(Utils.isNotEmpty(dbEntity.getReleasedDate())) {
							entity.setReleasedDate(dbEntity.getReleasedDate());
						}
						if(Utils.isEmpty(entity.getTitle())) {
							entity.setTitle(dbEntity.getTitle());
						}
						if(Utils.isEmpty(entity.getDesc())) {
							entity.setDesc(dbEntity.getDesc());
						}
						if(Utils.isEmpty(entity.getMediaGroup())) {
							entity.setMediaGroup(dbEntity.getMediaGroup());
						}
						if(Utils.isEmpty(entity.getRegion())) {
							entity.setRegion(dbEntity.getRegion());
						}
						// Actor names are copied only when the file has none; each name must exist
						// in the app's own actor DB, and one found only in the media DB is copied
						// over.
						if(Utils.isEmpty(entity.getEntNameList())) {
							List<String> entList =  dbEntity.getEntNameList();
							for(String entName:entList) {
								//일단 액터디비를 검색
								ActorEntity actor = AMDB.getActorDB().getActorByName(entName, DBType.AMDB);
								if(actor == null) {
									actor = AMDB.getActorDB().getActorByName(entName, DBType.MediaDB);
									if(actor != null) {
										
										if(Utils.isNotEmpty(actor.getEntImageUrl())) {
											// A failed thumbnail download is printed and ignored,
											// so the actor is still inserted, just without an
											// image.
											try {
												byte[] actImg = ImageUtil.getActorThumbImage(actor.getEntImageUrl());
												if(actImg != null) {
													actor.setEntImage(actImg);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										AMDB.getActorDB().insertActor(actor, DBType.AMDB);
										logger.debug(AppMessages.DBOptDialog_m_add_actor+entName);
									}
								}
								
								
								String entNameListJson = AMJsonHelper.toJson(entList);
								entity.setEntName(entNameListJson);
								
							}
						}
						
						// Video length is always taken from the media DB, even when it replaces an
						// existing local value.
						entity.setVideoLength(dbEntity.getVideoLength());
						
						// A cover is downloaded only when the file has none; an existing cover
						// keeps its bytes and only its URL is refreshed.
						if(entity.getCover() == null) {
							if(Utils.isNotEmpty(dbEntity.getCoverUrl())) {
								try {
									byte[] coverImg = ImageUtil.getThumbImage(dbEntity.getCoverUrl());
									if(coverImg!=null) {
										entity.setCover(coverImg);
										entity.setCoverUrl(dbEntity.getCoverUrl());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else {
							
							if(Utils.isNotEmpty(dbEntity.getCoverUrl())) {
								entity.setCoverUrl(dbEntity.getCoverUrl());
							}
						}
						// A failed save is printed and the loop moves on, so one bad record does
						// not abort the run.
						try {
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						child1.worked(1);
						
					}

					child1.done();
					GUIHelper.syncExec(() -> {
						AMDialog.inform(AppMessages.DBOptDialog_m_complete);
					});					
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			if (e instanceof InvocationTargetException) {
				AMDialog.showException(e.getCause());
			}
		} finally {
			lDialog.close();
		}
	}
	
	/**
	 * Three weighted phases share the parent's 100 ticks: 10 for indexing managed folders, 80 for
	 * checking each file record, and 10 for vacuuming the app DB.
	 */
	private void garbageClean(Shell shell) {
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		lDialog.open();
		try {
			lDialog.run(true,true,new IRunnableWithProgress() {				
				public void run (IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					subMonitor.setTaskName(AppMessages.DBOptDialog_m_refresh_actinfo);
					
					SubMonitor child1 = subMonitor.split(10);
					List<MyFileFolder> folderList = AMDB.getFolderDB().getMyFolderList();
					child1.setWorkRemaining(folderList.size());
					Log.sendInfo(AppMessages.DBOptDialog_m_folder_check + folderList.size());

					// Folders are indexed by path so each file's folder is looked up once;
					// Hashtable rejects null keys, so every folder must have a non-null path here.
					final Hashtable<String, MyFileFolder> folderHash = new Hashtable<>();
					folderList.forEach(folder -> {
						child1.setTaskName(AppMessages.DBOptDialog_m_extract_folder_info + folder.getFolderName());
						folderHash.put(folder.getPath(), folder);
						child1.worked(1);
					});
					
					List<MovieFileEntity> dbFileList = AMDB.getMovieFileDB().getMovieFileListForOptimize();
					Log.sendInfo(AppMessages.DBOptDialog_m_file_check+dbFileList.size());
					SubMonitor child2 = subMonitor.split(80);
					child2.setWorkRemaining(dbFileList.size());
					int i = 0;
					for(MovieFileEntity tEntity : dbFileList) {
						i++;
						if(monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						child2.setTaskName(i+"/"+dbFileList.size()+AppMessages.DBOptDialog_m_check_fileinfo_thumb+tEntity.getFileFullName());
						// For a file still on disk, a missing volume serial is read from the file
						// path and saved before its images are checked.
						if(tEntity.isExist()) {
							String volSN = tEntity.getVolumeSN(); 
							if(Utils.isEmpty(volSN)) {
								volSN = FileUtil.getVolumeSN(tEntity.getFilePath());
								tEntity.setVolumeSN(volSN);
								try {
									AMDB.getMovieFileDB().updateMovieInfoByMovieFile(tEntity);
									logger.debug(AppMessages.DBOptDialog_m_file_volume_update+volSN+":"+tEntity.getFilePath());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							imageSizeEntNameOptimize(tEntity);
						}else {
							// For a missing file: no managed folder for its folder path means the
							// record is deleted. A folder that is not offline but has an empty
							// path also causes deletion. Files on offline drives are kept.
							MyFileFolder checkFolder = folderHash.get(tEntity.getFolderPath());
							if(checkFolder == null) {
								AMDB.getMovieFileDB().deleteMovieFile(tEntity.getFilePath());
								Log.sendInfo("존재하지 않거나 관리가 해제된 데이타 삭제 : "+tEntity.getFilePath()); //$NON-NLS-1$
							}else if(checkFolder.getDriveStatus() != DriveStatus.Offline
									&& Utils.isEmpty(checkFolder.getPath())) {
								AMDB.getMovieFileDB().deleteMovieFile(tEntity.getFilePath());
								Log.sendInfo("루트 폴더 오류 데이타 삭제 : "+tEntity.getFilePath()); //$NON-NLS-1$
							}
						}
						child2.worked(1);
					}
					child2.done();
					// The timer wraps only the vacuum phase, and the elapsed milliseconds are
					// logged.
					BenchmarkTimer bm = new BenchmarkTimer();
					bm.start();
					SubMonitor child3 = subMonitor.split(10);
					child3.setWorkRemaining(1);
					child3.setTaskName(AppMessages.DBOptDialog_m_optimizing);
					AMDB.getConnection(DBType.AMDB).vacuum();
					child3.worked(1);
					child3.done();
					bm.stop();
					Log.sendInfo(AppMessages.DBOptDialog_m_optimizing + bm.getMilliseconds() + "ms"); //$NON-NLS-1$
					GUIHelper.syncExec(() ->{AMDialog.inform(AppMessages.DBOptDialog_m_db_opt_complete);});
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			if (e instanceof InvocationTargetException) {
				AMDialog.showException(e.getCause());
			}
		}finally {
			lDialog.close();
		}
	}
	
	/**
	 * Re-encodes oversized cover and thumb images of one file record. It reloads the record by
	 * file path and works on that copy's bytes, so only the returned entity is updated.
	 */
	private void imageSizeEntNameOptimize(MovieFileEntity tEntity) {
		int coverSize = tEntity.getCoverSize();
		int thumbSize = tEntity.getThumbSize();
		if(coverSize > LIMIT_IMAGE_SIZE || thumbSize > LIMIT_IMAGE_SIZE) {
			// 디비서 추출
			MovieFileEntity dbEntity = AMDB.getMovieFileDB().getMovieFile(tEntity.getFilePath());
			if(dbEntity == null) {
				logger.debug(AppMessages.DBOptDialog_e_can_not_get_fileinfo+tEntity.getFilePath());
				return;
			}
			// msg doubles as the change flag. With cover 120000 and thumb 50000 against 80000,
			// only the cover is re-encoded, msg gets a cover entry, and the record is saved; if
			// nothing was re-encoded, msg stays empty and nothing is written.
			String msg = "";
			if(coverSize > LIMIT_IMAGE_SIZE) {
				if(dbEntity.getCover()!=null) {
					byte[] newCover = ImageUtil.toImageByte(dbEntity.getCover(), ImageThumbType.MovieFile);
					if(newCover != null) {
						dbEntity.setCover(newCover);
						msg = AppMessages.DBOptDialog_m_cover_size_correct + coverSize + "->" + newCover.length + "] ";
					}
				}
			}
			if(thumbSize > LIMIT_IMAGE_SIZE) {
				if(dbEntity.getThumb() != null) {
					byte[] newThumb = ImageUtil.toImageByte(dbEntity.getThumb(), ImageThumbType.MovieFile);
					if(newThumb != null) {
						dbEntity.setThumb(newThumb);
						msg += AppMessages.DBOptDialog_m_thumb_size_correct + thumbSize + "->" + newThumb.length + "] ";
					}
				}
			}
			if(Utils.isNotEmpty(msg)) {
				
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(dbEntity);
					Log.sendInfo(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
