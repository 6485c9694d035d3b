package com.brametix.model.type;

/** Grouping key of the virtual-folder and favourites tree nodes; getLabel() names the root. */
public enum ReportDataType {
	FavMedia("즐겨찾는 항목"),
	RandomMedia_HasPartNo("랜덤목록(분할 O)"),
	RandomMedia_NoPartNo("랜덤목록(분할 X)"),
	MyTag("나의태그"),
	FavCategory("즐겨찾는 분류"),
	FavStudio("즐겨찾는 서클"),
	MediaGroup("미디어그룹"),
	SubTitle("자막여부"),
	Nation("국가별"),
	Year("연도별"),
	Actor("배우별"),
	Category("분류별"),
	Maker("메이커"),
	Label("레이블/시리즈"),
	ScreenSize("해상도"),
	VCodec("비디오 코덱"),
	ACodec("오디오 코덱");

	private final String label;

	ReportDataType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** Random lists are opened from the root itself and have no children. */
	public boolean isRandom() {
		return this == RandomMedia_HasPartNo || this == RandomMedia_NoPartNo;
	}
}
