/*
 * Checks MessagePart against Log.sendInfo: lines appear numbered with a three-digit counter, lock
 * holds new lines back until it is called again, clear empties the text, and disposing the context
 * stops updates. Lines arrive through the SWT event loop, so each check pumps it with
 * DialogAnswer.pumpUntil.
 */
package com.brametix.app.parts.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.logger.Log;
import com.brametix.ui.DialogAnswer;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Log lines reach the message part numbered; Lock holds them until pressed again; Clear empties it. */
class MessagePartTest {

	@Test
	void showsLocksAndClearsLogLines() {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, new Shell(Display.getDefault()));
		MessagePart part = ContextInjectionFactory.make(MessagePart.class, context);

		Log.sendInfo("first");
		assertTrue(DialogAnswer.pumpUntil(() -> part.st.getText().contains("[001] first"), 5000));
		part.lock();
		Log.sendInfo("second");
		// A condition that never holds makes pumpUntil simply run events for 300 ms.
		DialogAnswer.pumpUntil(() -> false, 300);
		assertTrue(!part.st.getText().contains("second"));
		part.lock();
		// The second lock call shows the held line at once, numbered 002, so the counter kept
		// running while locked.
		assertTrue(part.st.getText().contains("[002] second"));
		part.clear();
		assertEquals("", part.st.getText());
		// Disposing the context disposes the part, after which new log lines must not be added.
		context.dispose();
		Log.sendInfo("closed");
		DialogAnswer.pumpUntil(() -> false, 300);
		assertEquals("", part.st.getText(), "a closed part no longer listens");
	}
}
