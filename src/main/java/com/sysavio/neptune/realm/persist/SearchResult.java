package com.sysavio.neptune.realm.persist;

import java.util.List;

/**
 * A page of search results and the total count of matches.
 */
public record SearchResult<T>(List<T> results, long totalCount) {
}
