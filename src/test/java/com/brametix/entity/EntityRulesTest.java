/*
 * Checks entity logic that needs no database. It covers JSON list columns and the name and part
 * suffix that MovieFileEntity derives from its path. It also checks how
 * MyTreeNodeEntity.buildSubList groups files by actor, year, audio codec, screen size and maker,
 * MyFileFolder's root and table-column conversions, and LanguageType's index round trip.
 */
package com.brametix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;

class EntityRulesTest {

	/**
	 * The fixed path gives every file the name ABC-123-CD1.
	 */
	private static MovieFileEntity file(String entName, String codec, String released) {
		MovieFileEntity f = new MovieFileEntity();
		f.setFilePath("/nowhere/ABC-123-CD1.mp4");
		f.setEntName(entName);
		f.setCodec(codec);
		f.setReleasedDate(released);
		return f;
	}

	private static List<String> names(List<MyTreeNodeEntity> nodes) {
		// Renders each node as "key=count" so a whole grouping compares as one list.
		return nodes.stream().map(n -> n.getSubDataType() + "=" + n.getDataCount()).toList();
	}

	@Test
	void listColumnsAreReadFromJson() {
		MovieFileEntity f = file("[\"Ann \\\"A\\\"\", \"B\\u00e9\"]", null, null);
		assertEquals(List.of("Ann \"A\"", "Bé"), f.getEntNameList());
		assertTrue(f.getCategoryList().isEmpty());
		assertEquals("ABC-123-CD1", f.getFileName());
		f.setPartNo("ABC-123");
		// Removing the part number ABC-123 from ABC-123-CD1 leaves CD1, without the dash.
		assertEquals("CD1", f.getPartGubun());
	}

	@Test
	void treeChildrenGroupFilesByKeyMostFirst() {
		// Actors [B,A], [A] and none give A=2 then B=1, higher counts first. "2019-05-01" and
		// "2019" both count as 2019, while "n/a" is dropped. The audio codec is aac from
		// "h264/aac/1920x1080" and ac3 from "hevc, ac3 1280x720". Ties are listed by name. No file
		// has a maker, so that grouping is empty.
		List<MovieFileEntity> files = List.of(file("[\"B\",\"A\"]", "h264/aac/1920x1080", "2019-05-01"),
				file("[\"A\"]", "hevc, ac3 1280x720", "2019"), file(null, null, "n/a"));
		MyTreeNodeEntity actors = new MyTreeNodeEntity(MediaType.Adult, ReportDataType.Actor);
		List<MyTreeNodeEntity> sub = MyTreeNodeEntity.buildSubList(actors, files);
		assertEquals(List.of("A=2", "B=1"), names(sub));
		assertSame(actors, sub.get(0).getParent());
		assertEquals(ReportDataType.Actor, sub.get(0).getDataType());
		assertEquals("A", sub.get(0).getDisplayName());
		assertTrue(actors.isRoot() && actors.hasSubList() && !sub.get(0).hasSubList());

		assertEquals(List.of("2019=2"), names(MyTreeNodeEntity.buildSubList(new MyTreeNodeEntity(MediaType.Adult, ReportDataType.Year), files)));
		assertEquals(List.of("aac=1", "ac3=1"), names(MyTreeNodeEntity.buildSubList(new MyTreeNodeEntity(MediaType.Adult, ReportDataType.ACodec), files)));
		assertEquals(List.of("1280x720=1", "1920x1080=1"), names(MyTreeNodeEntity.buildSubList(new MyTreeNodeEntity(MediaType.Adult, ReportDataType.ScreenSize), files)));
		assertTrue(MyTreeNodeEntity.buildSubList(new MyTreeNodeEntity(MediaType.Adult, ReportDataType.Maker), files).isEmpty());
		assertTrue(!new MyTreeNodeEntity(MediaType.Adult, ReportDataType.RandomMedia_NoPartNo).hasSubList());
	}

	@Test
	void folderTableColumnsMapToStoredValues() {
		MyFileFolder root = new MyFileFolder();
		root.setType(MediaType.Image.toString());
		MyFileFolder sub = new MyFileFolder();
		sub.setParent(root);
		assertSame(MediaType.Image, root.getMediaType());
		assertSame(root, sub.getRootFolder());
		assertSame(root, root.getRootFolder());

		// "No" maps to -1 and -1 reads back as "No".
		sub.setUsePartNoStr("No");
		assertEquals(-1, sub.getUsePartNo());
		assertEquals("No", sub.getUsePartNoStr());
		sub.setSortNoStr("7");
		assertEquals("7", sub.getSortNoStr());
		assertEquals(7, sub.getSortNo());
	}

	@Test
	void languageIndexRoundTrips() {
		// For every supported language, its index maps back to the same constant.
		for (LanguageType t : LanguageType.supportBrametix()) {
			assertSame(t, LanguageType.getSupportBrametix(LanguageType.ordinalSupportBrametix(t)));
		}
	}
}
