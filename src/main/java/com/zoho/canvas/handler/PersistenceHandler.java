/*
 * Gives Persistence handles, with an overload keyed by canvas id; getInstance finds the subclass
 * registered in CanvasConfig as "PersistenceHandler" and casts it.
 */
package com.zoho.canvas.handler;

import com.adventnet.persistence.Persistence;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.common.standards.ClassInfo;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public abstract class PersistenceHandler{

	public static PersistenceHandler getInstance() throws Exception{
		return (PersistenceHandler)CanvasConfig.getServiceHandlerInstance(PersistenceHandler.class.getSimpleName());
	}
	
	public abstract Persistence getPersistenceHandle() throws Exception;

	public abstract Persistence getPersistenceHandle( Long canvasId ) throws Exception;
}
