/*
 * Builds a status bar that shows progress for background jobs together with used memory. A
 * ProgressProvider installed for every Job gives each job an AMProgressMonitor and adds it to
 * monitorList on the UI thread. Each monitor's callbacks change the shared counters and widgets
 * through syncExec. A done listener on each job removes its monitor and takes its work out of the
 * totals. The stop button cancels every listed monitor, a self-rescheduling timer refreshes memory
 * use, and disposing the bar removes the provider.
 */
package com.brametix.app.toolbar;

import com.brametix.resource.AMImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProgressMonitorControl {

	private final UISynchronize sync;

	/**
	 * Divides by 1024 × 1024. For example, 3,145,728 bytes gives 3.0.
	 */
	public static double bytesToMegabytes(long bytes) {
		final long MEGABYTE = 1024L * 1024L;
		return bytes / (double) MEGABYTE;
	}

	private Label lblStatusText;

	private Label lblWorkText;
	private Label lblJobText;
	private ProgressBar progressBar;
	private Label lblMemText;

	public Label getStatusBar() {
		return lblStatusText;
	}

	/**
	 * Holds one monitor per job started through the provider below. The job-done listener removes
	 * each entry. The list and the counters below are changed only on the UI thread.
	 */
	private List<AMProgressMonitor> monitorList = new ArrayList<>();
	/**
	 * runningTasks counts monitors created minus jobs finished. totalWorkNo adds up the totals
	 * passed to beginTask, and workedNo adds up every worked call. The progress bar shows workedNo
	 * out of totalWorkNo.
	 */
	private long runningTasks = 0;
	private int totalWorkNo = 0;
	private int workedNo = 0;

	@Inject
	public ProgressMonitorControl(UISynchronize sync) {
		this.sync = Objects.requireNonNull(sync);
	}

	@PostConstruct
	public void createControls(Composite parent) {

		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(2, 2).numColumns(1).applyTo(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		// There are nine columns, one for each control created below in order: spacer, status,
		// work count, job count, stop bar, progress bar, memory label, memory value and GC bar.
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(9).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		Label spaceLbl = new Label(composite, SWT.RIGHT);
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(false, false).applyTo(spaceLbl);

		lblStatusText = new Label(composite, SWT.RIGHT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(lblStatusText);

		lblWorkText = new Label(composite, SWT.BORDER | SWT.RIGHT);
		GridData gd_lblWork = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblWork.widthHint = 80;
		lblWorkText.setLayoutData(gd_lblWork);
		lblWorkText.setText(""); //$NON-NLS-1$

		lblJobText = new Label(composite, SWT.BORDER | SWT.RIGHT);
		GridData gd_lblJob = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblJob.widthHint = 30;
		lblJobText.setLayoutData(gd_lblJob);
		lblJobText.setText(""); //$NON-NLS-1$

		ToolBar bar = new ToolBar(composite, SWT.HORIZONTAL);
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(AMImages.Stop.getImage());
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Sets the cancel flag on every monitor in the list. A job stops only if it checks
				// isCanceled.
				for (AMProgressMonitor monitor : monitorList) {
					monitor.setCanceled(true);
				}
			}
		};
		item.addListener(SWT.Selection, listener);
		bar.pack();

		progressBar = new ProgressBar(composite, SWT.SMOOTH);
		GridData gd_progressBar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_progressBar.widthHint = 350;
		progressBar.setLayoutData(gd_progressBar);

		// This replaces the job manager's provider for the whole process, so every job created
		// from here on reports through an AMProgressMonitor.
		Job.getJobManager().setProgressProvider(new ProgressProvider() {
			public IProgressMonitor createMonitor(Job job) {
				AMProgressMonitor monitor = new AMProgressMonitor();
				monitor.addJob(job);

				// The job manager calls this holding its lock, which the UI thread takes to schedule a
				// job, so the label is updated later rather than waited for.
				sync.asyncExec(new Runnable() {

					@Override
					public void run() {
						runningTasks++;
						monitorList.add(monitor);
						if (!lblJobText.isDisposed())
							lblJobText.setText(monitorList.size() > 0 ? monitorList.size() + "" : ""); //$NON-NLS-1$

					}
				});

				return monitor;
			}
		});
		// Jobs run after the bar is gone get the job manager's own monitors again.
		composite.addDisposeListener(e -> Job.getJobManager().setProgressProvider(null));

		Label lblMem = new Label(composite, SWT.RIGHT);
		GridData gd_lblMem = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMem.widthHint = 30;
		lblMem.setLayoutData(gd_lblMem);
		lblMem.setText("사용 Mem"); //$NON-NLS-1$

		lblMemText = new Label(composite, SWT.BORDER | SWT.RIGHT);
		GridData gd_lblMemText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMemText.widthHint = 70;
		lblMemText.setLayoutData(gd_lblMemText);
		lblMemText.setText(""); //$NON-NLS-1$

		// refresh the used memory display every two seconds
		int time = 1000 * 2;
		Runnable timer = new Runnable() {
			public void run() {
				if (lblMemText.isDisposed())
					return;

				Runtime runtime = Runtime.getRuntime();
				long used = runtime.totalMemory() - runtime.freeMemory();

				String usedMem = String.format("%.1f", bytesToMegabytes(used)) + " MB"; //$NON-NLS-1$
				lblMemText.setText(usedMem);

				// The timer schedules itself again each time it runs. The disposed check returns
				// before rescheduling, which ends the chain.
				Display.getDefault().timerExec(time, this);
			}
		};
		Display.getDefault().timerExec(time, timer);

		ToolBar gcBar = new ToolBar(composite, SWT.HORIZONTAL);
		ToolItem gcItem = new ToolItem(gcBar, SWT.PUSH);
		gcItem.setImage(AMImages.Clean.getImage());
		Listener gcListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				System.gc();
			}
		};
		gcItem.addListener(SWT.Selection, gcListener);
		gcBar.pack();
	}

	/**
	 * Extends NullProgressMonitor, so the cancel flag and the other callbacks come from it. Its
	 * overrides use syncExec, which blocks the job's thread until the UI has been updated.
	 */
	private final class AMProgressMonitor extends NullProgressMonitor {

		/**
		 * This task's own total is kept so that the job's done listener can take it back out of
		 * the shared counters.
		 */
		int unitTotalWork = 0;

		@Override
		public void beginTask(String name, int totalWork) {

			sync.syncExec(() -> {

				// An unknown amount of work (a negative value) counts as zero.
				unitTotalWork = Math.max(totalWork, 0);
				totalWorkNo += unitTotalWork;

				if (progressBar.isDisposed())
					return;

				// With no job counted as running, the bar starts again from zero. Otherwise only
				// the maximum grows: for example, a task of 50 starting while one of 100 runs
				// gives a maximum of 150.
				if (runningTasks <= 0) {
					progressBar.setSelection(0);
					progressBar.setMaximum(totalWorkNo);
				} else {
					progressBar.setMaximum(totalWorkNo);
				}

				progressBar.setToolTipText("Currently running: " + runningTasks + "\nLast task: " + name); //$NON-NLS-1$

				lblStatusText.setText(name + "  "); //$NON-NLS-1$

				lblWorkText.setText(getWorkMsg());
			});
		}

		@Override
		public void setTaskName(String name) {
			super.setTaskName(name);

			sync.syncExec(() -> {
				if (!lblStatusText.isDisposed()) {
					lblStatusText.setText(name + "  "); //$NON-NLS-1$
				}
			});
		}

		@Override
		public void subTask(String name) {
			super.subTask(name);
		}

		@Override
		public boolean isCanceled() {
			return super.isCanceled();
		}

		@Override
		public void worked(int work) {

			sync.syncExec(() -> {
				workedNo += work;
				if (!progressBar.isDisposed()) {
					progressBar.setSelection(workedNo);
				}
				
				if (!lblStatusText.isDisposed()) {
					lblWorkText.setText(getWorkMsg());
				}
				
			});

		}

		@Override
		public void done() {

			sync.syncExec(() -> {
				if (!lblStatusText.isDisposed()) {
					lblStatusText.setText(""); //$NON-NLS-1$
				}
			});
		}
		
		/**
		 * Gives text such as "30/150", or an empty string when the total is 0.
		 */
		public String getWorkMsg() {
			return (totalWorkNo > 0) ? workedNo + "/" + totalWorkNo : ""; //$NON-NLS-1$
		}

		/**
		 * Attaches a done listener to the job that updates the counters and then removes itself.
		 * Returns this monitor so the provider can hand it back.
		 */
		public IProgressMonitor addJob(Job job) {

			if (job != null) {
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						sync.syncExec(() -> {
							monitorList.remove(AMProgressMonitor.this);
							runningTasks--;

							if (runningTasks > 0) {

								// This takes the finished job's total out of both counters.
								// Example: with a total of 150, 120 worked and a job of 100
								// finishing, the figures become 50 and 20.
								totalWorkNo -= unitTotalWork;
								workedNo -= unitTotalWork;

								if (!progressBar.isDisposed()) {
									progressBar.setToolTipText("Currently running: " + runningTasks); //$NON-NLS-1$
									progressBar.setMaximum(totalWorkNo);
									progressBar.setSelection(workedNo);
									lblJobText.setText(monitorList.size() > 0 ? monitorList.size() + "" : ""); //$NON-NLS-1$
									lblWorkText.setText(getWorkMsg());
								}
							} else {
								// Once no job is left running, both counters are reset to zero so
								// that the next job starts a fresh bar.
								workedNo = 0;
								totalWorkNo = 0;

								if (!progressBar.isDisposed()) {
									progressBar.setSelection(0);
									progressBar.setToolTipText("No background progress running."); //$NON-NLS-1$

									lblJobText.setText(monitorList.size() > 0 ? monitorList.size() + "" : ""); //$NON-NLS-1$

									lblWorkText.setText(getWorkMsg());
								}
							}
						});

						event.getJob().removeJobChangeListener(this);
					}
				});
			}

			return this;
		}
	}
}
