/*
 * Drives the left main stack from one media-type event. getEvent stores the new type in
 * AMPropService for every perspective, but builds parts only when the stored active perspective ID
 * is Main. perspectiveChangeEvent replays getEvent when Main is reached and the stored type
 * differs from mainMediaType, the last type getEvent applied there. Inside getEvent the order
 * matters: parts are found, then created or re-shown, then relabelled or hidden per type, and
 * hideParts runs last.
 */
package com.brametix.app.e4.addon;

import com.brametix.core.service.PartsHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.nls.AMMessages;
import com.brametix.nls.movie.MovieMessages;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Addon that reacts to media type changes. In the Main perspective it creates, shows, hides and
 * relabels the left-stack gallery parts for the new type, then hides every part outside
 * IGNORE_HIDDEN_PARTS. In other perspectives it only stores the type, which is set up when Main
 * shows.
 */
public class MediaTypeChangeProcessAddon {
	private static final Logger logger = LoggerFactory.getLogger(MediaTypeChangeProcessAddon.class);

	@Inject
	private MApplication application;
	
	@Inject 
	private EModelService modelService;

	@Inject
	private IEventBroker eventBroker;

	/** The type whose left-stack parts Main shows; null until they are first set up. */
	private MediaType mainMediaType;

	/**
	 * Entries are id prefixes, not exact ids. The list is static and mutable, so every instance
	 * shares it.
	 */
	protected static List<String> IGNORE_HIDDEN_PARTS = new ArrayList<String>();
	static {
		IGNORE_HIDDEN_PARTS.add("com.brametix.app.partdescriptor.AMMainTreePart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.movie.partdescriptor.ActorGalleryTabPart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.music.partdescriptor.ArtistGalleryTabPart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.app.partdescriptor.CategoryGalleryPart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.app.partdescriptor.StudioGalleryPart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.app.partdescriptor.MessagePart");
		IGNORE_HIDDEN_PARTS.add("com.brametix.app.part.HomePart");
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaType") MediaType newMediaType,
			EPartService partService) {
		// The type below is stored even outside Main, which lets perspectiveChangeEvent apply it
		// later.
		String activePerspectiveId = AMPropService.getInstance().getActivePerspectiveID();
		AMPropService.getInstance().setMediaType(newMediaType);

		// Each lookup returns null while the part is not yet in the model. Every use below either
		// creates the missing part or null-checks it before hiding it.
		MPart folderPart = PartsHelper.findPart(application, modelService, "com.brametix.app.partdescriptor.AMMainTreePart");
		MPart actPart=PartsHelper.findPart(application, modelService, "com.brametix.movie.partdescriptor.ActorGalleryTabPart");
		MPart artistPart=PartsHelper.findPart(application, modelService, "com.brametix.music.partdescriptor.ArtistGalleryTabPart");
		MPart catePart=PartsHelper.findPart(application, modelService, "com.brametix.app.partdescriptor.CategoryGalleryPart");
		MPart studioPart=PartsHelper.findPart(application, modelService, "com.brametix.app.partdescriptor.StudioGalleryPart");

		// 메인 퍼스펙티브만 동작
		if (PerspectiveType.Main.getID().equals(activePerspectiveId)) {
			// Set before any part work, so a later switch back to Main with this same type does
			// not replay it.
			mainMediaType = newMediaType;
			// The tree part is the only one shown with ACTIVATE; the gallery parts below use
			// CREATE.
			if(folderPart==null) {
				folderPart = PartsHelper.createPart(application, modelService,
						partService, "com.brametix.app.partdescriptor.AMMainTreePart",
		    				"com.brametix.app.partstack.leftmain", 0);
				folderPart.setCloseable(false);
				partService.showPart(folderPart, EPartService.PartState.ACTIVATE);
			}
			
			// Runs on every Main type change, not only after creation, so the tree tab is on top
			// before the gallery parts are shown.
			partService.bringToTop(folderPart);
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", newMediaType);

			//main left part의 하단 객체들을 생성하거나 히든시킴
			if(newMediaType == MediaType.Music) {
				// 가수 열기
				if(artistPart==null) {
					// Unlike the other gallery parts, this call passes an extra argument 1. The
					// label and the non-closeable flag are set only when the part is first
					// created.
					artistPart=PartsHelper.createPart(application, modelService,
							partService, "com.brametix.music.partdescriptor.ArtistGalleryTabPart",
			    				"com.brametix.app.partstack.leftmain", 0, 1);
					artistPart.setLabel("가수");
					artistPart.setCloseable(false);
				}
				// isToBeRendered is false for a part hidden by an earlier type change, so this
				// re-shows it. CREATE renders it without activating it.
				if(!artistPart.isToBeRendered())
					partService.showPart(artistPart, EPartService.PartState.CREATE);

				if(actPart!=null) partService.hidePart(actPart);
			}
			else if(newMediaType == MediaType.Adult || newMediaType == MediaType.Movie || newMediaType == MediaType.TV) {
				// 배우 열기
				if(actPart==null) {
					actPart=PartsHelper.createPart(application, modelService,
							partService, "com.brametix.movie.partdescriptor.ActorGalleryTabPart",
			    				"com.brametix.app.partstack.leftmain", 0);
					actPart.setCloseable(false);
				}
				if(!actPart.isToBeRendered())
					partService.showPart(actPart, EPartService.PartState.CREATE);

				if(artistPart!=null) partService.hidePart(artistPart);
			}
			else {
				// Reached by Image, AdultImage, Document and every other type outside Music,
				// Adult, Movie and TV.
				if(actPart!=null) partService.hidePart(actPart);
				if(artistPart!=null) partService.hidePart(artistPart);
			}

			// 장르, 스튜디오 객체를 열기
			if(catePart==null) {
				// Category and studio parts are created or re-shown for every type, including
				// Document, which hides them again just below.
				catePart=PartsHelper.createPart(application, modelService,
						partService, "com.brametix.app.partdescriptor.CategoryGalleryPart",
		    				"com.brametix.app.partstack.leftmain", 0);
				catePart.setCloseable(false);
			}
			if(!catePart.isToBeRendered())
				partService.showPart(catePart, EPartService.PartState.CREATE);
			if(studioPart==null) {
				studioPart=PartsHelper.createPart(application, modelService,
						partService, "com.brametix.app.partdescriptor.StudioGalleryPart",
		    				"com.brametix.app.partstack.leftmain", 0);
				studioPart.setCloseable(false);
			}
			if(!studioPart.isToBeRendered())
				partService.showPart(studioPart, EPartService.PartState.CREATE);

			// 미디어 유형에 따라 라벨을 바꾸고 필요 없는 객체를 숨김
			if(newMediaType == MediaType.Adult)
				studioPart.setLabel(MovieMessages.Studio);
			else
				studioPart.setLabel(MovieMessages.Director);

			// Overrides the studio label set just above. Adult ends with Studio, Image and
			// AdultImage with Writer, and Movie or TV with Director.
			if(newMediaType == MediaType.Image || newMediaType == MediaType.AdultImage) {
				hidePart(partService, actPart);
				hidePart(partService, artistPart);
				studioPart.setLabel(AMMessages.Writer);
			}
			else if(newMediaType == MediaType.Document) {
				// Of the left-stack parts, Document keeps only the tree part.
				hidePart(partService, actPart);
				hidePart(partService, artistPart);
				hidePart(partService, catePart);
				hidePart(partService, studioPart);
			}
			else if(newMediaType == MediaType.Music) {
				hidePart(partService, studioPart);
				catePart.setLabel("장르");
			}

			// 무시 목록에 없는 객체는 모두 숨김
			hideParts(partService, activePerspectiveId);
		}
	}

	/**
	 * A type stored while another perspective was active is set up when Main shows.
	 */
	@Inject
	@Optional
	public void perspectiveChangeEvent(@UIEventTopic("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE") MPerspective perspective,
			EPartService partService) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// getEvent checks the active perspective ID again, so this relies on
		// PerspectiveSwitchAddon storing it before posting this topic. Example: Movie is applied
		// in Main, the user moves to Management and back, and Movie is still stored, so nothing
		// reruns.
		if (PerspectiveType.Main.getID().equals(perspective.getElementId()) && mediaType != mainMediaType)
			getEvent(mediaType, partService);
	}

	public void hidePart(EPartService partService, MPart part) {
		if(part != null)
			partService.hidePart(part);
	}
	public void hideParts(EPartService partService, String activePerspectiveId) {
		// Only ever hides. Parts hidden earlier in getEvent stay hidden even when their ids are in
		// the ignore list.
		List<MPart> partList = PartsHelper.getAllPartList(application, modelService, activePerspectiveId);
		for(MPart part : partList) {
			String partId = part.getElementId();
			// Prefix match, so "com.brametix.app.part.HomePart" also keeps an id such as
			// "com.brametix.app.part.HomePart2" visible.
			boolean showPart = IGNORE_HIDDEN_PARTS.stream().anyMatch( s -> partId.startsWith(s));

			if(!showPart) {
				logger.debug("hidden >>>" + partId);
				partService.hidePart(part);
			}
		}
	}

}
