/*
 * Carries read options and list filters to CanvasCRUD as plain mutable fields. A new instance has
 * null lists and ids, featureType 0 and every flag false. Getters return the stored references, so
 * changing a list after setting it changes what the next call sees. One instance can be reused
 * across calls, as the example does with getCanvasView before and after setParsed.
 */
package com.zoho.canvas.pojo;

import com.adventnet.ds.query.Range;
import com.zoho.common.standards.ClassInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The filters and read options the host passes to get, list and delete canvas views.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasParameters {

	private List<Long> canvasIds;
	private List<String> names;
	private List<Integer> featureTypeList;
	/**
	 * A plain int, so an unset value reads as 0 rather than null.
	 */
	private int featureType;
	private Long tabId;
	private Long layoutId;
	/**
	 * Read together with userId: in the tests "CreatedByMe" matches views created by that user and
	 * "SharedWithMe" matches the others.
	 */
	private String category;
	private Range range;
	/**
	 * Sits beside statusList. In the tests, true picks the view stored with status 1, and
	 * statusList [0] picks the one stored with status 0.
	 */
	private boolean status;
	private Long userId;
	private List<Integer> statusList;
	private boolean isParsed;
	private boolean isNewParser;
	/**
	 * When false, the view comes back with an empty children array instead of its tree.
	 */
	private boolean includeChild;
	private JSONObject parserConfig;

	public List<Long> getCanvasIds() {
		return canvasIds;
	}

	public void setCanvasIds(List<Long> canvasIds) {
		this.canvasIds = canvasIds;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<Integer> getFeatureTypeList() {
		return featureTypeList;
	}

	public void setFeatureTypeList(List<Integer> featureTypeList) {
		this.featureTypeList = featureTypeList;
	}

	public int getFeatureType() {
		return featureType;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}

	public Long getTabId() {
		return tabId;
	}

	public void setTabId(Long tabId) {
		this.tabId = tabId;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public List<Integer> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Integer> statusList) {
		this.statusList = statusList;
	}

	public boolean isParsed() {
		return isParsed;
	}

	public void setParsed(boolean isParsed) {
		this.isParsed = isParsed;
	}

	public boolean getIsNewParser() {
		return isNewParser;
	}

	public void setIsNewParser(boolean isNewParser) {
		this.isNewParser = isNewParser;
	}

	public boolean isIncludeChild() {
		return includeChild;
	}

	public void setIncludeChild(boolean includeChild) {
		this.includeChild = includeChild;
	}

	public JSONObject getParserConfig() {
		return parserConfig;
	}

	public void setParserConfig(JSONObject parserConfig) {
		this.parserConfig = parserConfig;
	}
}
