package com.zoho.canvas.common;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
	 * Delete row with limit. The iteration is repeated while a full batch
	 * of limit rows was deleted.
	 * 
	 * @param tableName table from which has to get deleted.
	 * 
	 * @param cr constraint based on which records has to get deleted.
	 * 
	 * @param limit limit of the row has to be deleted each iteration.
	 * 
	 * @exception Exception  
	 * 
	 */
	public static void deleteWithLimit(String tableName, Criteria cr, int limit) throws Exception{
		// Deletes in batches of limit rows and stops when a batch comes back short. For 1000
		// matching rows and a limit of 500, three queries run, deleting 500, 500 and then 0 rows.
		Persistence per = PersistenceUtil.getPersistenceHandle();
		int i = limit;
		do {   
			DeleteQuery dq = new DeleteQueryImpl(tableName);
			dq.setLimit(limit);
			dq.setCriteria(cr);
			i = per.delete(dq);
		} while(i == limit);
	}
	
	/**
	 * 	Deleting rows for the given criteria in table using limit.
	 * 
	 * @param tableName 	Table name from which needs to be deleted.
	 * 
	 * @param delCri 	Criteria based on which records has to be deleted.
	 * 
	 * @param pers 	Persistence of AdventNet
	 * 
	 * @throws Exception
	 * 
	 */
	public static void deleteRowsInBatch(String tableName, Persistence pers,Criteria delCri) throws Exception
	{
		// This is the same loop as deleteWithLimit, but with a fixed batch of 500, the caller's
		// Persistence, and one query object reused on every pass.
		int batchNo=500;
		int deleteVal = 0;
		DeleteQueryImpl deleteQueryImpl = new DeleteQueryImpl(tableName);
		
		// With null criteria no condition is set, so the batches run over the whole table.
		if(delCri != null){
			deleteQueryImpl.setCriteria(delCri);
		}
		deleteQueryImpl.setLimit(batchNo);
		
		do
		{
			deleteVal = pers.delete(deleteQueryImpl);
		}
		while(deleteVal == batchNo);
	}
}
