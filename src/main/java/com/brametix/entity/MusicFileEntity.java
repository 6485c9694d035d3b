package com.brametix.entity;

/** A music file. */
public class MusicFileEntity extends MediaFileEntity {
}
