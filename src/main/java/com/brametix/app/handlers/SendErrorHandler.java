/*
 * execute only shows a notice pointing the user to a web board. The private test method finds or
 * clones a window snippet, sizes it, attaches it to the application and maximizes its shell. The
 * private sendError method asks for confirmation, then in a background job reads the last file
 * listed in the log directory and reports completion on the UI thread.
 */
package com.brametix.app.handlers;

import com.brametix.model.app.AppDirDescriptor;
import com.brametix.ui.AMDialog;

import java.io.File;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 오류 신고 시 게시판 이용을 안내한다.  
 */
public class SendErrorHandler {

	@Inject
	UISynchronize sync;
	
	@Execute
	public void execute(Shell shell, final EModelService modelService, MApplication app) {
		AMDialog.inform("http://board.example 의 게시판을 이용해 주세요.");
	}
	
	private void test(EModelService modelService, MApplication app) {
		
		MTrimmedWindow newWin = (MTrimmedWindow)modelService.find("com.brametix.trimmedwindow.videowindow", app); 
		
		// When the window is not yet in the model, it is cloned from the snippet with the same id.
		if (newWin == null) {
			System.out.println("create trim win");
			newWin = (MTrimmedWindow)modelService.cloneSnippet(app, "com.brametix.trimmedwindow.videowindow", null);
		}
		
		System.out.println("newWin:" + newWin);
		
		Rectangle rect = Display.getDefault().getPrimaryMonitor().getBounds();
		// Each side is capped at 600 pixels of the primary monitor: a 1366x768 monitor gives
		// 600x600, and a 1024x480 one gives 600x480.
		int w = Math.min(600, rect.width);
		int h = Math.min(600, rect.height);
		
		// TODO 보는 모니터에 따른, x,y 좌표 계산 부분 필요 
		newWin.setWidth(w);
		newWin.setHeight(h);
		
		app.getChildren().add(newWin);
		
		
		// The widget stays null until the window has been rendered.
		Shell theShell = (Shell) newWin.getWidget();
		if (theShell != null) {
			theShell.pack(true);
			theShell.setMaximized(true);
			newWin.setOnTop(true);
			
		} else {
			System.out.println("win shell is null");
		}
	}

	/**
	 * 로그 디렉토리의 마지막 파일을 읽은 뒤, 전송 완료를 알린다. 
	 */
	private void sendError(Shell shell) {
		if (!AMDialog.isConfirmed("가장 최근에  발생한 오류 내용을 전송하시겠습니까?\n"
				+ "어떠한 추가정보 없이, log파일에 있는 오류 내용중 일부만 발송됩니다.")) {
			return;
		}
		
		Job job = Job.create("Send Error", monitor -> {
			String logDirPath = AppDirDescriptor.getInstance().getLogDirPath();
			File logDir = new File(logDirPath);
			if (!logDir.exists()) {
				return;
			}
			
			File logFile = null;
			
			// to retrieve the last file 
			for (File file : logDir.listFiles()) {
				logFile = file;
			}
			
			if (logFile == null) {
				return;
			}
			
			try {
				FileUtils.readLines(logFile, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// The job runs off the UI thread, so the dialog is opened through syncExec.
			sync.syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(shell, "확인",  "오류 내용을 전송했습니다.");
				}
			});
			
		});
		
		job.schedule(); 
	}

}
