/*
 * Holds one canvas configuration's metadata, props, UI details and children. It can be built from
 * a name alone or from a stored config row. The row constructor copies columns into fields, parses
 * CONFIGPROPS as JSON, and can load children and UI JSON through CanvasViewUtil. convertToJSON and
 * constructConfigPropDetails turn the state back into output JSON. If building fails, each of them
 * logs the error and returns an empty object.
 */
package com.zoho.canvas.pojo;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.common.standards.ClassInfo;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasDetails {

	private String canvasName;
	private Long canvasId;
	private String featureName;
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
	private DataObject dependentDO;
	private JSONObject parserConfig;
	private boolean isRTLUser;
	private boolean isParseNeed;
	private boolean isNewParser;
	private JSONObject dependentFeatureInfo;
	private Long tabId;
	private int featureType;
	private Long layoutId;
	private Integer status;
	private Integer source;
	private static final Logger LOGGER = Logger.getLogger(CanvasDetails.class.getName());
	private static CanvasConstants constants = CanvasConstants.getInstance();

    /**
     * Sets only the name, so every object field stays null (childrenInfo too, unlike the row
     * constructor), the booleans stay false and featureType is 0.
     */
    public CanvasDetails(String canvasName) {
        this.canvasName = canvasName;
    }
	
	/**
	 * The casts expect column types Long, String and Integer. TYPE is unboxed into an int, so a
	 * null TYPE throws NullPointerException here. isSubChild is only passed on to the
	 * customization lookup.
	 */
	public CanvasDetails( Row configDetails, boolean isSubChild, boolean getChildInfo ) throws Exception {
			this.canvasId = (Long)configDetails.get("CONFIGID");
			this.canvasName = (String)configDetails.get("VIEWNAME");
			this.featureType = (Integer)configDetails.get("TYPE");
			this.tabId = (Long)configDetails.get("TABID");
			// The optional audit columns keep null when absent; STATUS and SOURCE below are cast
			// as they come and may be null too.
			this.createdBy = configDetails.get("CREATEDBY") != null ? (Long)configDetails.get("CREATEDBY") : null;
			this.createdTime = configDetails.get("CREATEDTIME") != null ? (Long)configDetails.get("CREATEDTIME") : null;
			this.modifiedBy = configDetails.get("LASTMODIFIEDBY") != null ? (Long)configDetails.get("LASTMODIFIEDBY") : null;
			this.modifiedTime = configDetails.get("LASTMODIFIEDTIME") != null ? (Long)configDetails.get("LASTMODIFIEDTIME") : null;
			this.status =  (Integer) configDetails.get("STATUS");
			// A TYPE 10 row's RELATIONID is its owning view, not a layout, so it gets no layout id.
			this.layoutId = configDetails.get("RELATIONID") != null && this.featureType != 10 ? (Long)(configDetails.get("RELATIONID")) : null ;
		 	this.source =  (Integer) configDetails.get("SOURCE");
		 	try {
		 		// Type 10 configurations carry no props
		 		this.canvasProps = configDetails.get("CONFIGPROPS") != null && this.featureType != 10 ? new JSONObject((String)configDetails.get("CONFIGPROPS")) : new JSONObject();
				setCanvasProps(this.canvasProps);
			}catch (Exception e) {
				// Unparsable JSON, or a CONFIGPROPS value that is not a String, lands here, so a
				// bad stored value yields empty props and never fails the constructor.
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
		 	// With getChildInfo the UI and children come from the customization JSON via opt
		 	// lookups, so a missing "ui" or "children" key leaves that field null; without it,
		 	// children is an empty array and uiDetails stays null.
		 	if(getChildInfo){
		 		JSONObject viewObj = CanvasViewUtil.getCustomizationJSON(this.canvasId, this.featureType, isSubChild);
		 		setUiDetails(viewObj.optJSONObject("ui"));
		 		this.childrenInfo = viewObj.optJSONArray("children");
		 	}else{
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
	
	public JSONObject getDependentFeatureInfo(){
		return this.dependentFeatureInfo;
	}
	
	public void setDependentFeatureInfo(JSONObject relatedTo){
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

	public boolean getIsNewParser() {
		return isNewParser;
	}

	public void setIsNewParser(boolean isNewParser) {
		this.isNewParser = isNewParser;
	}
	
	public DataObject getDependentDO() {
		return dependentDO;
	}

	public void setDependentDO(DataObject dependentDO) {
		this.dependentDO = dependentDO;
	}

	/**
	 * The id is written with String.valueOf, so a null canvas id becomes the text "null".
	 * org.json's put with a null value removes the key, so null children, ui or feature name are
	 * left out of the output.
	 */
	public JSONObject convertToJSON(){
		try {
			JSONObject viewJson = new JSONObject();
			viewJson.put("id", String.valueOf(getCanvasId()));
			viewJson.put("children",getChildrenInfo());
			viewJson.put("ui",getUiDetails());
			viewJson.put("type", "view");
			viewJson.put("feature", getFeatureName());
			return viewJson;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while converting into json", e);
			return new JSONObject();
		}
	}

	/**
	 * Fills and returns the caller's viewJson itself. A null viewJson, or any other failure, is
	 * caught, and an empty object comes back; in that case the passed object may already be partly
	 * filled.
	 */
	public JSONObject constructConfigPropDetails(JSONObject viewJson){
		try{
			viewJson.put("name",getCanvasName());
			viewJson.put("layout_id", getLayoutId() != null ? String.valueOf(getLayoutId()) :null);
			// String.valueOf turns a null audit value into the text "null". layout_id and tab_id
			// are written as a real null instead, which removes those keys.
			viewJson.put("created_by", String.valueOf(getCreatedBy()));
			viewJson.put("modified_by", String.valueOf(getModifiedBy()));
			viewJson.put("created_time", String.valueOf(getCreatedTime()));
			viewJson.put("modified_time", String.valueOf(getModifiedTime()));
			viewJson.put("tab_id", getTabId() != null ? String.valueOf(getTabId()) : null);
			// A null status or source also removes its key.
			viewJson.put("canvas_enabled", getStatus());
			viewJson.put("source", getSource());
			viewJson.put("feature_type", getFeatureType());

			// Copy every stored config prop onto the output json
			JSONObject canvasProps = getCanvasProps();
			if(canvasProps != null) {
				Set<String> keys = canvasProps.keySet();
				for(String prop : keys) {
					// Props are written after the fixed fields, so a prop with the same key wins.
					// For example, props {"name":"X"} replace the canvas name with "X".
					viewJson.put(prop, canvasProps.get(prop));
				}
			}
			return viewJson;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while inserting extra config details to main json", e);
			return new JSONObject();
		}
	}

	
}
