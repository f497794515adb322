package com.sysavio.neptune.realm.persist;

public class SearchResult<T> {
}
