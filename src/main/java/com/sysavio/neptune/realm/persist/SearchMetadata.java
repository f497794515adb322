package com.sysavio.neptune.realm.persist;

/**
 * A search: the text that names contain, the index of the first result and the most results to return.
 */
public record SearchMetadata(String filter, int firstResult, int maxResults) {
}
