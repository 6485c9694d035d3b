/*
 * Shows log messages in a scrolling text widget, numbering each line and tinting error lines.
 * postConstruct registers the part in the context and as a Log listener, and dispose undoes both.
 * Each message reaches loggedMessage and is handled later on the UI thread. While the view is
 * locked, messages are held in memList instead of shown, and the next lock call writes them out
 * and unlocks.
 */
package com.brametix.app.parts.message;

import com.brametix.logger.ILogListener;
import com.brametix.logger.Log;
import com.brametix.logger.LogType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessagePart implements ILogListener {

	StyledText st;
	/**
	 * When true, loggedMessage buffers messages instead of appending them; only lock flips it.
	 */
	boolean isLock = false;

	@Inject private IEclipseContext context;
	
	List<String> memList = new ArrayList<String>();
	/** Indices in memList of the buffered error messages. */
	List<Integer> memErrorList = new ArrayList<Integer>();
	/**
	 * Created with the part and released in dispose.
	 */
	final Color ERROR_COLOR = new Color(Display.getDefault(), 255, 170, 0);

	@Inject
	public MessagePart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		
		context.set(MessagePart.class, this);
		Log.addListener(this);
		
		parent.setLayout( new FillLayout());
		st = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL);
			
	}

	@PreDestroy
	public void dispose() {
		context.remove(MessagePart.class);
		Log.removeListener(this);
		ERROR_COLOR.dispose();
	}
	
	@Override
	public void loggedMessage( final LogType logType, final String log) {
		// SWT widgets may only be touched on the UI thread, and the log may be called from any
		// thread.
		Display.getDefault().asyncExec(new Runnable(){			
			@Override
			public void run() {
				if( st.isDisposed() ) return;
				// Past 10000 lines the text is wiped, so numbering starts again from [001].
				if( st.getLineCount() > 10000 ) st.setText("");
				int totalLine = st.getLineCount();
				// While locked the widget does not grow, so every buffered message gets the same
				// number.
				String msg = String.format("[%03d]",totalLine)+" "+log+"\n";
				if( isLock ) {
					memList.add( msg );
					if( logType == LogType.Error) memErrorList.add( memList.size()-1 );
				}else {
					st.append( msg );
					st.setSelection( st.getText().length() );
					if( logType == LogType.Error)  st.setLineBackground(totalLine-1, 1, ERROR_COLOR);
				}
			}
		});
	}

	public void lock() {
		if( isLock ) {
			// flush the messages buffered while locked, error lines with their background
			for(int i = 0; i < memList.size(); i++) {
				st.append(memList.get(i));
				// Each message ends with a newline, which leaves an empty last line, so the line
				// just appended is getLineCount()-2.
				if( memErrorList.contains(i) ) st.setLineBackground(st.getLineCount()-2, 1, ERROR_COLOR);
			}
			memList.clear();
			memErrorList.clear();
			st.setSelection( st.getText().length() );
		}
		// The first call locks; the next call flushes the buffer above and then unlocks.
		isLock = !isLock;
	}

	public void clear() {
		st.setText("");
	}
}
