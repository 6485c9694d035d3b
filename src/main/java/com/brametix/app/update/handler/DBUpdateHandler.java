/*
 * Downloads a newer database archive and stages it in an "update" folder under the dbs directory.
 * execute checks the license and confirms that web-entity information is available. It compares
 * versions and asks the user to confirm. A background Job then downloads the archive, unpacks it
 * through extractZipAndComplete and records the new DB_Version. The staged media.db only replaces
 * the live file when the static dbUpdateCheckAndComplete runs, which is why the completion dialog
 * offers a restart.
 */
package com.brametix.app.update.handler;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.core.job.download.DownloadHelperWithProgress;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.app.WebEntity;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;
import com.brametix.util.CompressUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB를 최신 버전으로 업데이트.
 */
public class DBUpdateHandler {
	private static final Logger logger = LoggerFactory.getLogger(DBUpdateHandler.class);

	/**
	 * The same folder name is used by execute, extractZipAndComplete and dbUpdateCheckAndComplete,
	 * so they all agree on the staging location.
	 */
	private final static String UPDATE_TEMP_FOLDER_NAME = "update";

	/**
	 * Used from the download job to show dialogs on the UI thread.
	 */
	@Inject
	UISynchronize sync;

	@Execute
	public void execute(final Shell shell) {
		boolean canUpdate = AuthService.getInstance().canUpdate();
		if (!canUpdate) {
			MessageDialog.openWarning(shell, "Warning", "업데이트 기한 만료 - 업데이트가 지원되지 않는 라이센스입니다.");
			return;
		}

		final String dbsDirPath = AppDirDescriptor.getInstance().getDbsDirPath();
		final File dbsTempDirPath = new File(dbsDirPath, UPDATE_TEMP_FOLDER_NAME);
		if (!dbsTempDirPath.exists()) {
			dbsTempDirPath.mkdir();
		}

		WebEntityDescriptor webEntityDescriptor = AppDescriptor.getInstance().getWebEntityDescriptor();
		// A missing descriptor or entity informs the user and requests a refresh, so a later
		// attempt may succeed.
		if (webEntityDescriptor == null) {
			AMDialog.inform("최신 DB 버전을 체크할 수 없습니다. 잠시 후에 다시 시도해주세요.");
			AppDescriptor.getInstance().webEntityRefresh();
			return;
		}

		final WebEntity webEntity = webEntityDescriptor.getWebEntity();
		if (webEntity == null) {
			AMDialog.inform("최신 DB 버전을 체크할 수 없습니다. 잠시 후에 다시 시도해주세요.");
			AppDescriptor.getInstance().webEntityRefresh();
			return;
		}

		if (AppDescriptor.getInstance().isDBLatest()) {
			AMDialog.inform("최신 DB를 사용중입니다.");
		} else {
			String currentVersion = AMPropService.getInstance().getString(PropType.DB_Version);
			// A version that was never stored is shown as 0.0.0 in the confirmation text.
			if (Utils.isEmpty(currentVersion)) {
				currentVersion = "0.0.0";
			}

			WebEntityDescriptor webEntityDesc = AppDescriptor.getInstance().getWebEntityDescriptor();

			String latestDBVersion = "";

			if (webEntityDesc != null) {
				// latestDBVersion stays empty in the message when the descriptor has become null
				// since the earlier check.
				latestDBVersion = webEntityDesc.getLatestDBVersion();
			}

			String msg = "업데이트 하시겠습니까? (업데이트 중에  다른 작업을 하지 마시기 바랍니다.)";

			msg += "\n\n현재 DB 버전: " + currentVersion;
			msg += "\n최신 DB 버전: " + latestDBVersion;

			if (!AMDialog.isConfirmed(msg)) {
				return;
			}

			final String dbsDir = AppDirDescriptor.getInstance().getDbsDirPath();

			final File downDbFile = new File(dbsDir, webEntity.getDbsFileName());
			// The server-supplied file name must resolve strictly inside the dbs directory. With
			// dbs at /a/dbs, the name "../x.zip" becomes /a/x.zip and is rejected, as is a name
			// that resolves to the directory itself.
			if (!isInsideDir(new File(dbsDir), downDbFile)) {
				MessageDialog.openError(shell, "실패", "DB 업데이트가 실패 했습니다.(업데이트 파일에 문제가 있거나, 사용중일수 있습니다.)");
				return;
			}
			// A leftover file from an earlier attempt is removed before downloading.
			if (downDbFile.exists() && downDbFile.isFile()) {
				downDbFile.delete();
			}
			final String urlStr = webEntity.getDbsFileUrl();
			System.out.println("db urlStr:" + urlStr);
			Job job = Job.create("down db", monitor -> {
				try {
					DownloadHelperWithProgress download = new DownloadHelperWithProgress("DB Download..");
					download.download(new URL(urlStr), downDbFile, monitor);
					extractZipAndComplete(downDbFile);
					// The version is recorded only after download and extraction both succeed; any
					// exception skips it, deletes the partial download and shows an error on the
					// UI thread.
					AMPropService.getInstance().setProp(PropType.DB_Version, webEntity.getVersionDbs());
					sync.syncExec(new Runnable() {
						@Override
						public void run() {
							boolean restart = MessageDialog.openQuestion(shell, "업데이트 완료", "업데이트가 완료되었습니다. " + "재시작 하셔야 업데이트된 DB가 적용 됩니다.");
							if (restart) {
								BRAMETIXApplication.getInstance().restart();
							}
						}
					});
				} catch (Exception e) {
					if (downDbFile.exists()) {
						downDbFile.delete();
					}
					sync.syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "실패", "DB 업데이트가 실패 했습니다.(업데이트 파일에 문제가 있거나, 사용중일수 있습니다.)");
						}
					});
					e.printStackTrace();
				}
			});
			job.schedule();
		}
	}

	private static boolean isInsideDir(File dir, File file) {
		Path base = dir.getAbsoluteFile().toPath().normalize();
		Path target = file.getAbsoluteFile().toPath().normalize();
		// Path.startsWith compares whole name elements, so /a/dbs2 is not treated as inside
		// /a/dbs.
		return target.startsWith(base) && !target.equals(base);
	}

	public void extractZipAndComplete(File zipFile) throws Exception {
		final String dbsDirPath = AppDirDescriptor.getInstance().getDbsDirPath();
		File dbsTempDirPath = new File(dbsDirPath, UPDATE_TEMP_FOLDER_NAME);
		try {
			CompressUtil.decompress(zipFile.getCanonicalPath(), dbsTempDirPath.getAbsolutePath());
		} catch (Exception e) {
			// A partly extracted media.db is removed, so dbUpdateCheckAndComplete cannot later
			// swap in a broken file; the exception is then rethrown to the job.
			File nowDb = new File(dbsTempDirPath, "media.db");
			if (nowDb.exists()) {
				nowDb.delete();
			}
			throw e;
		}

		// The archive is deleted only after a successful extraction.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		logger.debug("Down and extract completed..");
	}

	// 업데이트 폴더에 받아둔 DB가 있으면 기존 DB와 교체
	public static void dbUpdateCheckAndComplete() throws Exception {

		final String dbsDirPath = AppDirDescriptor.getInstance().getDbsDirPath();
		File dbsTempDirPath = new File(dbsDirPath, UPDATE_TEMP_FOLDER_NAME);
		try {
			File newDB = new File(dbsTempDirPath, "media.db");
			// Nothing happens when no staged file exists. The live file is deleted first, because
			// FileUtils.moveFile refuses an existing destination.
			if (newDB.exists()) {
				File orgDB = new File(dbsDirPath, "media.db");
				if (orgDB.exists()) {
					orgDB.delete();
				}
				FileUtils.moveFile(newDB, orgDB);
				logger.debug("DBUpdate completed..");
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
