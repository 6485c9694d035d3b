/*
 * Builds AMHistoryService in a fresh Eclipse context with two proxies that record its output. The
 * broker proxy keeps each payload posted on TOPIC_FORWARD_BACKWARD, and the part-service proxy
 * keeps each entity passed to selectedEntity. The test adds folders and one FavSiteEntity, then
 * walks backward and forward. It checks the selections, the current entity, the flags, and that
 * every post carries the service itself.
 */
package com.brametix.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.AMEntity;
import com.brametix.entity.FavSiteEntity;
import com.brametix.entity.MyFileFolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.Test;

class AMHistoryServiceTest {

	/**
	 * Entities the history asked the part service to select, in call order.
	 */
	final List<Object> selected = new ArrayList<>();
	/**
	 * Payloads of every post on the history topic.
	 */
	final List<Object> historyPosts = new ArrayList<>();

	AMHistoryService create() {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (p, m, a) -> {
					// For post, a[0] is the topic and a[1] the data.
					if (m.getName().equals("post") && AMHistoryService.TOPIC_FORWARD_BACKWARD.equals(a[0])) {
						historyPosts.add(a[1]);
					}
					// post returns a boolean, and a proxy returning null for a primitive result
					// would throw a NullPointerException.
					return true;
				}));
		context.set(IAMPartService.class, (IAMPartService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAMPartService.class }, (p, m, a) -> {
					if (m.getName().equals("selectedEntity")) {
						selected.add(a[0]);
					}
					return null;
				}));
		// inject (not make) so the @Singleton cache does not hand back another test's instance
		AMHistoryService history = new AMHistoryService();
		ContextInjectionFactory.inject(history, context);
		return history;
	}

	static MyFileFolder folder(String path) {
		MyFileFolder folder = new MyFileFolder();
		folder.setPath(path);
		return folder;
	}

	@Test
	void backwardAndForwardReselectRecordedFolders() {
		AMHistoryService history = create();
		MyFileFolder a = folder("/a"), b = folder("/b"), c = folder("/c");
		history.add(a);
		history.add(b);
		// The FavSiteEntity sits between b and c, yet two backward steps from c reach b and then
		// a.
		history.add(new FavSiteEntity());
		history.add(c);
		assertSame(c, history.getRecentEntity());
		assertTrue(history.hasBackward());
		assertFalse(history.hasForward());

		history.backward();
		history.backward();
		// Each backward step hands the reached entity to the part service.
		assertEquals(List.<AMEntity>of(b, a), selected);
		assertSame(a, history.getRecentEntity());
		assertFalse(history.hasBackward());

		history.forward();
		assertSame(b, history.getRecentEntity());
		assertTrue(history.hasForward());

		MyFileFolder d = folder("/d");
		history.add(d);
		// Adding after stepping back drops the forward entries.
		assertFalse(history.hasForward());
		history.backward();
		assertSame(b, history.getRecentEntity());
		assertTrue(historyPosts.stream().allMatch(o -> o == history));
		// The nine history calls above are expected to give eight posts.
		assertEquals(8, historyPosts.size());
	}
}
