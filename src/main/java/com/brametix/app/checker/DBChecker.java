/*
 * Makes sure the main database file and the media database file exist before any connection to
 * them is used, then checks their schemas. The steps run in a fixed order. First any pending
 * database update is completed. Each missing file is then copied from the install directory's dbs
 * folder, or, for the media database only, downloaded as an archive and unzipped. Only after that
 * does check() open connections: it runs table, column and index checks on the main database and
 * rebuilds the media index when it is reported invalid.
 */
package com.brametix.app.checker;

import com.brametix.app.internal.AppMessages;
import com.brametix.app.update.handler.DBUpdateHandler;
import com.brametix.conf.ConfigManager;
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
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class DBChecker {

    /**
     * DB 화일 존재 여부 체크 및 미존재시 이전 Version에서 복사
     * 
     * @param brametixDataDirPath
     */
    public static void check(String brametixDataDirPath) {

        // Update failures are only printed, so the file and schema checks below still run.
        try {
            DBUpdateHandler.dbUpdateCheckAndComplete();
        } catch (Exception e) {
            System.err.println(AppMessages.AME4LifeCycle_e_db_update + e.getMessage());
            e.printStackTrace();
        }

        // Both targets sit in the dbs directory, and each fallback source has the same file name
        // under <install dir>/dbs.
        String dbDirPath = AppDirConfig.getInstance().getDbsDirPath();
        File brametixDBFile = new File(dbDirPath + File.separator + "amrcpdb.db");
        File mediaDBFile = new File(dbDirPath + File.separator + "media.db");

        // 이전 버전 DB파일 복사
        if (brametixDBFile.exists() == false) {
            // A copy is made only when the target is absent and the install-dir file exists, so an
            // existing target is never overwritten; if neither file exists, nothing is done for
            // the main database here.
            File oldBrametixDBFile = new File(
                    AppDirConfig.getInstance().getAppInstallDirPath() + File.separator + "dbs" + File.separator + "amrcpdb.db");
            if (oldBrametixDBFile.exists()) {
                try {
                    IRunnableWithProgress runnable = new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            FileCopyUtil.copyFiles(oldBrametixDBFile.toPath(), brametixDBFile.toPath(), monitor);
                        }
                    };
                    // Copy failures are printed and startup continues without the file.
                    ThreadUtil.runProgressDialog(runnable, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // For the media database a missing install-dir copy falls through to a download instead of
        // being skipped.
        if (mediaDBFile.exists() == false) {
            File oldMediaDBFile = new File(
                    AppDirConfig.getInstance().getAppInstallDirPath() + File.separator + "dbs" + File.separator + "media.db");
            if (oldMediaDBFile.exists()) {
                try {
                    IRunnableWithProgress runnable = new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            FileCopyUtil.copyFiles(oldMediaDBFile.toPath(), mediaDBFile.toPath(), monitor);
                        }
                    };

                    ThreadUtil.runProgressDialog(runnable, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                WebEntity entity = WebEntityDescriptor.getInstance().getWebEntity();
                String mediaDBUrl = entity.getDbsFileUrl();
                if (Utils.isNotEmpty(mediaDBUrl)) {
                    // The archive is saved in the dbs directory under the descriptor's file name;
                    // downMediaDB unzips it there and then deletes it.
                    File downFile = new File(mediaDBFile.getParentFile(), entity.getDbsFileName());
                    downMediaDB(mediaDBUrl, downFile.getAbsolutePath());
                } else {
                    // Without a URL the media file stays absent and only a message is printed.
                    System.err.println("MediaDB can not down : url is empty");
                }
            }
        }

        // DBType을 파라미터로 주어서 해당 DB 연결 객체를 가져다가 쓴다.
        try {
            // An SQLException from any of the three checks shows one error dialog and skips the
            // checks after it, but the media index check below still runs.
            AMDB.getConnection(IDBConnection.DBType.AMDB).schemaTableCheck();
            AMDB.getConnection(IDBConnection.DBType.AMDB).schemaColumnCheck();
            // A null monitor means no progress is reported here; the media index check below is
            // given the progress dialog's monitor instead.
            AMDB.getConnection(IDBConnection.DBType.AMDB).schemaIndexCheck(null);
        } catch (SQLException sqle) {
            AMDialog.error("BRAMETIX DB 오류 발생", "support.example에 문의해주세요.\n" + sqle.getMessage());
        }

        try {
            // The configured dbVersion is written only after schemaIndexCheck returns, so an
            // exception from the rebuild leaves the stored version unchanged.
            if (AMDB.getConnection(IDBConnection.DBType.MediaDB).isValidIndex() == false) {
                IRunnableWithProgress runnable = new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        AMDB.getConnection(IDBConnection.DBType.MediaDB).schemaIndexCheck(monitor);

                        // DB update가 정상적으로 완료되면 system 버전정보 업데이트
                        WebEntity entity = WebEntityDescriptor.getInstance().getWebEntity();
                        String dbVersion = entity.getVersionDbs();
                        ConfigManager.instance().appConfig().dbVersion = dbVersion;
                        ConfigManager.instance().saveBrametixConfig();
                        monitor.done();
                    }

                };
                ThreadUtil.runProgressDialog(runnable, false);
            }
        } catch (Exception sqle) {
            AMDialog.error("Media DB 오류 발생", "support.example에 문의해주세요.\n" + sqle.getMessage());
        }
    }

    /**
     * 
     * MediaDB 다운로드 및 압축 해제
     * 
     * @param downUrl
     * @param downFilePath
     */
    private static void downMediaDB(String downUrl, String downFilePath) {

        // The dialog is parented to the default display's active shell.
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
                // The downloaded archive is deleted in every outcome: in the finally block after a
                // successful unzip, and in both the catch and the finally block on failure.
                File downFile = new File(downFilePath);

                try {
                    DownloadHelperWithProgress download = new DownloadHelperWithProgress("최신 Data File을 다운로드 중입니다.");
                    download.download(new URL(downUrl), downFile, monitor);

                    // If no file was written, only a message is printed and no exception is
                    // raised, so the dialog closes without an error being shown.
                    if (downFile.exists()) {
                        CompressUtil.unzip(downFile, downFile.getParentFile());
                    } else {
                        System.err.println("donw file failed : " + downUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (downFile.exists()) {
                        downFile.delete();
                    }
                    // Wrapping the exception makes dialog.run throw it, which reaches the catch
                    // below that shows the error dialog.
                    throw new InvocationTargetException(e);
                } finally {
                    if (downFile.exists()) {
                        downFile.delete();
                    }
                }

            }

        };

        try {

            // fork=true runs the download outside the UI thread, and cancelable=false shows no
            // cancel button.
            dialog.run(true, false, runnable);

        } catch (InvocationTargetException | InterruptedException e2) {
            e2.printStackTrace();
            // getCause() here gives the original download or unzip exception carried by the
            // InvocationTargetException.
            AMDialog.error("Media DB 오류 발생", "support.example에 문의해주세요.\n" + e2.getCause());
        }
    }
}
