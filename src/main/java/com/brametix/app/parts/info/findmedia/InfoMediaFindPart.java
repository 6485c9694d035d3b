/*
 * Shows a browser panel that takes a part number keyword from the selected movie or movie file
 * and, while findOn is set, runs a search for it. Entities arrive either through the injected
 * entityLoading or through receiveSelectedEntity, and the tool item handlers change findOn through
 * setFindMedia.
 */
package com.brametix.app.parts.info.findmedia;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import java.net.URLEncoder;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class InfoMediaFindPart extends AbstractWebPart<AMEntity> {

	public static String SEARCH_URL = "https://www.google.co.jp/search?pws=0&gl=us&gws_rd=cr&q=";

	/**
	 * Starts on. When it is off, entityLoading still picks a keyword but never calls search.
	 */
	private boolean findOn = true;

	/**
	 * Holds the last searched keyword, so selecting the same item again does not search again.
	 */
	private String searchKeyword = "";

	@Inject
	public InfoMediaFindPart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		createBrowser(parent);
	}

	protected void createBrowser(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		initialize(Display.getDefault(), browser);
	}

	public void setFindMedia(boolean findOn) {
		this.findOn = findOn;
	}

	private void search(String keyword) {
		// The keyword is stored before encoding, so a keyword whose query fails to encode still
		// counts as searched and is not retried when the item is selected again.
		this.searchKeyword = keyword;
		try {
			String searchStr = "jav \"" + this.searchKeyword + "\" intitle:" + this.searchKeyword;
			searchStr = URLEncoder.encode(searchStr, "UTF-8");
			String url = SEARCH_URL + searchStr;
			browser.setText("준비중입니다.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
	}

	@Inject
	@Optional
	public void entityLoading(AMEntity entity) {

		String keyword = "";

		if (entity instanceof MovieFileEntity) {
			MovieFileEntity file = (MovieFileEntity) entity;
			// Only virtual files of the Adult media type give a keyword; any other file returns
			// and leaves the current search untouched.
			if (file.isVirtual() && MediaType.Adult.name().equals(file.getMediaType())) {
				keyword = file.getPartNo();
			} else {
				return;
			}
		} else if (entity instanceof MovieEntity) {
			MovieEntity movie = (MovieEntity) entity;
			keyword = movie.getPartNo();
		} else {
			return;
		}

		if (Utils.isEmpty(keyword)) {
			return;
		}

		if (findOn) {
			if (!keyword.equals(searchKeyword)) {
				search(keyword);
			}
		}
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first selected item is used, and it must be an AMEntity or the cast throws.
		entityLoading((AMEntity) entityList.get(0));
	}
}
