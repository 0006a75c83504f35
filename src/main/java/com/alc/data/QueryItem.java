package com.alc.data;

/** A query of the account that the query-password check guards. */
public class QueryItem {
}
