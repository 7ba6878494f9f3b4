package com.dravivan.basePro.service.entity.Interface;

/**
 * A row of a list that is loaded by index (circle shares, comments, organisation contents): the
 * services look for gaps in the indexes to know what to fetch, and skip deleted rows.
 */
public interface IIndexBean extends Comparable {

	int getIndex();

	boolean isDeleted();
}
