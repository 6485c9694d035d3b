package com.brametix.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import com.brametix.dbs.AMDB;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.model.type.SubTitleType;
import com.brametix.resource.AMImages;
import com.brametix.util.FileUtil;

/**
 * A node of the virtual-folder and favourites trees. A root groups the movie files of one media
 * type by its ReportDataType; each child is one value of that key (an actor, a maker, a year ...)
 * with the number of files carrying it. Children are built on first access.
 */
public class MyTreeNodeEntity extends AMEntity {
	private final MediaType mediaType;
	private final ReportDataType dataType;
	private final MyTreeNodeEntity parent;
	private final String subDataType;
	private final String displayName;
	private final long dataCount;
	private final int sortNo;
	private List<MyTreeNodeEntity> subList;

	public MyTreeNodeEntity(MediaType mediaType, ReportDataType dataType) {
		this(mediaType, dataType, null, null, dataType.getLabel(), 0, ReportDataType.values().length - dataType.ordinal());
	}

	private MyTreeNodeEntity(MediaType mediaType, ReportDataType dataType, MyTreeNodeEntity parent, String subDataType,
			String displayName, long dataCount, int sortNo) {
		this.mediaType = mediaType;
		this.dataType = dataType;
		this.parent = parent;
		this.subDataType = subDataType;
		this.displayName = displayName;
		this.dataCount = dataCount;
		this.sortNo = sortNo;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean hasSubList() {
		return isRoot() && !dataType.isRandom();
	}

	public List<MyTreeNodeEntity> getSubList() {
		if (subList == null) {
			subList = hasSubList() ? buildSubList(this, AMDB.getMovieFileDB().getMovieFileAll(mediaType)) : new ArrayList<>();
		}
		return subList;
	}

	/** Groups files under root: one child per key value, most files first. */
	static List<MyTreeNodeEntity> buildSubList(MyTreeNodeEntity root, List<MovieFileEntity> files) {
		Map<String, Long> counts = new LinkedHashMap<>();
		if (root.dataType == ReportDataType.SubTitle) counts.put(SubTitleType.All.name(), (long) files.size());
		Map<String, String[]> dirCache = new HashMap<>();
		for (MovieFileEntity file : files) {
			for (String key : keys(root.dataType, file, dirCache)) {
				counts.merge(key, 1L, Long::sum);
			}
		}
		List<MyTreeNodeEntity> list = new ArrayList<>();
		for (Map.Entry<String, Long> e : counts.entrySet()) {
			String name = root.dataType == ReportDataType.SubTitle ? SubTitleType.valueOf(e.getKey()).getLabel() : e.getKey();
			int sortNo = (int) Math.min(e.getValue(), Integer.MAX_VALUE);
			list.add(new MyTreeNodeEntity(root.mediaType, root.dataType, root, e.getKey(), name, e.getValue(), sortNo));
		}
		if (root.dataType != ReportDataType.SubTitle) {
			list.sort((a, b) -> a.dataCount != b.dataCount ? Long.compare(b.dataCount, a.dataCount) : a.subDataType.compareTo(b.subDataType));
		}
		return list;
	}

	/**
	 * The key values one file contributes. The codec column holds tokens separated by '/', ',' or
	 * blanks: a WxH token is the screen size, the first other token the video codec, the second the
	 * audio codec.
	 */
	private static Set<String> keys(ReportDataType type, MovieFileEntity f, Map<String, String[]> dirCache) {
		Collection<String> values;
		switch (type) {
		case FavMedia: values = f.getMyRate() > 0 ? List.of(String.valueOf(f.getMyRate())) : List.of(); break;
		case MyTag: values = toList(f.getMyTag()); break;
		case FavCategory: values = f.getMyRate() > 0 ? f.getCategoryList() : List.of(); break;
		case FavStudio: values = f.getMyRate() > 0 ? Collections.singletonList(f.getMaker()) : List.of(); break;
		case MediaGroup: values = Collections.singletonList(f.getMediaGroup()); break;
		case SubTitle: values = List.of(hasSubTitle(f, dirCache) ? SubTitleType.Exist.name() : SubTitleType.NotExist.name()); break;
		case Nation: values = Collections.singletonList(f.getRegion()); break;
		case Year: {
			String d = f.getReleasedDate();
			values = d != null && d.matches("\\d{4}.*") ? List.of(d.substring(0, 4)) : List.of();
			break;
		}
		case Actor: values = f.getEntNameList(); break;
		case Category: values = f.getCategoryList(); break;
		case Maker: values = Collections.singletonList(f.getMaker()); break;
		case Label: values = Collections.singletonList(f.getLabel()); break;
		case ScreenSize: case VCodec: case ACodec: {
			List<String> sizes = new ArrayList<>(), codecs = new ArrayList<>();
			for (String t : (f.getCodec() == null ? "" : f.getCodec()).trim().split("[/,\\s]+")) {
				if (t.matches("\\d+x\\d+")) sizes.add(t);
				else if (!t.isEmpty()) codecs.add(t);
			}
			int i = type == ReportDataType.VCodec ? 0 : 1;
			values = type == ReportDataType.ScreenSize ? sizes : codecs.size() > i ? List.of(codecs.get(i)) : List.of();
			break;
		}
		default: values = List.of();
		}
		Set<String> keys = new LinkedHashSet<>();
		for (String v : values) {
			if (v != null && !v.isBlank()) keys.add(v.trim());
		}
		return keys;
	}

	/** A subtitle file with the same base name lies in the file's directory. */
	private static boolean hasSubTitle(MovieFileEntity f, Map<String, String[]> dirCache) {
		String dir = f.getDirPath();
		if (dir == null) return false;
		String[] names = dirCache.computeIfAbsent(dir, d -> {
			String[] n = new File(d).list();
			return n == null ? new String[0] : n;
		});
		String base = f.getFileName();
		for (String name : names) {
			if (name.startsWith(base) && FileUtil.isSubTitleFile(dir + File.separator + name)) return true;
		}
		return false;
	}

	public MyTreeNodeEntity getParent() {
		return parent;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public ReportDataType getDataType() {
		return dataType;
	}

	/** The child's key value (actor name, maker, SubTitleType name ...); null on a root. */
	public String getSubDataType() {
		return subDataType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getNodeImage() {
		return isRoot() ? AMImages.Virtual_Folder.getImage() : AMImages.Folder.getImage();
	}

	public long getDataCount() {
		return dataCount;
	}

	public int getSortNo() {
		return sortNo;
	}
}
