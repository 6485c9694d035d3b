package com.brametix.movie.job;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes the actors of the media files of one media type in AMDB from MediaDB: an actor missing
 * from AMDB is copied in, and one without an image, or whose image URL changed in MediaDB, gets the
 * image downloaded anew. Cancelling stops with OperationCanceledException; actors done stay updated.
 */
public class ActorUpdater {
	private static final Logger logger = LoggerFactory.getLogger(ActorUpdater.class);

	private final MediaType mediaType;
	private final IProgressMonitor monitor;

	public ActorUpdater(MediaType mediaType, IProgressMonitor monitor) {
		this.mediaType = mediaType;
		this.monitor = monitor;
	}

	public void update() {
		SubMonitor progress = SubMonitor.convert(monitor, "배우 정보 업데이트", 1);
		Set<String> names = new LinkedHashSet<>();
		for (MovieFileEntity file : AMDB.getMovieFileDB().getMovieFileAll(mediaType)) {
			names.addAll(file.getEntNameList());
		}
		List<String> nameList = new ArrayList<>(names);
		progress.setWorkRemaining(nameList.size());
		for (int i = 0; i < nameList.size(); i++) {
			if (progress.isCanceled()) {
				throw new OperationCanceledException();
			}
			String name = nameList.get(i);
			progress.subTask((i + 1) + "/" + nameList.size() + " " + name);
			try {
				updateActor(name);
			} catch (RuntimeException e) {
				logger.error("Actor update failed: " + name, e);
			}
			progress.worked(1);
		}
		progress.done();
	}

	private void updateActor(String name) {
		ActorEntity source = AMDB.getActorDB().getActorByName(name, DBType.MediaDB);
		if (source == null) {
			return;
		}
		ActorEntity local = AMDB.getActorDB().getActorByName(name, DBType.AMDB);
		if (local == null) {
			byte[] image = downloadImage(source.getEntImageUrl());
			if (image != null) {
				source.setEntImage(image);
			}
			AMDB.getActorDB().insertActor(source, DBType.AMDB);
			logger.debug("Actor added: " + name);
		} else if (local.getEntImage() == null || !Objects.equals(local.getEntImageUrl(), source.getEntImageUrl())) {
			byte[] image = downloadImage(source.getEntImageUrl());
			if (image == null) {
				image = source.getEntImage();
			}
			if (image != null) {
				local.setEntImage(image);
				local.setEntImageUrl(source.getEntImageUrl());
				AMDB.getActorDB().updateActorImageAndUrl(local, DBType.AMDB);
				logger.debug("Actor image updated: " + name);
			}
		}
	}

	/** The actor thumbnail from the URL, or null when there is none or the download fails. */
	private static byte[] downloadImage(String url) {
		if (url == null || url.isBlank()) {
			return null;
		}
		try {
			return ImageUtil.getActorThumbImage(url);
		} catch (Exception e) {
			logger.warn("Actor image download failed: " + url + " " + e);
			return null;
		}
	}
}
