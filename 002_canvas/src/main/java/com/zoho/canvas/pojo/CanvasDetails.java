package com.zoho.canvas.pojo;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.common.standards.ClassInfo;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A canvas view read from a row and turned into JSON by convertToJSON and
 * constructConfigPropDetails.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasDetails { 

	private String canvasName;

	private Long canvasId;

	private String featureName;

	// check whether json is parsed/not
	private boolean isParsed;

	private JSONArray childrenInfo;

	private JSONObject uiDetails;

	private Long createdBy;

	private Long createdTime;

	private Long modifiedBy;

	private Long modifiedTime;

	private Integer fromRange;

	private Integer toRange;

	private JSONObject canvasProps;

	private DataObject dataObject;

	private JSONObject parserConfig;

	private boolean isRTLUser;

	private boolean isParseNeed;

	private JSONObject dependentFeatureInfo;

	private Long tabId;

	private int featureType;

	private Long layoutId;

	private Integer status;

	private Integer source;	

	private static final Logger LOGGER = Logger.getLogger(CanvasDetails.class.getName());

	/**
	 * CanvasConstants keeps its keys as instance fields, so one instance is held for the whole
	 * class.
	 */
	private static CanvasConstants constants = CanvasConstants.getInstance();

	public CanvasDetails(String canvasName) {
		this.canvasName = canvasName;
	}

	/**
	 * isChildNeeded loads ui and children through CanvasViewUtil; isSubChild is only passed on to
	 * it.
	 */
	public CanvasDetails(Row row,boolean isSubChild,boolean isChildNeeded) throws Exception {

		this.canvasId = (Long) row.get("CONFIGID");

		this.canvasName = (String) row.get("VIEWNAME");

		// TYPE is unboxed into an int, so a row with a null TYPE throws NullPointerException here.
		this.featureType = (Integer) row.get("TYPE");
		
		this.tabId = (Long) row.get("TABID");

		this.createdBy = row.get("CREATEDBY") != null ? (Long) row.get("CREATEDBY") : null;

		this.createdTime = row.get("CREATEDTIME") != null ? (Long) row.get("CREATEDTIME") : null;

		this.modifiedBy = row.get("LASTMODIFIEDBY") != null ? (Long) row.get("LASTMODIFIEDBY") : null;

		this.modifiedTime = row.get("LASTMODIFIEDTIME") != null ? (Long) row.get("LASTMODIFIEDTIME") : null;
		
		this.status = (Integer) row.get("STATUS");		
		
		this.layoutId = row.get("RELATIONID") != null ? (Long) row.get("RELATIONID") : null;	

		this.source = (Integer) row.get("SOURCE");

		try { // extra properties are stored as JSON in CONFIGPROPS
			// For featureType 10, CONFIGPROPS is ignored and props start empty. Invalid JSON or a
			// non-string column value lands in the catch, which also leaves props empty.
			this.canvasProps = row.get("CONFIGPROPS") != null && this.featureType != 10 ? new JSONObject(((String)row.get("CONFIGPROPS"))) : new JSONObject();
			setCanvasProps(this.canvasProps);
		} catch (Exception e) {
			setCanvasProps(new JSONObject());
		}

		setCanvasId(this.canvasId);
		setCanvasName(this.canvasName);
		setFeatureType(this.featureType);
		setCreatedBy(this.createdBy);
		setModifiedBy(this.modifiedBy);
		setCreatedTime(this.createdTime);
		setModifiedTime(this.modifiedTime);
		setStatus(this.status);
		setSource(this.source);		
		setTabId(this.tabId);
		if(this.featureType != 10) {
			setLayoutId(this.layoutId);
		}
		// optJSONObject and optJSONArray return null for missing keys, so here uiDetails and
		// childrenInfo may be null. The else branch gives an empty children array and leaves
		// uiDetails null.
		if(isChildNeeded){
			JSONObject viewObj =CanvasViewUtil.getCustomizationJSON(canvasId,featureType,isSubChild);
			setUiDetails(viewObj.optJSONObject(constants.ui));		
			this.childrenInfo =viewObj.optJSONArray(constants.children);		
		} else {
			this.childrenInfo = new JSONArray();
		}		
	}

	public String getCanvasName() {
		return canvasName;
	}

	public void setCanvasName(String canvasName) {
		this.canvasName = canvasName;
	}

	public Long getCanvasId() {
		return canvasId;
	}

	public void setCanvasId(Long canvasId) {
		this.canvasId = canvasId;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public JSONObject getDependentFeatureInfo() {
		return dependentFeatureInfo;
	}

	public void setDependentFeatureInfo(JSONObject relatedTo) {
		this.dependentFeatureInfo = relatedTo;
	}

	public boolean isParsed() {
		return isParsed;
	}

	public void setParsed(boolean isParsed) {
		this.isParsed = isParsed;
	}

	public JSONArray getChildrenInfo() {
		return childrenInfo;
	}

	public void setChildrenInfo(JSONArray childrenInfo) {
		this.childrenInfo = childrenInfo;
	}

	public JSONObject getUiDetails() {
		return uiDetails;
	}

	public void setUiDetails(JSONObject uiDetails) {
		this.uiDetails = uiDetails;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public Long getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Long modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public Integer getFromRange() {
		return fromRange;
	}

	public void setFromRange(Integer fromRange) {
		this.fromRange = fromRange;
	}

	public Integer getToRange() {
		return toRange;
	}

	public void setToRange(Integer toRange) {
		this.toRange = toRange;
	}

	public JSONObject getCanvasProps() {
		return canvasProps;
	}

	public void setCanvasProps(JSONObject canvasProps) {
		this.canvasProps = canvasProps;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}	

	public JSONObject getParserConfig() {
		return parserConfig;
	}

	public void setParserConfig(JSONObject parserConfig) {
		this.parserConfig = parserConfig;
	}

	public boolean isRTLUser() {
		return isRTLUser;
	}

	public void setRTLUser(boolean isRTLUser) {
		this.isRTLUser = isRTLUser;
	}

	public boolean isParseNeed() {
		return isParseNeed;
	}

	public void setParseNeed(boolean isParseNeed) {
		this.isParseNeed = isParseNeed;
	}

	public Long getTabId() {
		return tabId;
	}

	public void setTabId(Long tabId) {
		this.tabId = tabId;
	}	

	public int getFeatureType() {
		return featureType;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}	

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}   


	/**
	 * id is always a string, and a null canvasId becomes "null". org.json drops keys put with a
	 * null value, so absent children, ui or feature are left out. Any failure is logged and an
	 * empty object is returned.
	 */
	public JSONObject convertToJSON() {    	

		try {
			JSONObject viewJson = new JSONObject();
			viewJson.put(constants.id,String.valueOf(this.getCanvasId()));
			viewJson.put(constants.children,this.getChildrenInfo());
			viewJson.put(constants.ui,this.getUiDetails());
			viewJson.put(constants.type,constants.view);
			viewJson.put(constants.feature,this.getFeatureName());

			return viewJson;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"CanvasDetails : Exception occured while converting into json",e);
			return new JSONObject();
		}
	}


	/**
	 * Adds fields to the caller's viewJson and returns that same object.
	 */
	public JSONObject constructConfigPropDetails(JSONObject viewJson){
		try
		{
			
			viewJson.put(constants.name,this.getCanvasName());			
			viewJson.put(constants.layout_id, this.getLayoutId() != null ? String.valueOf(this.getLayoutId()) : null);
			// String.valueOf turns a null creator, modifier or time into the string "null",
			// whereas a null layout_id, tab_id, status or source leaves the key out.
			viewJson.put(constants.created_by,String.valueOf(this.getCreatedBy()));
			viewJson.put(constants.modified_by,String.valueOf(this.getModifiedBy()));
			viewJson.put(constants.created_time,String.valueOf(this.getCreatedTime()));
			viewJson.put(constants.modified_time,String.valueOf(this.getModifiedTime()));	
			viewJson.put(constants.tab_id,this.getTabId() != null ? String.valueOf(this.getTabId()) : null); 
			viewJson.put(constants.canvas_enabled,this.getStatus()); 
			viewJson.put(constants.source,this.getSource()); 

			// Props are copied last, so a prop with the same name as a key above replaces it.
			JSONObject props = this.getCanvasProps();

			if(props != null){			
				Set<String> keys = props.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					// Every prop value must be a string. Any other type throws, and the catch
					// returns a new empty object while viewJson keeps the keys already put.
					String val = (String) props.get(key);
					viewJson.put(key, val);
				}  
			} 
			return viewJson; 
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"CanvasDetails : Exception occured while inserting extra config details to main json",e);
			return new JSONObject();
		}
	}    
}
