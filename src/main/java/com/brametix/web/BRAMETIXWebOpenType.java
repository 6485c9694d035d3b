package com.brametix.web;

/** The local pages BRAMETIXWebPart.openWeb can show. */
public enum BRAMETIXWebOpenType {
    ActorList, Help, LocalDBSearch, MediaDBSearch
}
