package com.brametix.core.dnd;

import com.brametix.dbs.AMDB;
import com.brametix.entity.FavSiteEntity;

import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drops favourite sites or groups dragged with {@link AMEntityTransfer} onto a site group: they are
 * moved under it, saved, and the tree is refreshed.
 */
public class AMEntityDropAdapter extends ViewerDropAdapter {

	private final IEclipseContext context;

	public AMEntityDropAdapter(TreeViewer viewer, IEclipseContext context) {
		super(viewer);
		this.context = context;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return AMEntityTransfer.getInstance().isSupportedType(transferType)
				&& target instanceof FavSiteEntity && ((FavSiteEntity) target).isSiteGroup();
	}

	@Override
	public boolean performDrop(Object data) {
		FavSiteEntity group = (FavSiteEntity) getCurrentTarget();
		if (!(data instanceof List) || group == null) {
			return false;
		}
		boolean moved = false;
		for (Object obj : (List<?>) data) {
			if (obj instanceof FavSiteEntity && !isSelfOrAncestor((FavSiteEntity) obj, group)) {
				FavSiteEntity entity = (FavSiteEntity) obj;
				entity.setParent(group);
				entity.setFavGroup(group.getFavName());
				AMDB.getFavSiteDB().updateFavSite(entity);
				moved = true;
			}
		}
		if (moved) {
			context.get(IEventBroker.class).post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", group);
		}
		return moved;
	}

	/** A group may not be moved into itself or into one of its own descendants. */
	private static boolean isSelfOrAncestor(FavSiteEntity entity, FavSiteEntity group) {
		for (FavSiteEntity node = group; node != null; node = node.getParent()) {
			if (node.getFavSiteId() == entity.getFavSiteId()) {
				return true;
			}
		}
		return false;
	}
}
