/*
 * Runs a p2 update of the installed application against the one repository URL that AppDescriptor
 * supplies. execute checks the license and then schedules a background Job that calls
 * checkForUpdates. That method sets the repository through configureUpdate and resolves the
 * operation. It reports nothing-to-update, an error or a missing provisioning job. Otherwise it
 * attaches the completion listener from configureProvisioningJob and asks through
 * UpdateCheckDialog whether to install. Every dialog raised from the background job goes through
 * UISynchronize.syncExec, because SWT widgets may only be touched on the UI thread.
 */
package com.brametix.app.update.handler;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.app.e4.perspective.PerspectiveHelper;
import com.brametix.app.update.UpdateCheckDialog;
import com.brametix.logger.Log;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.PlayerType;
import com.brametix.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P2 Update를 통해 Application을 Update.
 */
public class AppUpdateHandler {
	private static final Logger logger = LoggerFactory.getLogger(AppUpdateHandler.class);

	@Execute
	public void execute(IProvisioningAgent agent, Shell shell, UISynchronize sync, IWorkbench workbench) {
		// The license check runs on the calling thread before anything is scheduled, so a refused
		// license never reaches the network.
		boolean canUpdate = AuthService.getInstance().canUpdate();
		if (!canUpdate) {
			MessageDialog.openWarning(shell, "Warning", "업데이트 기한 만료 - 업데이트가 지원되지 않는 라이센스입니다.");
			return;
		}

		// Resolving contacts the repository and can block, so it runs off the UI thread; the job's
		// result is whatever status checkForUpdates returns.
		Job updateJob = new Job("Update Job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return checkForUpdates(agent, shell, sync, workbench, monitor);
			}
		};
		updateJob.schedule();
	}

	/**
	 * 업데이트 할 것이 있는지 확인.. 업데이트 할 것이 있으면 업데이트 Dialog를 보여줌.
	 */
	private IStatus checkForUpdates(final IProvisioningAgent agent, final Shell shell, final UISynchronize sync, IWorkbench workbench,
			IProgressMonitor monitor) {
		ProvisioningSession session = new ProvisioningSession(agent);
		// set the operation to update all installed ius to the latest versions
		// Note that the actual Update may not contain any updates in which
		// case this job will essentially result in a no-op.
		final UpdateOperation operation = new UpdateOperation(session);
		// A null result means no usable repository URI, so the job ends with a cancel status
		// instead of an error.
		if (configureUpdate(operation) == null) {
			return Status.CANCEL_STATUS;
		}
		// check if updates are available
		IStatus status = operation.resolveModal(monitor);
		// The nothing-to-update code is tested first, so that case shows an informational message
		// and cancels rather than falling into the error branch.
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			notRequiredUpdateMsg(shell, sync);
			return Status.CANCEL_STATUS;
		} else if (status.getSeverity() == IStatus.ERROR) {
			Log.sendError(status.getMessage());
			return status;
		} else {
			final ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor);

			// updates cannot run from within Eclipse IDE!!!
			if (provisioningJob == null) {
				sync.syncExec(new Runnable() {
					public void run() {
						MessageDialog.openWarning(shell, "Warning", "단독  어플리케이션에서만 동작합니다. IDE 환경에서는 사용 불가");
					}
				});
				return Status.CANCEL_STATUS;
			}

			// The listener is attached before the dialog below can schedule the job, so its done
			// callback cannot be missed.
			configureProvisioningJob(provisioningJob, shell, sync, workbench);

			sync.syncExec(new Runnable() {
				@Override
				public void run() {
					// The dialog gets its own temporary top-level Shell, which is disposed once
					// open returns.
					Shell dlgParent = new Shell();
					UpdateCheckDialog dlg = new UpdateCheckDialog(dlgParent, true);
					int returnCode = dlg.open();
					dlgParent.dispose();
					// Only OK schedules the installation and records the player-type preference;
					// any other answer installs nothing, yet the job still returns OK_STATUS.
					if (returnCode == Window.OK) {
						provisioningJob.schedule();
						AMPropService.getInstance().setProp(PropType.Player_Type, PlayerType.BRAMETIX.name());
					}
				}
			});
		}
		return Status.OK_STATUS;
	}

	private void configureProvisioningJob(final ProvisioningJob provisioningJob, final Shell shell, final UISynchronize sync,
			IWorkbench workbench) {
		// register a job change listener to track
		// installation progress and notify user upon success
		provisioningJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// A failed or cancelled installation shows nothing from this listener.
				if (event.getResult().isOK()) {
					sync.syncExec(new Runnable() {
						public void run() {
							boolean restart = MessageDialog.openQuestion(shell, "업데이트 완료",
									"업데이트가 완료되었으며, 저장되어진 화면구성은 초기화 됩니다.\n재시작 하시겠습니까?");
							// The saved layout is reset whatever the user answers about
							// restarting; errors are only printed, so the flow still reaches the
							// restart step.
							try {
								// 저장된 화면구성을 초기화
								PerspectiveHelper.deleteSavedPerspectiveXML();
								AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (restart) {
								BRAMETIXApplication.getInstance().restart();
							}
						}
					});
				}
				// The adapter's own done handling runs for successful and failed results alike.
				super.done(event);
			}
		});
	}

	private void notRequiredUpdateMsg(final Shell parent, UISynchronize sync) {
		sync.syncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(parent, "Info", "업데이트  버전이 존재하지 않습니다. 최신 버전을 사용중입니다.");
			}
		});
	}

	/**
	 * Points both the artifact and metadata repositories at the same single URI and returns the
	 * same operation, or null when no valid URI can be formed.
	 */
	private UpdateOperation configureUpdate(UpdateOperation operation) {
		URI uri = null;
		try {
			String repositoryUrl = AppDescriptor.getInstance().getUpdateRepositoryUrl();
			// An empty URL triggers a refresh of the web entity, so a later attempt may find one,
			// and this attempt returns null.
			if (Utils.isEmpty(repositoryUrl)) {
				Log.sendError("현재 Application의 상태 및 업데이트 서버를 확인 할 수 없습니다.");
				AppDescriptor.getInstance().webEntityRefresh();
				return null;
			}
			uri = new URI(repositoryUrl);
		} catch (URISyntaxException e) {
			logger.error(e.getMessage());
			return null;
		}
		operation.getProvisioningContext().setArtifactRepositories(new URI[] { uri });
		operation.getProvisioningContext().setMetadataRepositories(new URI[] { uri });
		return operation;
	}
}
