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
 * Holds one canvas view record: its row fields, its CONFIGPROPS as JSON and, when requested, its
 * ui block and children. convertToJSON and constructConfigPropDetails render it into the JSON sent
 * out.
 */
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
    private JSONObject parserConfig;
    private boolean isRTLUser;
    private boolean isParseNeed;
    private Long tabId;
    private int featureType;
    private Long layoutId;
    private Integer status;
    private Integer source;

    private static final Logger LOGGER = Logger.getLogger(CanvasDetails.class.getName());
    private static CanvasConstants constants = CanvasConstants.getInstance();

    public CanvasDetails(String canvasName) {
        this.canvasName = canvasName;
    }

    /**
     * TYPE must be non-null because featureType is an int, and unboxing a null Integer throws
     * NullPointerException. isSubChild is only passed on to CanvasViewUtil.getCustomizationJSON.
     */
    public CanvasDetails(Row row, boolean isSubChild, boolean isChildNeeded) throws Exception {
        canvasId = (Long) row.get("CONFIGID");
        canvasName = (String) row.get("VIEWNAME");
        featureType = (Integer) row.get("TYPE");
        tabId = (Long) row.get("TABID");
        createdBy = row.get("CREATEDBY") != null ? (Long) row.get("CREATEDBY") : null;
        createdTime = row.get("CREATEDTIME") != null ? (Long) row.get("CREATEDTIME") : null;
        modifiedBy = row.get("LASTMODIFIEDBY") != null ? (Long) row.get("LASTMODIFIEDBY") : null;
        modifiedTime = row.get("LASTMODIFIEDTIME") != null ? (Long) row.get("LASTMODIFIEDTIME") : null;
        status = (Integer) row.get("STATUS");
        layoutId = row.get("RELATIONID") != null ? (Long) row.get("RELATIONID") : null;
        source = (Integer) row.get("SOURCE");
        try {
            // For feature type 10, CONFIGPROPS is ignored and the props stay empty. Malformed
            // CONFIGPROPS JSON is caught below and also yields an empty object, so canvasProps is
            // never null after this constructor.
            canvasProps = row.get("CONFIGPROPS") != null && featureType != 10 ? new JSONObject((String)row.get("CONFIGPROPS")) : new JSONObject();
            setCanvasProps(canvasProps);
        } catch (Exception e) {
            setCanvasProps(new JSONObject());
        }
        setCanvasId(canvasId);
        setCanvasName(canvasName);
        setFeatureType(featureType);
        setCreatedBy(createdBy);
        setModifiedBy(modifiedBy);
        setCreatedTime(createdTime);
        setModifiedTime(modifiedTime);
        setStatus(status);
        setSource(source);
        setTabId(tabId);
        if (featureType != 10) {
            setLayoutId(layoutId);
        }
        if (isChildNeeded) {
            // When isChildNeeded is false, uiDetails stays null and childrenInfo becomes an empty
            // array. optJSONArray returns null when "children" is absent or is not an array, so
            // childrenInfo can be null on this path.
            JSONObject viewObj = CanvasViewUtil.getCustomizationJSON(canvasId, featureType, isSubChild);
            setUiDetails(viewObj.optJSONObject("ui"));
            JSONArray children = viewObj.optJSONArray("children");
            childrenInfo = children;
        } else {
            childrenInfo = new JSONArray();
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

    public Long getTabId() { return tabId; }
    public void setTabId(Long tabId) {this.tabId = tabId;}

    public int getFeatureType() { return featureType; }
    public void setFeatureType(int featureType) { this.featureType = featureType; }

    public Long getLayoutId() { return layoutId; }
    public void setLayoutId(Long layoutId) { this.layoutId = layoutId; }

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }

    public Integer getSource() { return source; }
    public void setSource(Integer source) { this.source = source; }

    /**
     * JSONObject.put with a null value removes the key, so "ui" and "feature" are left out when
     * unset. A null id is different: String.valueOf turns it into the text "null". Any failure is
     * logged and yields a new empty object.
     */
    public JSONObject convertToJSON() {
        try {
            JSONObject viewJson = new JSONObject();
            viewJson.put("id", String.valueOf(getCanvasId()));
            viewJson.put("children", getChildrenInfo());
            viewJson.put("ui", getUiDetails());
            viewJson.put("type", "view");
            viewJson.put("feature", getFeatureName());
            return viewJson;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while converting into json", e); //No I18N
        }
        return new JSONObject();
    }

    /**
     * Writes into the caller's object and returns that same object. layout_id and tab_id are
     * omitted when null. The creator, modifier and time fields use String.valueOf, so a null
     * becomes the text "null".
     */
    public JSONObject constructConfigPropDetails(JSONObject viewJson) {
        try {
            viewJson.put("name", getCanvasName());
            viewJson.put("layout_id", getLayoutId() != null ? String.valueOf(getLayoutId()) : null);
            viewJson.put("created_by", String.valueOf(getCreatedBy()));
            viewJson.put("modified_by", String.valueOf(getModifiedBy()));
            viewJson.put("created_time", String.valueOf(getCreatedTime()));
            viewJson.put("modified_time", String.valueOf(getModifiedTime()));
            viewJson.put("tab_id",  getTabId() != null ? String.valueOf(getTabId()) : null);
            viewJson.put("canvas_enabled", getStatus());
            viewJson.put("source", getSource());

            // Props are copied last, so a prop key such as "name" overwrites the base field
            // written above.
            JSONObject props = getCanvasProps();
            if(props != null) {
                Set<String> keys = props.keySet();
                Iterator<String> i = keys.iterator();
                while(i.hasNext()) {
                    String key = i.next();
                    // Every prop value must be a String. Any other type fails this cast, and the
                    // method then returns a new empty object, while viewJson keeps the keys
                    // written so far.
                    String val = (String) props.get(key);
                    viewJson.put(key, val);
                }
            }
            return viewJson;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while inserting extra config details to main json", e);   //No I18N
        }
        return new JSONObject();
    }
}
