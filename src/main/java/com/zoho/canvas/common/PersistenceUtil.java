/*
 * Hands out persistence handles from the PersistenceHandler singleton and deletes matching rows in
 * repeated capped batches, looping until one batch removes fewer rows than the cap.
 */
package com.zoho.canvas.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.Persistence;
import com.zoho.canvas.handler.PersistenceHandler;
import com.zoho.common.standards.ClassInfo;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class PersistenceUtil {

	public static Persistence getPersistenceHandle() throws Exception {
		return PersistenceHandler.getInstance().getPersistenceHandle();
	}
	
	public static Persistence getPersistenceHandle(Long zgid) throws Exception {
		return PersistenceHandler.getInstance().getPersistenceHandle(zgid);
	}
	
	/**
	 * With limit 500 and 1200 matching rows the passes delete 500, 500 and 200; with exactly 1000
	 * a third pass deletes 0 and ends the loop.
	 */
	public static void deleteWithLimit(String tableName, Criteria cr,int limit) throws Exception {
		Persistence per = PersistenceUtil.getPersistenceHandle();
		int i = limit;
		do {
			DeleteQuery dq = new DeleteQueryImpl(tableName);
			dq.setLimit(limit);
			dq.setCriteria(cr);
			i = per.delete(dq);
		} while(i==limit);
	}

	public static void deleteRowsInBatch(String tableName, Persistence pers, Criteria delCri) throws Exception {
		String columnName = null;
		// Only these two tables get an ascending sort on their id column, and only when criteria
		// are given; batches are fixed at 500 and run through the supplied handle, not the default
		// one.
		if(tableName.equals("CrmViewComponents")) {
			columnName = "VIEWCOMPONENTID";
		}else if (tableName.equals("CrmViewSettings")) {
			columnName = "CONFIGID";
		}
		DeleteQueryImpl deleteQueryImpl = new DeleteQueryImpl(tableName);
		if(delCri != null) {
			deleteQueryImpl.setCriteria(delCri);
			if(columnName !=null) {
				deleteQueryImpl.addSortColumn(new SortColumn(Column.getColumn(tableName, columnName), true));
			}
		}
		deleteQueryImpl.setLimit(500);
		int deletedRows;
		do {
			deletedRows = pers.delete(deleteQueryImpl);
		}while(deletedRows == 500);
	}
	
}
