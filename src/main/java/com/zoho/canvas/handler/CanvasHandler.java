/*
 * Declares the hooks a concrete canvas handler must supply: paired pre/post methods for canvas
 * create, update, get and delete, plus helpers that adjust view and component JSON, build a sub
 * DataObject, give a config relation id, map a user id to a zuid and refine the Criteria of a
 * canvas get query. The class holds no state and gives no behaviour of its own. getInstance finds
 * the concrete subclass through CanvasConfig, so each caller reaches the registered implementation
 * and not this class.
 */
package com.zoho.canvas.handler;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.common.standards.ClassInfo;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.OTHERS)
public abstract class CanvasHandler{

	/**
	 * Looks the handler up under the simple name "CanvasHandler" and casts the result, so whatever
	 * CanvasConfig registers under that name must extend this class, or the cast throws
	 * ClassCastException.
	 */
	public static CanvasHandler getInstance() throws Exception{
		return (CanvasHandler)CanvasConfig.getServiceHandlerInstance(CanvasHandler.class.getSimpleName());
	}
	
	public abstract void preCanvasCreate( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract void postCanvasCreate( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract void processCanvasComponentJson( JSONObject changedChildInfo, CanvasDetails canvasDetails, DataObject changedChildrenDO ) throws Exception;
	
	public abstract DataObject getSubDataObject( DataObject canvasDO, DataObject changedChildrenDO, CanvasDetails canvasDetails, JSONObject viewJson, String configId ) throws Exception;
	
	public abstract Long getCanvasConfigRelationId( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract void postCanvasConfigInsertion( CanvasDetails canvasDetails, Row configDetailsRow ) throws Exception;
	
	public abstract JSONObject processCanvasViewJson( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract Long getZuidByUserId( Long userId ) throws Exception;
	
	public abstract void preCanvasUpdate( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract void postCanvasUpdate( CanvasDetails canvasDetails ) throws Exception;
	
	public abstract void preCanvasGet( Long canvasID ) throws Exception;
	
	/**
	 * This overload takes one canvas's parameters, details, view JSON and DataObject, together
	 * with a feature string.
	 */
	public abstract void postCanvasGet( CanvasParameters canvasParameters, CanvasDetails canvasDetails, JSONObject viewJson, DataObject canvasDO, String feature ) throws Exception;
	
	/**
	 * This overload takes a combined JSONArray of canvases and the config details DataObject, not
	 * a single canvas.
	 */
	public abstract void postCanvasGet( JSONArray combinedCanvas, DataObject configDetailsDO, CanvasParameters canvasParameters ) throws Exception;
	
	/**
	 * Receives the query and the scope Criteria and returns a Criteria, which the implementation
	 * builds from these inputs and the parameters.
	 */
	public abstract Criteria processCanvasGetCriteria( SelectQuery query, Criteria scopeCriteria, CanvasParameters canvasParameters ) throws Exception;
	
	public abstract void preCanvasDelete( Long canvasID ) throws Exception;
	
	public abstract void postCanvasDelete( Long canvasID ) throws Exception;
}
