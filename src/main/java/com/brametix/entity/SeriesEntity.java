package com.brametix.entity;

/** A label/series (ReportDataType.Label) within one media type. */
public class SeriesEntity extends AMEntity {
	private String seriesName;
	private String mediaType;

	public SeriesEntity(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getSeriesName() {
		return seriesName;
	}

	/** A MediaType name. */
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
