/*
 * Pages through one select query's results: next sets a window on the query, fetches it and
 * records whether more rows may follow, which hasNext then reports. The query object is modified
 * in place on each call.
 */
package com.zoho.canvas.common;

import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.common.standards.ClassInfo;

@ClassInfo(layer = ClassInfo.Layer.PERSISTENCE)
public class DOIterator {
	
	private Persistence per;
	
	private SelectQuery sq;
	
	/**
	 * starting row for first row set
	 */
	private int startIndex = 1;
	
	/**
	 * number of rows fetched per range
	 */
	private int limit;
	
	/**
	 * If true increments startIndex by limit
	 */
	private boolean traverseNextRange;
	
	/**
	 * remembers current dataobject obtained from select query with range
	 */
	private DataObject dataDO;
	
	private boolean hasNext = true;
	
	private int counter = 0;
	
	public DOIterator(SelectQuery sq,int limit) throws Exception{
		this(sq,limit,true);
	}
	
	public DOIterator(SelectQuery sq,int limit,boolean traverseNextRange) throws Exception{
		this(sq,1,limit, traverseNextRange);
	}
	
	public DOIterator(SelectQuery sq,int startIndex,int limit,boolean traverseNextRange) throws Exception{
		this.per = PersistenceUtil.getPersistenceHandle();
		this.sq = sq;
		this.startIndex = startIndex;
		this.limit = limit;
		this.traverseNextRange = traverseNextRange;
	}
	
	/**
	 * Always true before the first fetch, even when nothing matches.
	 */
	public boolean hasNext() throws Exception {
		if(counter == 0) {
			return true;
		}
		return hasNext;
	}
	
	public DataObject next() throws Exception {
		// Example: start 1 and limit 100 fetch the first window and move start to 101; with
		// traverseNextRange false each call refetches the same window.
		sq.setRange(new Range(startIndex, limit));
		if(traverseNextRange) {
			startIndex += limit;
		}
		dataDO = per.get(sq);
		counter++;
		
		checkForNext();
		
		return dataDO;
	}
	
	/**
	 * More rows are assumed when any table of the query filled the limit; with 200 rows and limit
	 * 100, the third call returns an empty page.
	 */
	private void checkForNext() {
		if(dataDO == null || dataDO.isEmpty()) {
			hasNext = false;
		}
		else {
			for(Table table : sq.getTableList()) {
				if(dataDO.size(table.getTableAlias()) >= limit) {
					hasNext = true;
	                return;
				}
            }
			hasNext = false;
		}
	}
}
