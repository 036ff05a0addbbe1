package com.zoho.canvas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.DOIterator;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.crud.CanvasCRUD;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.common.standards.ClassInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasViewUtil {
    /** The constant LOGGER to use it our code to do logging. **/
    public static final Logger LOGGER = Logger.getLogger(CanvasViewUtil.class.getName());
	
	private static CanvasConstants constants=CanvasConstants.getInstance();
	
	/**
	 * Returns null when anything fails; the cause is only logged.
	 */
	public static JSONObject getCustomizationJSON(Long viewId,Integer featureType,boolean isSubChild) {
		try {

			DataObject canvasDO = constructCanvasViewDO(viewId);
			JSONObject viewJSONObj = constructViewObjectFromDB(canvasDO, viewId, featureType);
			// With isSubChild the tree is returned as built, without resolving embedded views.
			// Either way the result is re-parsed from text, so the caller gets a fresh object.
			String jsonStr = (isSubChild)? viewJSONObj.toString() : getSubChildren(canvasDO, viewJSONObj).toString();
			viewJSONObj = new JSONObject(jsonStr);
			return viewJSONObj;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Customization Exception : ", e);
		}
		return null;
	}

	public static DataObject constructCanvasViewDO(Long viewId) {
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
			sq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));

			sq.addJoin(new Join("CrmViewSettings", "CrmViewComponents", new String[] { "CONFIGID" },
					new String[] { "CONFIGID" }, 1));
			// Matches settings rows by CONFIGID or by RELATIONID, so rows related to viewId are
			// loaded along with the view itself. getSubChildren can resolve only views loaded
			// here.
			Criteria cr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), viewId, 0);
			cr = cr.or(new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), viewId, 0));

			sq.setCriteria(cr);
			sq.addSortColumn(new SortColumn("CrmViewComponents", "VIEWCOMPONENTID", true));

            // Rows are read in pages of 2000 and merged into one DataObject, so the tree walk has
            // every component in memory. Returns null on failure.
            DOIterator iterator = new DOIterator(sq, 2000);
            DataObject viewComponentDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
            while (iterator.hasNext()) {
                DataObject subObj = iterator.next();
                if (subObj != null && !subObj.isEmpty()) {
                    viewComponentDO.merge(subObj);
                }
            }
			return viewComponentDO;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Customization Exception in constructCanvasViewDO : ", e);
		}
		return null;
	}

	/**
	 * Expects canvasDO to hold viewId's components, as built by constructCanvasViewDO.
	 */
	public static JSONObject constructViewObjectFromDB(DataObject canvasDO,	Long viewId, Integer featureType) {
		JSONObject viewJSON = null;
		try {
			Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"),
					Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), 0);
			cr = cr.and(new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewId, 0));

			// The root component is the row whose PARENTCOMPONENTID is matched against its own
			// VIEWCOMPONENTID. If viewId has no such row, primaryRow is null, and the resulting
			// exception is logged and null returned.
			Row primaryRow = canvasDO.getRow("CrmViewComponents", cr);
			Long primaryComponentId = (Long) primaryRow.get("VIEWCOMPONENTID");

			viewJSON = constructComponentObject(primaryComponentId, canvasDO, featureType);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Customization Exception in constructViewObjectFromDB : ", e);
		}
		return viewJSON;
	}

	/**
	 * Same as the overload above, but reads only this view's components, 500 rows per page. It
	 * checks for a missing root row explicitly and returns null instead of throwing in every
	 * failure case.
	 */
	public static JSONObject constructViewObjectFromDB(Long viewId, Integer featureType) throws Exception {
		JSONObject viewJSON = null;
        String msg = "";
	    try {
		    SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
		    sq.addSelectColumn(Column.getColumn(null, "*"));
		    sq.setCriteria(new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewId, 0));
			sq.addSortColumn(new SortColumn("CrmViewComponents", "VIEWCOMPONENTID", true));

            DOIterator iterator = new DOIterator(sq, 500);
            DataObject viewComponentDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
            while (iterator.hasNext()) {
                DataObject subObj = iterator.next();
                if (subObj != null && !subObj.isEmpty()) {
                    viewComponentDO.merge(subObj);
                }
            }
		    
		    Criteria primaryRowCrt = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), 0);
		    Row primaryRow = viewComponentDO.getRow("CrmViewComponents", primaryRowCrt);
		    if (primaryRow == null) {
                msg = "CanvasView : Unable to get primary row for the view : ";
		        LOGGER.log(Level.SEVERE, msg, viewId);
		        return null;
		    }
		    Long primaryComponentId = (Long) primaryRow.get("VIEWCOMPONENTID");

		    viewJSON = constructComponentObject(primaryComponentId, viewComponentDO, featureType);
		} catch (Exception e) {
			msg = "constructViewObjectFromDB -> ::: error in constructing view json";
			LOGGER.log(Level.SEVERE, msg, e);
			return null;
		}
	    return viewJSON;
	}

	public static JSONObject constructComponentObject(Long componentId, DataObject viewComponentDO,
			Integer featureType) throws Exception {
		JSONObject componentJSON;
		String jsonStr = null;
		String msg = "";
		try {

			LOGGER.log(Level.INFO, "CanvasView :::: Going to form component object for ", componentId);
			Row componentRow = viewComponentDO.getRow("CrmViewComponents",
					new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), componentId, 0));

			// A null PROPERTIES becomes the text "null", which fails to parse. The catch logs the
			// raw text with the component id and rethrows, so one bad row fails the whole tree.
			// Each enclosing level of the recursion logs the same exception again.
			jsonStr = String.valueOf(componentRow.get("PROPERTIES"));
			Long crmid = (Long) componentRow.get("CRMCOMPONENTID");

			componentJSON = new JSONObject(jsonStr);
			componentJSON.put("componentid", String.valueOf(componentId));

			if (crmid != null) {
				// A stored "id" is kept only when it contains "_profileimage"; otherwise a
				// non-null CRMCOMPONENTID replaces it. getSubChildren later matches sub-views on
				// this "id".
				if (!componentJSON.has("id") || !componentJSON.get("id").toString().contains("_profileimage")) {
					componentJSON.put("id", String.valueOf(crmid));
				}
			}

			JSONArray children = constructChildObject(componentId, viewComponentDO, featureType);
			componentJSON.put("children", children);
		} catch (Exception e) {
			msg = "constructComponentObject -> Error in componentId ::: " + componentId + "::: Component String to be parsed as json :::: "	+ jsonStr;
			LOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
		return componentJSON;
	}

	public static JSONArray constructChildObject(Long componentId, DataObject viewComponentDO,
			Integer featureType) throws Exception {
		LOGGER.log(Level.INFO, "CanvasView :::: Going to form child object for ", componentId);
		JSONArray childArray = new JSONArray();
		JSONObject childObj;

		Criteria childCrt = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), componentId, 0);
		// Children are rows whose PARENTCOMPONENTID is componentId. The second condition keeps out
		// the root row, which the root lookup finds by matching its PARENTCOMPONENTID against its
		// own VIEWCOMPONENTID. Without it the root would be listed as its own child and the
		// recursion would never end.
		childCrt = childCrt.and(new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), 1));

		Iterator<Row> rowItr = viewComponentDO.getRows("CrmViewComponents", childCrt);
		while (rowItr.hasNext()) {
			Row childRow = rowItr.next();
			Long childId = (Long) childRow.get("VIEWCOMPONENTID");

			childObj = constructComponentObject(childId, viewComponentDO, featureType);

			childArray.put(childObj);

		}

		return childArray;
	}
	
	/**
	 * Resolves placeholders for embedded views in place. Direct children of type "view", and
	 * "Custom Layout" components with no children yet, receive the children of the sub-view whose
	 * config id is their "id". The same configDO is passed to every level, so only sub-views whose
	 * CrmViewSettings rows are already in it get resolved. Any other id keeps its children as they
	 * were. Returns viewJSONObj serialized after the changes.
	 */
	public static String getSubChildren(DataObject configDO, JSONObject viewJSONObj) throws Exception {
		String msg = "";
		try {
			JSONArray childrenNodes = viewJSONObj.getJSONArray("children") ;
			int childrenLength = childrenNodes.length();
			JSONArray promisesArr = new JSONArray();
			for(int ind = 0; ind < childrenLength ; ind++){
				JSONObject currJson = childrenNodes.getJSONObject(ind);
				String type = currJson.optString("type");
				JSONArray subChildren = currJson.getJSONArray("children");
				if(("component".equals(type) && "Custom Layout".equals(currJson.optString("theme")) && subChildren.length() > 0 == false) || "view".equals(type)) {
					Long childId = currJson.getLong("id");
					promisesArr.put(childId);
				}
				if("Tab Layout".equals(currJson.optString("theme")) && currJson.getJSONArray("children") != null && currJson.getJSONArray("children").length() > 0) {
					// The returned string is only collected to be dropped by the numeric filter
					// below. This call is needed for the in-place change it makes to currJson's
					// children.
					promisesArr.put(getSubChildren(configDO,currJson));
				}
				if(("custom_column".equals(type) && "Custom Layout".equals(currJson.optString("theme")) || "component".equals(type) && ("Canvas Flex Component".equals(currJson.optString("theme")) || "Canvas Data Table".equals(currJson.optString("theme")))) ) {
					promisesArr.put(getSubChildren(configDO,currJson));
				}
			}
			int promiseslen = promisesArr.length();
			ArrayList<Long> listdata = new ArrayList<Long>();
			for(int list=0;list<promiseslen;list++) {
				// Keeps only numeric ids. optLong yields 0 for the serialized JSON put by the
				// recursive calls, so those entries are dropped, and so is an id of 0.
				if(promisesArr.optLong(list)!=0) {
					listdata.add(promisesArr.getLong(list));
				}
			}
			DataObject childConfigDO = null;
			if (listdata.size() > 0) {
				childConfigDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
				Criteria cr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), listdata.toArray(), 8);
				Iterator<Row> rows = configDO.getRows("CrmViewSettings", cr);
				while (rows.hasNext()) {
					Row row = rows.next();
					// Carries the settings row together with its rows in the other tables of
					// configDO. This lets constructViewObjectFromDB below find the sub-view's
					// components in childConfigDO.
					childConfigDO.merge(configDO.getDataObject(configDO.getTableNames(), row));
				}
			}
			JSONArray childList = new JSONArray();
			JSONObject returnObj = new JSONObject();
			if (childConfigDO != null) {
				Iterator<Row> rowItr = childConfigDO.getRows("CrmViewSettings");
				while (rowItr.hasNext()) {
					Row row = rowItr.next();
					Long configId =  (Long) row.get("CONFIGID");
					// A null TYPE fails on unboxing, and the exception is rethrown to the caller.
					int featureType = (Integer) row.get("TYPE");
					returnObj = constructViewObjectFromDB(childConfigDO, configId,	featureType);
					// Each sub-view is expanded recursively against the same configDO before it is
					// grafted in.
					childList.put(new JSONObject(getSubChildren(configDO,returnObj)));
				}
			}
			int childlen = childList.length();
			if(childlen> 0) {
				
				int len = childrenNodes.length();
				for(int i = 0; i < len; i++) {
					for(int j = 0; j < childlen; j++) {
						Long parentId = null;
						Long parentCompId = null;
						// Each direct child is matched by its "id" when present and non-zero,
						// otherwise by "componentid". A sub-view's root JSON carries its
						// CRMCOMPONENTID as "id" when it has one. So a placeholder
						// {"type":"view","id":"42"} takes the children of the sub-view whose root
						// has id 42. getLong returns a primitive, so the Long on the other side is
						// compared by value.
						if (childrenNodes.optJSONObject(i) != null && childrenNodes.getJSONObject(i).has("id") && childrenNodes.getJSONObject(i).optLong("id") != 0) {
							parentId = childrenNodes.getJSONObject(i).getLong("id");
						} else if (childrenNodes.optJSONObject(i) != null && childrenNodes.getJSONObject(i).has("componentid") && childrenNodes.getJSONObject(i).optLong("componentid") != 0) {
							parentCompId = childrenNodes.getJSONObject(i).getLong("componentid");
						}
						if((childList.getJSONObject(j).has("id") && parentId != null && childList.getJSONObject(j).getLong("id") == parentId) || (childList.getJSONObject(j).has("componentid") && parentCompId != null && childList.getJSONObject(j).getLong("componentid") == parentCompId)) {
							childrenNodes.getJSONObject(i).put("children", childList.getJSONObject(j).getJSONArray("children"));
						}
					}
				}
			}
			return viewJSONObj.toString();
		} catch (Exception e) {
			msg = "getSubChildrenNew -> Error in componentId ::: " + viewJSONObj;
			LOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
	}
	
	public static DataObject getCanvasViewDOById(Long canvasId) throws Exception {
		ArrayList<Long> viewList = new ArrayList<>();
		// A null id leaves the list empty, so no CONFIGID filter is added here.
		if (canvasId != null) {
			viewList.add(canvasId);
		}
		CanvasParameters canvasParams = new CanvasParameters();
		canvasParams.setCanvasIds(viewList);
		return getCanvasViewDOBasedOnConditions(canvasParams);
	}

	public static DataObject getCanvasViewDOById(List<Long> canvasViewList) throws Exception {
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));
			Criteria crt = null;
			// A null or empty list sets no criteria and no range, so every CrmViewSettings row is
			// fetched.
			if (canvasViewList != null && canvasViewList.size() > 0) {
				crt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"),	canvasViewList.toArray(), 8);
			}

			sq.setCriteria(crt);
			return PersistenceUtil.getPersistenceHandle().get(sq);
		} catch (Exception e) {
			String msg = "getCanvasViewDOById -> Error in fetching canvas DO :::";
			LOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
	}
	
	public static DataObject getCanvasViewDOBasedOnConditions(CanvasParameters canvasParams) throws Exception {
		try {
			List<Long> canvasViewList = canvasParams.getCanvasIds();
			List<String> canvasViewNames = canvasParams.getNames();
			
			List<Integer> featureTypeList = canvasParams.getFeatureTypeList();
			int featureType = canvasParams.getFeatureType();

			Long tabId = canvasParams.getTabId();
			Long layoutId = canvasParams.getLayoutId();

			String category = canvasParams.getCategory();
			Range range = canvasParams.getRange();
			boolean status = canvasParams.isStatus();
			Long currentUserId = canvasParams.getUserId();

			SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));
			Criteria cr = null, viewCrt, createdCrt, sharedCrt, statusCrt, featureCrt, layoutCrt;

			// All filters below are combined with AND, and a filter whose input is null, empty or
			// 0 is left out. featureType and featureTypeList may both apply. status false adds no
			// STATUS filter at all. A category other than the two handled adds nothing.
			if (tabId != null) {
				cr = new Criteria(Column.getColumn("CrmViewSettings", "TABID"), tabId, 0);
			}

			if (canvasViewList != null && canvasViewList.size() > 0) {
				viewCrt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"),	canvasViewList.toArray(), 8);
				cr = cr != null ? cr.and(viewCrt) : viewCrt;
			}

			if (canvasViewNames != null && canvasViewNames.size() > 0) {
				viewCrt = new Criteria(Column.getColumn("CrmViewSettings", "VIEWNAME"),	canvasViewNames.toArray(), 8);
				cr = cr != null ? cr.and(viewCrt) : viewCrt;
			}

			if(featureType != 0) {
				featureCrt = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureType, 0);
				cr = cr != null ? cr.and(featureCrt) : featureCrt;
			}
			
			if (featureTypeList != null && featureTypeList.size() > 0) {
				featureCrt = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureTypeList.toArray(), 8);
				cr = cr != null ? cr.and(featureCrt) : featureCrt;
			}

			if (layoutId != null) {
				layoutCrt = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), layoutId, 0);
				cr = cr != null ? cr.and(layoutCrt) : layoutCrt;
			}

			if ("CreatedByMe".equals(category)) {
				createdCrt = new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), currentUserId, 0);
				cr = cr != null ? cr.and(createdCrt) : createdCrt;
			}

			if ("SharedWithMe".equals(category)) {
				sharedCrt = new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), currentUserId, 1);
				// Rows with a null CREATEDBY count as shared.
				sharedCrt = sharedCrt.or(new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), null, 0));
				cr = cr != null ? cr.and(sharedCrt) : sharedCrt;
			}

			if (status) {
				statusCrt = new Criteria(Column.getColumn("CrmViewSettings", "STATUS"), 1, 0);
				cr = cr != null ? cr.and(statusCrt) : statusCrt;
			}
			// The handler receives both the criteria built so far and the query itself. It may add
			// conditions or a range of its own.
			cr = CanvasHandler.getInstance().processCanvasGetCriteria(sq, cr, canvasParams);

			sq.setCriteria(cr);
			// The default range (0, 25) applies only when neither the caller nor the handler set
			// one.
			if (range == null && sq.getRange() == null) {
				range = new Range(0, 25);
			}
			sq.setRange(range);
			return PersistenceUtil.getPersistenceHandle().get(sq);
		} catch (Exception e) {
			String msg = "getCanvasViewDOBasedOnConditions -> Error in fetching canvas DO ::: ";
			LOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
	}
	
	/**
	 * Returns null on failure; the exception is only logged.
	 */
	public static DataObject getCanvasViewDOByViewId(CanvasDetails canvasDetails) throws Exception {
		try {
			Long tabId = canvasDetails.getTabId();
			String featureName = canvasDetails.getFeatureName();
			int featureType = canvasDetails.getFeatureType();
	        Long canvasViewId = canvasDetails.getCanvasId();
	        Integer fromIndex = canvasDetails.getFromRange();
	        Integer toIndex = canvasDetails.getToRange();
	        
			SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));
			Criteria cr = null, cr1, cr2;

			if (tabId != null) {
				cr = new Criteria(Column.getColumn("CrmViewSettings", "TABID"), tabId, 0);
			}

			cr1 = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"),	canvasViewId, 0);
			cr = cr != null ? cr.and(cr1) : cr1;

			if (featureName != null) {
				cr2 = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureType, 0);
				cr = cr != null ? cr.and(cr2) : cr2;
			}

			sq.setCriteria(cr);
			sq.setRange(new Range(fromIndex, toIndex));
			return PersistenceUtil.getPersistenceHandle().get(sq);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Canvas View: Exception while getting config DO in getCanvasViewDOByViewId ::: ", e);
		}
		return null;
	}

	
	/**
	 * Collects ids from the top-level children: fields, related lists, actions, buttons, and
	 * related lists held back by static_comp. It then groups Table Layout related lists by
	 * theme_type. A field id that carries a parent_id is joined with separator; parent "p1", id
	 * "f2" and ":" give "p1:f2".
	 */
	public static JSONObject getCanvasTypeVsIds(JSONObject viewsJson, JSONArray static_comp,String separator) {
		JSONObject objId = new JSONObject();
		JSONArray fields = new JSONArray();
		JSONArray relfields = new JSONArray();
		JSONArray children = viewsJson.getJSONArray("children");
		JSONArray action = new JSONArray();
		JSONArray button = new JSONArray();
		JSONArray staticrelatedlist = new JSONArray();
		JSONArray table_rl = new JSONArray();
		int childlen = children.length();
		for(int val=0;val<childlen;val++) {
			String type =children.getJSONObject(val).getString("type");
			JSONArray relArr = new JSONArray();
			if("component".equals(type)) {
				relArr = getComponentIds(children.getJSONObject(val),separator);
				int relLen = relArr.length();
				for(int i=0;i<relLen;i++){
					boolean static_related_list=false;
					// A related list whose object has any key listed in static_comp goes only into
					// static_relatedlist.
					if(relArr.getJSONObject(i).has("relatedlist")){
						JSONObject relatedlist = relArr.getJSONObject(i).getJSONObject("relatedlist");
						if(static_comp!=null){
							int staticLen = static_comp.length();
							for(int j=0;j<staticLen;j++){
								String value=static_comp.getString(j);
								if(relatedlist.has(value)){
									staticrelatedlist.put(value);
									static_related_list=true;
								}
							}
						}
						if(!static_related_list)
							relfields.put(relatedlist);
					}
					if(relArr.getJSONObject(i).has("table_rl")){
						JSONArray table_arr = relArr.getJSONObject(i).getJSONArray("table_rl");
						int tableRlLen = table_arr.length();
						for(int t = 0;t < tableRlLen;t++){
							if(static_comp!=null){
								// table_rl ids named in static_comp are left out.
								if(!static_comp.toList().contains(table_arr.get(t))){
									table_rl.put(table_arr.get(t));
								}
							}else{
								table_rl.put(table_arr.get(t));
							}
						} 
					}
					if(relArr.getJSONObject(i).has("action")){
						int len = relArr.getJSONObject(i).getJSONArray("action").length();
						for(int j=0;j<len;j++)
							action.put(relArr.getJSONObject(i).getJSONArray("action").get(j));
					}
					if(relArr.getJSONObject(i).has("button")){
						int len = relArr.getJSONObject(i).getJSONArray("button").length();
						for(int j=0;j<len;j++)
							button.put(relArr.getJSONObject(i).getJSONArray("button").get(j));
					}
					if(relArr.getJSONObject(i).has("fields")){
						int len = relArr.getJSONObject(i).getJSONArray("fields").length();
						for(int j=0;j<len;j++)
							fields.put(relArr.getJSONObject(i).getJSONArray("fields").get(j));
					}
				}
			}
			else if("field".equals(type)) {
				String id = children.getJSONObject(val).getString("id");
				if(children.getJSONObject(val).has("parent_id")) {
					String parentid = children.getJSONObject(val).getString("parent_id");
					fields.put(parentid + separator +id);
				}else {
					fields.put(id);
				}
			}
			else if("action".equals(type)) {
				String id = children.getJSONObject(val).getString("id");
				action.put(id);
			} 
			else if("button".equals(type)) {
				String id = children.getJSONObject(val).getString("id");
				button.put(id);
			} 
		}
		objId.put("fields", fields);
		objId.put("relatedlist",relfields);
		objId.put("action", action);
		objId.put("button", button);
		objId.put("static_relatedlist", staticrelatedlist);
		objId.put("table_relatedlist", table_rl);
		getRelatedListIdsBasedOnTheme(viewsJson, objId, table_rl);
		return objId;
	}
	
	/**
	 * Flattens a component subtree into single-key objects ("fields", "button", "action" or
	 * "relatedlist"), descending into "component" and "row" children. Only "field" children of a
	 * related list are taken. Related lists with theme "Table Layout" are also listed under
	 * "table_rl". A related list without "theme", or any other error, makes the method log and
	 * return null.
	 */
	public static JSONArray getComponentIds(JSONObject compChildren, String separator) {
		try {
			JSONArray children = compChildren.getJSONArray("children");
			int childlen = children.length();
			JSONArray fields =new JSONArray();
			JSONArray table_rl_list = new JSONArray();
			JSONObject table_rl = new JSONObject();
			for(int child=0;child<childlen;child++) {
				String type =children.getJSONObject(child).getString("type");
				JSONArray compArr = new JSONArray();
				JSONObject values = new JSONObject();
				if("field".equals(type)) {
					String id = children.getJSONObject(child).getString("id");
					JSONArray compfield = new JSONArray();
					if(children.getJSONObject(child).has("parent_id")) {
						String parentid = children.getJSONObject(child).getString("parent_id");
						compfield.put(parentid + separator + id);
					}
					else {
						compfield.put(id);
					}
					values.put("fields", compfield);
					fields.put(values);
				}
				else if("button".equals(type)) {
					String id = children.getJSONObject(child).getString("id");
					JSONArray button = new JSONArray();
					button.put(id);
					values.put("button", button);
					fields.put(values);
				}
				else if("action".equals(type)) {
					String id = children.getJSONObject(child).getString("id");
					JSONArray action = new JSONArray();
					action.put(id);
					values.put("action", action);
					fields.put(values);
				} else if ("component".equals(type) || "row".equals(type)) {
					compArr = getComponentIds(children.getJSONObject(child),separator);
					int compLen = compArr.length();
					for(int i=0;i<compLen;i++){
						fields.put(compArr.get(i));
					}
				} else if ("relatedlist".equals(type)) {
					JSONObject relatedlist = new JSONObject();
					JSONObject compObj = children.getJSONObject(child);
					String id = compObj.getString("id");
					JSONArray relArray = new JSONArray();
					JSONArray relChildren = compObj.getJSONArray("children");
					int rellen = relChildren.length();
					for(int relval = 0;relval<rellen;relval++) {
						String reltype = relChildren.getJSONObject(relval).getString("type");
						if("field".equals(reltype)) {
							String relid = relChildren.getJSONObject(relval).getString("id");
							if(relChildren.getJSONObject(relval).has("parent_id")) {
								String parentid = relChildren.getJSONObject(relval).getString("parent_id");
								relArray.put(parentid + separator +relid);
							}
							else {
								relArray.put(relid);
							}
						}
					}
					if("Table Layout".equals(compObj.getString("theme"))) {
						table_rl_list.put(id);
					}
					relatedlist.put(id,relArray);
					values.put("relatedlist", relatedlist);
					fields.put(values);
					table_rl.put("table_rl", table_rl_list);
					fields.put(table_rl);
				}
			}
			return fields;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getComponentIds ::: ", e);
		}
		return null;
	}
	
	/**
	 * Walks the whole tree and adds each Table Layout related list already in table_rl to objId.
	 * The key is the list's theme_type, or "default_table_theme_relatedlist" when it has none.
	 * Every node must carry a "children" array. A node without one stops the walk of its own
	 * sibling list, and what was added so far is kept.
	 */
	public static void getRelatedListIdsBasedOnTheme(JSONObject viewsJson, JSONObject objId, JSONArray table_rl) {
		try {
			JSONArray children = viewsJson.getJSONArray("children");
			int childLen = children.length();
			for (int i = 0; i < childLen; i++) {
				JSONObject compObj = children.getJSONObject(i);
				String comp_type = compObj.getString("type");
				String theme = compObj.optString("theme");
	
				if (theme != null && "relatedlist".equals(comp_type) && "Table Layout".equals(theme)) {
					String theme_type = compObj.optString("theme_type");
					String id = compObj.getString("id");
	
					if (table_rl.toList().contains(id)) {
						if (compObj.has("theme_type")) {
							if (objId.has(theme_type)) {
								JSONArray themeList = objId.getJSONArray(theme_type);
								themeList.put(id);
								objId.put(theme_type, themeList);
							} else {
								objId.put(theme_type, new JSONArray(Arrays.asList(id)));
							}
						} else {
							String default_theme_type = "default_table_theme_relatedlist";
							if (objId.has(default_theme_type)) {
								JSONArray default_theme_list = objId.getJSONArray(default_theme_type);
								default_theme_list.put(id);
								objId.put(default_theme_type, default_theme_list);
							} else {
								objId.put(default_theme_type, new JSONArray(Arrays.asList(id)));
							}
						}
					}
				}
				if(children.getJSONObject(i).getJSONArray("children").length() > 0){
					getRelatedListIdsBasedOnTheme(children.getJSONObject(i), objId, table_rl);	
				}
	
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getRelatedListIdsBasedOnTheme ::: ", e);
		}
	
	}

	/**
	 * Returns null on failure.
	 */
	public static JSONObject getCanvasTypeVsIdsBasedOnCanvasId(Long canvasId,JSONArray static_comp,String separator) {
		try {
			CanvasParameters canvasParams = new CanvasParameters();
			canvasParams.setCanvasIds(Arrays.asList(canvasId));
			canvasParams.setIncludeChild(true);
			canvasParams.setParsed(false);
			JSONObject canvas_json = CanvasCRUD.getInstance().getCanvasView(canvasParams);
			return getCanvasTypeVsIds(canvas_json, static_comp, separator);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getCanvasTypeVsIdsFromCanvasId ::: ", ex);
		}
		return null;
	}

	/**
	 * Rewrites "id" and "parent_id" of relatedlist, field, action and button nodes through
	 * relIdMap, in place and at every depth. Ids with no mapping are kept. On failure null is
	 * returned, but changes already made stay.
	 */
	public static JSONObject replaceParentIdWithRelId(JSONObject canvasView, HashMap<String, String> relIdMap) {
		
		try {
			JSONArray children = canvasView.getJSONArray("children");
			int childLen = children.length();
			for (int i = 0; i < childLen; i++) {
				String comp_type = children.getJSONObject(i).getString("type");
	
				if ("relatedlist".equals(comp_type) || "field".equals(comp_type)	|| "action".equals(comp_type) || "button".equals(comp_type)) {
					String parentId = children.getJSONObject(i).getString("id");
					String actual_parentid = children.getJSONObject(i).optString("parent_id");
	
					String actualRelId = relIdMap.get(parentId);
					if (actual_parentid != null) {
						String actualRelParentId = relIdMap.get(actual_parentid);
						if (actualRelParentId != null) {
							children.getJSONObject(i).put("parent_id", actualRelParentId);
						}
					}
					if (actualRelId != null) {
						children.getJSONObject(i).put("id", actualRelId);
					}
				}
	
				if(children.getJSONObject(i).getJSONArray("children").length() > 0){
					replaceParentIdWithRelId(children.getJSONObject(i), relIdMap);
				}
			}
			return canvasView;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while replaceParentIdWithRelId ::: ", e);
		}
		return null;
	}
	
	/**
	 * Starts from every view holding a component whose CRMCOMPONENTID is one of the deleted
	 * related lists. For each such view it deletes the view's components and settings, then the
	 * components that embed that view. When the first of those lies in a view shown as a tab
	 * section, that view and its tab component go too. There is no catch, so a failure stops the
	 * loop and later config ids are not processed.
	 */
	public static void deleteCustomModuleRelatedListFromCanvas(List<Long> deletedRelatedListIds) throws Exception {
		LOGGER.log(Level.INFO, "::: Canvas related CustomModules RelatedList removal from DB Stared ::::");
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		SelectQuery relatedListSq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
		relatedListSq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
		Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), deletedRelatedListIds.toArray(), 8);
		relatedListSq.setCriteria(cr);

		List<String> configIdArray = new ArrayList<String>();

		DOIterator relatedListDOItr = new DOIterator(relatedListSq, 2000, true);
		while (relatedListDOItr != null && relatedListDOItr.hasNext()) {
			DataObject relatedListDO = relatedListDOItr.next();
			Iterator<Row> relListDoIterator = relatedListDO.getRows("CrmViewComponents");
			while (relListDoIterator.hasNext()) {
				Row row = relListDoIterator.next();
				configIdArray.add(row.get("CONFIGID").toString());

			}
		}
		for (String configId : configIdArray) {
			// Deleting the components of the related list view
			Criteria configCriteria = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), configId, 0);
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, configCriteria);
			// Deleting the related list settings
			SelectQuery viewSettings = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			viewSettings.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
			Criteria viewSettingsRelCr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), configId, 0);
			viewSettings.setCriteria(viewSettingsRelCr);
			persistence.get(viewSettings);
			PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, viewSettingsRelCr);

			// getting the components that refer to the related list view
			SelectQuery relListCompDel = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
			relListCompDel.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
			Criteria relListCompDelCr = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), configId, 0);
			relListCompDel.setCriteria(relListCompDelCr);

			// This read must happen before the delete below, because the CONFIGID of an embedding
			// component is needed afterwards.
			DOIterator relListCompDelDOItr = new DOIterator(relListCompDel, 2000, true);
			DataObject relListCompDO = persistence.constructDataObject();
			while (relListCompDelDOItr.hasNext()) {
				DataObject subObj = relListCompDelDOItr.next();
				if (subObj != null && !subObj.isEmpty()) {
					relListCompDO.merge(subObj);
				}
			}
			// deleting the components that refer to the related list view
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, relListCompDelCr);
			if (!relListCompDO.isEmpty()) {
				// Only the first embedding component is followed.
				Long viewCompIdforTab = (Long) relListCompDO.getFirstRow("CrmViewComponents").get("CONFIGID");
				SelectQuery tabsq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
				tabsq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
				Criteria c1 = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), viewCompIdforTab, 0);
				tabsq.setCriteria(c1);
				DOIterator tabsqDOItr = new DOIterator(tabsq, 2000, true);
				DataObject sectionTabCompDO = persistence.constructDataObject();
				while (tabsqDOItr.hasNext()) {
					DataObject tabsubObj = tabsqDOItr.next();
					if (tabsubObj != null && !tabsubObj.isEmpty()) {
						sectionTabCompDO.merge(tabsubObj);
					}
				}
				
				if (!sectionTabCompDO.isEmpty()) {
					String sectTabProperties = (String) sectionTabCompDO.getFirstRow("CrmViewComponents").get("PROPERTIES");
					JSONObject componentJson = new JSONObject(String.valueOf(sectTabProperties));
					// A PROPERTIES value without ui.value.class throws here, and the exception
					// ends the whole method.
					if (componentJson.getJSONObject("ui").getJSONObject("value").get("class").equals("zc-tab-section") && componentJson.has("tab_relatedlist_id")) {
						// parent of the section tab; removed too when the tab is its only child
						Long nullTabViewCompId = (Long) sectionTabCompDO.getFirstRow("CrmViewComponents").get("PARENTCOMPONENTID");

						SelectQuery rlcompTabdel = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
						rlcompTabdel.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
						Criteria rlcompTabdelCr = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), nullTabViewCompId, 0);
						rlcompTabdel.setCriteria(rlcompTabdelCr);

						DataObject childCompDo = persistence.get(rlcompTabdel);
						// The count is taken before the tab itself is deleted below. Taken after
						// that delete, the tab would no longer be counted among the parent's
						// children.
						if (childCompDo.size("CrmViewComponents") == 1) {
							PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), nullTabViewCompId, 0));
						}
						PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), viewCompIdforTab, 0));
						PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewCompIdforTab, 0));
						PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), viewCompIdforTab, 0));
					}
				}
			}
			

		}
		LOGGER.log(Level.INFO, "::: Canvas related CustomModules RelatedList removal from DB Ended ::::");
	}
}
