/*
 * Reacts to selection in the category tree by publishing the selection and opening the chosen
 * data. On a change it takes the first selected node and pushes the whole selection to the active
 * part's selection service. For non-root nodes or the two random-list roots, it then checks
 * feature access and turns actor, maker and label nodes into entities. Finally it shows a part for
 * that entity and posts it on an event topic. Its injected fields are filled only when it is made
 * through ContextInjectionFactory, as ExtListTreeViewer does.
 */
package com.brametix.app.parts.tree.ext;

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
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.model.type.SubTitleType;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class ExtSelectionListener implements ISelectionChangedListener {
	@Inject private ESelectionService selectionService;
	@Inject IEventBroker eventBroker;
	@Inject private EPartService partService;
	@Inject IAMPartService amPartService;

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			// The cast expects the tree to hold only MyTreeNodeEntity elements. Only the first
			// node of a multi-selection drives the actions below.
			MyTreeNodeEntity selectedNode = (MyTreeNodeEntity)selection.getFirstElement();

			if (selectedNode != null) {
				// The selection goes to the active part's own context service, so it lands in
				// whichever part is active when the event fires.
				ESelectionService selectionService = partService.getActivePart().getContext().get(ESelectionService.class);

				// The full multi-selection is published even though only the first node is acted
				// on.
				selectionService.setSelection(selection.toList());
				// 루트 노드는 랜덤목록만 처리
				if (!selectedNode.isRoot() || selectedNode.getDataType() == ReportDataType.RandomMedia_HasPartNo || selectedNode.getDataType() == ReportDataType.RandomMedia_NoPartNo) {
					// 1. 기능제한여부 체크
					String accessMsg = AuthService.getInstance().checkAccessMsg(BRAMETIXFunction.VirtualFolder);
					// A non-empty message means the virtual folder function is restricted: the
					// user is warned and nothing is opened.
					if (Utils.isNotEmpty(accessMsg)) {
						AMDialog.warning("기능 제한", accessMsg);
						return;
					}

					// 2. 선택 노드를 엔티티로 변환(배우/메이커/레이블)
					AMEntity treeNodeEntity = null;
					if (selectedNode.getDataType() == ReportDataType.Actor) {
						// Actors are looked up by the node's sub data type name. When the database
						// has no match, an ActorEntity built from that name is used instead.
						treeNodeEntity = AMDB.getActorDB().getActorByName(selectedNode.getSubDataType(), IDBConnection.DBType.AMDB);
						if (treeNodeEntity == null) {
							treeNodeEntity = new ActorEntity(selectedNode.getSubDataType());
						}
					} else if (selectedNode.getDataType() == ReportDataType.Maker) {
						treeNodeEntity = new StudioEntity(selectedNode.getSubDataType());
					} else if (selectedNode.getDataType() == ReportDataType.Label) {
						// Series entities also carry the current media type name read from the
						// preference service.
						treeNodeEntity = new SeriesEntity(selectedNode.getSubDataType());
						MediaType mediaType = AMPropService.getInstance().getMediaType();
						((SeriesEntity) treeNodeEntity).setMediaType(mediaType.name());
					} else {
						// Other nodes, including the random-list roots, are passed on as the tree
						// node itself.
						treeNodeEntity = selectedNode;
					}

					// SubTitle 전체데이터는 전체 로딩 이벤트를 전송
					if (selectedNode.getDataType() == ReportDataType.SubTitle && SubTitleType.All.name().equals(selectedNode.getSubDataType())) {
						// Both branches show the part first and then post the same entity. They
						// differ only in topic: the all-subtitles node sends the full-load topic,
						// and every other node sends the selected-item topic.
						amPartService.showPart(treeNodeEntity, false);
						eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", treeNodeEntity);
					} else {
						amPartService.showPart(treeNodeEntity, false);
						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", treeNodeEntity);
					}
				}
			}
		}
	}
}
