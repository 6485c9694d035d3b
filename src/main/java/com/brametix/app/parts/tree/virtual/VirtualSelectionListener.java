/*
 * Turns a selection in the virtual folder tree into an opened view of the chosen category entry.
 * It publishes the whole selection to the active part and ignores plain root nodes. It then checks
 * the VirtualFolder access right, maps the node to the entity the view expects, shows the part and
 * posts an event telling it what to load. Its @Inject fields are only filled when the instance is
 * made through ContextInjectionFactory, as VirtualFolderTreeViewer does.
 */
package com.brametix.app.parts.tree.virtual;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.model.type.SubTitleType;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class VirtualSelectionListener implements ISelectionChangedListener {

	@Inject
	private ESelectionService selectionService;
	
	@Inject
	IEventBroker eventBroker;

	@Inject
	private EPartService partService;

	@Inject
	IAMPartService amPartService;
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		if (event.getSelection() instanceof IStructuredSelection) {

			IStructuredSelection selection = (IStructuredSelection) event.getSelection();

			// Only the first selected node decides what opens; the cast relies on the content
			// provider yielding only MyTreeNodeEntity elements.
			MyTreeNodeEntity selectedNode = (MyTreeNodeEntity) selection.getFirstElement();
			if (selectedNode == null) {
				return;
			}
			
			// The selection service comes from the active part's context, and the full
			// multi-selection is published there before the root check, so root selections are
			// published too.
			ESelectionService selectionService = partService.getActivePart().getContext().get(ESelectionService.class);
			selectionService.setSelection(selection.toList());
			
			// Roots only group their sub nodes and open nothing, except the two random media root
			// types.
			if (selectedNode.isRoot()) {
				if (selectedNode.getDataType() == ReportDataType.RandomMedia_HasPartNo || selectedNode.getDataType() == ReportDataType.RandomMedia_NoPartNo)
				{ 
					// random media roots are opened like sub nodes
				} else {
					return;
				}
				
			}

			String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.VirtualFolder);

			// A non-empty message means access is refused, so it is shown as a warning and nothing
			// opens.
			if(Utils.isNotEmpty(accessMsg)) {

				AMDialog.warning("기능 제한", accessMsg);
				return;
			}
			
			AMEntity selectedEntity = null;
			// Actors are looked up by name in the database, with a fallback to a new ActorEntity
			// holding just the name when none is found.
			if(selectedNode.getDataType() == ReportDataType.Actor) {
				selectedEntity = AMDB.getActorDB().getActorByName(selectedNode.getSubDataType(), IDBConnection.DBType.AMDB);
				if (selectedEntity == null) {
					selectedEntity = new ActorEntity(selectedNode.getSubDataType());
				}
			} else if (selectedNode.getDataType() == ReportDataType.Maker) {
				selectedEntity = new StudioEntity(selectedNode.getSubDataType());				
			} else if(selectedNode.getDataType() == ReportDataType.Label) {
				// Label nodes become series entries tagged with the media type taken from the
				// configuration, not from the node.
				SeriesEntity seriesEntity = new SeriesEntity(selectedNode.getSubDataType());
				MediaType mediaType = ConfigManager.instance().getMediaType();
				seriesEntity.setMediaType(mediaType.name());
				selectedEntity = seriesEntity;
			}else {
				selectedEntity = selectedNode;
			}

			// The SubTitle node whose sub type is All asks for all data to load, while every other
			// node posts the chosen entity as the selected item; both paths open the part the same
			// way first.
			if(selectedNode.getDataType() == ReportDataType.SubTitle && SubTitleType.All.name().equals(selectedNode.getSubDataType())) {
				amPartService.showPart(selectedEntity, false);
				eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", selectedEntity);

			}else {
				amPartService.showPart(selectedEntity, false);
				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectedEntity);
			}
			
		}
	}
}
