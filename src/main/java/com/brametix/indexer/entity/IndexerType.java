/*
 * AMIndexService.clearIndex maps AMFile to the file index and anything else to Master.
 */
package com.brametix.indexer.entity;

public enum IndexerType {
	AMFile, Master
}
