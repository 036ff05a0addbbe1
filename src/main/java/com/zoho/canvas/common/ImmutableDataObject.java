/*
 * Builds a data object from rows and then locks it against change through the inherited
 * makeImmutable call, once all rows are loaded.
 */
package com.zoho.canvas.common;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.common.standards.ClassInfo;

import java.util.Iterator;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class ImmutableDataObject extends WritableDataObject {

	public ImmutableDataObject(Iterator<Row> iter) throws Exception {
		super(iter);
		makeImmutable();
	}

}
