/*
 * Reads canvas view configurations stored as CrmViewSettings rows (one per view) and
 * CrmViewComponents rows (one per component) and turns them into nested JSON trees: each
 * component's PROPERTIES JSON becomes a node, and rows whose PARENTCOMPONENTID points at it become
 * its children. getCustomizationJSON loads one view with its related views, builds the primary
 * component's tree, then getSubChildren grafts in the trees of the child views that nodes refer to
 * by id. Other helpers walk a finished tree to gather field, action, button, link, related list
 * and canvas rule ids, or rewrite ids through a map. The remaining methods query settings rows by
 * filters, map related lists to the canvases that hold them, and delete views or components,
 * cascading through referencing rows.
 */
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

/**
 * Holds only static helpers, so no instance is needed. The only shared state is the logger and the
 * constants instance that getSubChildren reads.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasViewUtil
{
    public static final Logger LOGGER = Logger.getLogger(CanvasViewUtil.class.getName());
    /**
     * Supplies theme_list, which getSubChildren checks to decide whether a node refers to a child
     * view or is a container to recurse into.
     */
    private static CanvasConstants constants = CanvasConstants.getInstance();

    /**
     * Pipeline: load the rows, build the primary component tree, and, unless isSubChild is true,
     * expand child views in place. Both branches parse the JSON string again, so the caller gets a
     * new object rather than the one the builders filled. A null DataObject or a missing primary
     * row makes a later step throw; that exception is caught here, logged, and turned into a null
     * return.
     */
    public static JSONObject getCustomizationJSON(Long viewId, Integer featureType, boolean isSubChild)
    {
        try
        {
            DataObject canvasDO = constructCanvasViewDO(viewId);
            JSONObject viewJSONObj = constructViewObjectFromDB(canvasDO, viewId, featureType);
            // getSubChildren mutates viewJSONObj and returns its string form, so both branches
            // give the string of the same object. Only the non-sub-child branch has its nested
            // views expanded.
            String jsonStr = isSubChild ? viewJSONObj.toString() : getSubChildren(canvasDO, viewJSONObj).toString();
            viewJSONObj = new JSONObject(jsonStr);
            return viewJSONObj;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Customization Exception : ", e);
            return null;
        }
    }

    /**
     * Builds one in-memory DataObject holding the settings and component rows of the view and of
     * every view whose RELATIONID equals viewId. getSubChildren later looks up child views only
     * inside this object, so a child view must be reachable this way to be expanded. Any failure
     * is logged and gives null.
     */
    public static DataObject constructCanvasViewDO(Long viewId)
    {
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
            sq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
            // Joins on CONFIGID so that each settings row brings its component rows into the same
            // result. The join type is passed as the numeric code shown.
            sq.addJoin(new Join("CrmViewSettings", "CrmViewComponents",
                    new String[] { "CONFIGID" }, new String[] { "CONFIGID" },
                    1));

            Criteria cr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), viewId, Criteria.EQUAL);
            // Example: for viewId 500 the query returns settings 500 and any settings row with
            // RELATIONID 500, along with their components, all in one result.
            cr = cr.or(new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), viewId, Criteria.EQUAL));
            sq.setCriteria(cr);
            // Component rows come back ordered by VIEWCOMPONENTID, ascending per the true flag.
            sq.addSortColumn(new SortColumn("CrmViewComponents", "VIEWCOMPONENTID", true));

            // Reads in pages of 2000 rows and merges each non-empty page into one DataObject, so
            // later lookups can run in memory without more queries.
            DOIterator iterator = new DOIterator(sq, 2000);
            DataObject viewComponentDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
            while (iterator.hasNext())
            {
                DataObject subObj = iterator.next();
                if (subObj != null && !subObj.isEmpty())
                {
                    viewComponentDO.merge(subObj);
                }
            }

            return viewComponentDO;
        }
        catch (Exception e)
        {

            LOGGER.log(Level.SEVERE, "Customization Exception in constructCanvasViewDO : ", e);
            return null;
        }
    }

    /**
     * Finds the view's primary component among possibly many views' rows, then builds the tree
     * from it. When no row matches, primaryRow is null, the cast throws, and the catch returns
     * null after logging.
     */
    public static JSONObject constructViewObjectFromDB(DataObject canvasDO, Long viewId, Integer featureType)
    {
        try
        {
            // the primary component is its own parent
            Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), Criteria.EQUAL);
            // The CONFIGID restriction is needed because the DataObject from constructCanvasViewDO
            // also holds the components of related views, and each of those views has its own
            // self-parented primary row.
            cr = cr.and(new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewId, Criteria.EQUAL));
            Row primaryRow = canvasDO.getRow("CrmViewComponents", cr);
            Long primaryComponentId = (Long) primaryRow.get("VIEWCOMPONENTID");

            JSONObject viewJSON = constructComponentObject(primaryComponentId, canvasDO, featureType);
            return viewJSON;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Customization Exception in constructViewObjectFromDB : ", e);
            return null;
        }
    }

    /**
     * Loads only this view's component rows, 500 per page, and builds the tree from the
     * self-parented row. A missing primary row is logged and gives null. Any exception is also
     * logged and ends in null, so callers never see it thrown from here.
     */
    public static JSONObject constructViewObjectFromDB(Long viewId, Integer featureType) throws Exception
    {
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.setCriteria(new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewId, Criteria.EQUAL));
            sq.addSortColumn(new SortColumn("CrmViewComponents", "VIEWCOMPONENTID", true));

            DOIterator iterator = new DOIterator(sq, 500);
            DataObject viewComponentDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
            while (iterator.hasNext())
            {
                DataObject subObj = iterator.next();
                if (subObj != null && !subObj.isEmpty())
                {
                    viewComponentDO.merge(subObj);
                }
            }

            // No CONFIGID filter is needed here because only rows with CONFIGID equal to viewId
            // were loaded above.
            Criteria primaryRowCrt = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), Criteria.EQUAL);
            Row primaryRow = viewComponentDO.getRow("CrmViewComponents", primaryRowCrt);
            if (primaryRow == null)
            {
                LOGGER.log(Level.SEVERE, "CanvasView : Unable to get primary row for the view : ", viewId);
                return null;
            }

            Long primaryComponentId = (Long) primaryRow.get("VIEWCOMPONENTID");

            // Building the tree needs no further queries: every child lookup in
            // constructComponentObject runs against viewComponentDO.
            JSONObject viewJSON = constructComponentObject(primaryComponentId, viewComponentDO, featureType);
            return viewJSON;
        }

        catch (Exception e)
        {
            String msg = "constructViewObjectFromDB -> ::: error in constructing view json";
            LOGGER.log(Level.SEVERE, msg, e);
        }

        return null;
    }


    /**
     * Mutually recursive with constructChildObject: each call turns one component row into a JSON
     * node and then asks for its children, so recursion depth equals tree depth. The rows must
     * form a tree apart from the self-parented primary row, which constructChildObject skips.
     * Errors are logged together with the raw PROPERTIES text and rethrown, so one bad component
     * fails the whole tree.
     */
    public static JSONObject constructComponentObject(Long componentId, DataObject viewComponentDO, Integer featureType) throws Exception
    {
        String jsonStr = null;
        try
        {
            LOGGER.log(Level.INFO, "CanvasView :::: Going to form component object for ", componentId);
            Row componentRow = viewComponentDO.getRow("CrmViewComponents", new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), componentId, Criteria.EQUAL));
            // If no row has this id, componentRow is null and the next access throws. A null
            // PROPERTIES becomes the text "null", which the JSONObject constructor rejects.
            jsonStr = String.valueOf(componentRow.get("PROPERTIES"));

            Long crmid = (Long) componentRow.get("CRMCOMPONENTID");
            JSONObject componentJSON = new JSONObject(jsonStr);

            // componentid is always stored as a string, even though the row value is a Long.
            // getSubChildren later reads it back with getLong, which parses numeric strings.
            componentJSON.put("componentid", String.valueOf(componentId));
            // Example with CRMCOMPONENTID 900: properties {"id":"abc"} or no id give id "900".
            // {"id":"12_profileimage"} keeps its id. When CRMCOMPONENTID is null, id is left as
            // written in PROPERTIES.
            if (crmid != null && (!componentJSON.has("id") || componentJSON.get("id").toString().contains("_profileimage") == false))
            {
                componentJSON.put("id", String.valueOf(crmid));
            }

            // Always present, as an empty array for a leaf, so later walkers can call
            // getJSONArray("children") on any node this method built.
            JSONArray children = constructChildObject(componentId, viewComponentDO, featureType);
            componentJSON.put("children", children);

            return componentJSON;
        }

        catch (Exception e)
        {
            String msg = "constructComponentObject -> Error in componentId ::: " + componentId + "::: Component String to be parsed as json :::: " + jsonStr;
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Returns the direct children of componentId as fully built nodes, each produced by a
     * recursive constructComponentObject call. It gives an empty array when nothing points at
     * componentId. It has no catch of its own, so exceptions from deeper levels pass through to
     * the caller.
     */
    public static JSONArray constructChildObject(Long componentId, DataObject viewComponentDO, Integer featureType) throws Exception
    {
        LOGGER.log(Level.INFO, "CanvasView :::: Going to form child object for ", componentId);
        JSONArray childArray = new JSONArray();
        // Matches rows whose parent is componentId. The following criterion drops the row that is
        // its own parent; otherwise the primary component would list itself as a child and recurse
        // forever.
        Criteria childCrt = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), componentId, Criteria.EQUAL);
        // skip the self-parented primary component
        childCrt = childCrt.and(new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), 1));
        Iterator<Row> rowItr = viewComponentDO.getRows("CrmViewComponents", childCrt);
        while (rowItr.hasNext())
        {
            Row childRow = rowItr.next();
            Long childId = (Long) childRow.get("VIEWCOMPONENTID");
            JSONObject childObj = constructComponentObject(childId, viewComponentDO, featureType);
            childArray.put(childObj);
        }
        return childArray;
    }

    /**
     * Expands one level of a view tree and rewrites viewJSONObj in place. Child nodes that stand
     * for other views have their ids collected. Some container nodes are expanded recursively. The
     * referenced views are then built from configDO's rows, expanded the same way, and their
     * children arrays are copied onto the matching nodes. Returns viewJSONObj's string; errors are
     * logged and rethrown.
     */
    public static String getSubChildren(DataObject configDO, JSONObject viewJSONObj) throws Exception
    {
        try
        {
            // Throws when the node has no children array. Trees from constructComponentObject
            // always have one, but hand-built JSON may not.
            JSONArray childrenNodes = viewJSONObj.getJSONArray("children");
            int childrenLength = childrenNodes.length();
            JSONArray childViewIdsArr = new JSONArray();

            for (int ind = 0; ind < childrenLength; ind++ )
            {
                JSONObject currJson = childrenNodes.getJSONObject(ind);
                String type = currJson.optString("type");
                JSONArray subChildren = currJson.getJSONArray("children");
                // With && binding tighter than ||, this reads (component with a listed theme and
                // no children) or (any node of type view). Example: {"type":"view","id":"42"}
                // qualifies whatever its theme. A listed-theme component that already has children
                // does not.
                if ("component".equals(type) && constants.theme_list.contains(currJson.optString("theme")) && subChildren.length() <= 0 || "view".equals(type))
                {
                    // getLong parses the string id set by constructComponentObject. A non-numeric
                    // id throws and aborts the whole expansion.
                    Long childId = currJson.getLong("id");
                    childViewIdsArr.put(childId);
                }
                // Only Tab Layout nodes that actually have children are expanded. An empty tab has
                // nothing to rewrite.
                if ("Tab Layout".equals(currJson.optString("theme")) && currJson.getJSONArray("children") != null && currJson.getJSONArray("children").length() > 0)
                {
                    // The recursive call rewrites currJson's children in place. Its returned
                    // string only lands in childViewIdsArr, where the numeric filter below leaves it
                    // out.
                    childViewIdsArr.put(getSubChildren(configDO, currJson));
                }
                // Reads as (custom_column with a listed theme) or (component themed Canvas Flex
                // Component or Canvas Data Table). These containers are expanded so that view
                // references nested inside them are resolved.
                if ("custom_column".equals(type) && constants.theme_list.contains(currJson.optString("theme")) || "component".equals(type) && ("Canvas Flex Component".equals(currJson.optString("theme")) || "Canvas Data Table".equals(currJson.optString("theme"))))
                {
                    childViewIdsArr.put(getSubChildren(configDO, currJson));
                }
                // Related lists and static content with a listed theme are expanded the same way,
                // so references inside them are resolved too.
                if (("relatedlist".equals(type) || "static_content".equals(type)) && constants.theme_list.contains(currJson.optString("theme")))
                {
                    childViewIdsArr.put(getSubChildren(configDO, currJson));
                }
            }
            int childViewIdsLen = childViewIdsArr.length();
            ArrayList<Long> childViewIdList = new ArrayList<Long>();
            // only numeric entries are child view ids
            for (int list = 0; list < childViewIdsLen; list++)
            {
                // optLong returns 0 for the JSON strings that the recursive calls put into
                // childViewIdsArr, so only numeric ids survive. An id of 0 is dropped as well.
                if (childViewIdsArr.optLong(list) != 0)
                {
                    childViewIdList.add(childViewIdsArr.getLong(list));
                }
            }
            // Stays null when no child view ids were found, which skips both the lookup and the
            // grafting below.
            DataObject childConfigDO = null;
            if (childViewIdList.size() > 0)
            {
                childConfigDO = PersistenceUtil.getPersistenceHandle().constructDataObject();
                // Matches only settings rows already held in configDO. An id with no such row is
                // skipped silently, and its node keeps its own children.
                Criteria cr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), childViewIdList.toArray(), Criteria.IN);
                Iterator<Row> rows = configDO.getRows("CrmViewSettings", cr);
                while (rows.hasNext())
                {
                    Row row = rows.next();
                    // Merges the sub-object for each matched row over all of configDO's tables, so
                    // that constructViewObjectFromDB below can find that child view's component
                    // rows in childConfigDO.
                    childConfigDO.merge(configDO.getDataObject(configDO.getTableNames(), row));
                }
            }

            JSONArray childList = new JSONArray();
            JSONObject returnObj = new JSONObject();
            if (childConfigDO != null)
            {
                // Each settings row found for a child view yields one fully expanded subtree in
                // childList.
                Iterator<Row> rowItr = childConfigDO.getRows("CrmViewSettings");
                while (rowItr.hasNext())
                {
                    Row row = rowItr.next();
                    Long configId = (Long) row.get("CONFIGID");
                    // A null TYPE throws when unboxed. The value is boxed again as the Integer
                    // parameter of constructViewObjectFromDB.
                    int featureType = (Integer) row.get("TYPE");
                    // Returns null when the child view has no primary row. The recursive call then
                    // throws on it, and the whole expansion fails.
                    returnObj = constructViewObjectFromDB(childConfigDO, configId, featureType);
                    // Recurses with the full configDO, not childConfigDO, so grandchild views can
                    // still be found. The string result is parsed into a new object before it is
                    // stored.
                    childList.put(new JSONObject(getSubChildren(configDO, returnObj)));
                }
            }

            // Grafting is skipped entirely when no child view was built.
            int childlen = childList.length();
            if (childlen > 0)
            {
                int len = childrenNodes.length();
                
                    // Compares every direct child node with every built child view. For n nodes
                    // and m views this makes n times m comparisons, and a later match on the same
                    // node overwrites an earlier one.
                    for (int i = 0; i < len; i++)
                    {
                    for (int j = 0; j < childlen; j++)
                    {
                        Long parentId = null;
                        Long parentCompId = null;
                        // A node is matched by its numeric id when it has one. optLong gives 0 for
                        // a missing or non-numeric id such as "12_profileimage", and then the
                        // node's componentid is used instead.
                        if (childrenNodes.optJSONObject(i) != null && childrenNodes.getJSONObject(i).has("id") && childrenNodes.getJSONObject(i).optLong("id") != 0)
                        {
                            parentId = childrenNodes.getJSONObject(i).getLong("id");
                        }
                        else if (childrenNodes.optJSONObject(i) != null && childrenNodes.getJSONObject(i).has("componentid") && childrenNodes.getJSONObject(i).optLong("componentid") != 0)
                        {
                            parentCompId = childrenNodes.getJSONObject(i).getLong("componentid");
                        }
                        // The Long values are unboxed, so the comparison is numeric. Example: node
                        // id "42" and a built view whose root has id "42" match. A componentid
                        // match applies only to nodes that had no usable id.
                        if ((childList.getJSONObject(j).has("id") && (parentId != null) && (childList.getJSONObject(j).getLong("id") == parentId)) || ((childList.getJSONObject(j).has("componentid")) && (parentCompId != null) && (childList.getJSONObject(j).getLong("componentid") == parentCompId)))
                        {
                            // Only the children array moves across. The node keeps its own
                            // properties, and the child view root's other keys are dropped.
                            childrenNodes.getJSONObject(i).put("children", childList.getJSONObject(j).getJSONArray("children"));
                        }
                    }

                }
            }
            // The caller's object has been mutated. The string form is returned for callers that
            // parse it again.
            return viewJSONObj.toString();
        }
        catch (Exception e)
        {
            String msg = "getSubChildrenNew -> Error in componentId ::: " + viewJSONObj;
            LOGGER.log(Level.SEVERE, msg, e);
            // Rethrowing lets the failure reach getCustomizationJSON or a recursive parent, which
            // then aborts too.
            throw e;
        }

    }

    /**
     * Convenience wrapper that reuses the general filtered query with only the canvas id set.
     */
    public static DataObject getCanvasViewDOById(Long canvasId) throws Exception
    {
        ArrayList<Long> viewList = new ArrayList<Long>();
        // A null id leaves the list empty, so getCanvasViewDOBasedOnConditions adds no CONFIGID
        // filter, and only the defaults of a new CanvasParameters plus the handler decide the
        // result.
        if (canvasId != null)
        {
            viewList.add(canvasId);
        }
        CanvasParameters canvasParams = new CanvasParameters();
        canvasParams.setCanvasIds(viewList);

        return getCanvasViewDOBasedOnConditions(canvasParams);
    }
    
    /**
     * Fetches settings rows for the given ids, sorted on CONFIGID. Errors are logged and rethrown.
     */
    public static DataObject getCanvasViewDOById(List<Long> canvasViewList) throws Exception
    {
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));
            Criteria crt = null;

            // With a null or empty list, crt stays null and no criteria restrict the query, so
            // every CrmViewSettings row is returned.
            if (canvasViewList != null && canvasViewList.size() > 0)
            {
                crt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasViewList.toArray(), Criteria.IN);
            }
            sq.setCriteria(crt);

            return PersistenceUtil.getPersistenceHandle().get(sq);
        }
        catch (Exception e)
        {
            String msg = "getCanvasViewDOById -> Error in fetching canvas DO :::";
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Combines each filter that is set into one AND-ed criterion; unset filters add nothing.
     * Example: tabId 5 and featureType 3 give TABID = 5 AND TYPE = 3. The handler may then change
     * the criterion and the query before the criterion is applied. Errors are logged and rethrown.
     */
    public static DataObject getCanvasViewDOBasedOnConditions(CanvasParameters canvasParams) throws Exception
    {
        try
        {
            List<Long> canvasViewList = canvasParams.getCanvasIds();
            List<String> canvasViewNames = canvasParams.getNames();
            List<Integer> featureTypeList = canvasParams.getFeatureTypeList();
            // featureType is a primitive int, so 0 stands for no filter. When featureTypeList is
            // also set, both the equality and the IN test must hold.
            int featureType = canvasParams.getFeatureType();
            Long tabId = canvasParams.getTabId();
            Long layoutId = canvasParams.getLayoutId();
            String category = canvasParams.getCategory();
            Range range = canvasParams.getRange();
            boolean status = canvasParams.isStatus();
            Long currentUserId = canvasParams.getUserId();
            List<Integer> stateList = canvasParams.getStatusList();

            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));

            Criteria cr = null;
            if (tabId != null)
            {
                cr = new Criteria(Column.getColumn("CrmViewSettings", "TABID"), tabId, Criteria.EQUAL);
            }

            // A non-empty id list and a non-empty name list are AND-ed, so a row must match both
            // to be returned.
            if (canvasViewList != null && canvasViewList.size() > 0) 
            {
                Criteria viewCrt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasViewList.toArray(), Criteria.IN);
                cr = (cr != null) ? cr.and(viewCrt) : viewCrt;
            }
            
            if( canvasViewNames != null && canvasViewNames.size() > 0 ) 
            {
                Criteria viewCrt = new Criteria(Column.getColumn("CrmViewSettings", "VIEWNAME"), canvasViewNames.toArray(), Criteria.IN);
                cr = (cr != null) ? cr.and(viewCrt) : viewCrt;
            }

            // The same TYPE column can be filtered twice, here and by the list below. Rows must
            // satisfy both.
            if (featureType != 0)
            {
                Criteria featureCrt = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureType, Criteria.EQUAL);
                cr = (cr != null) ? cr.and(featureCrt) : featureCrt;
            }

            // Example: featureType 2 with featureTypeList [2,4] keeps only TYPE 2 rows.
            if (featureTypeList != null && featureTypeList.size() > 0)
            {
                Criteria featureCrt = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureTypeList.toArray(), Criteria.IN);
                cr = (cr != null) ? cr.and(featureCrt) : featureCrt;
            }

            if (layoutId != null)
            {
                Criteria layoutCrt = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), layoutId, Criteria.EQUAL);
                cr = (cr != null) ? cr.and(layoutCrt) : layoutCrt;
            }

            // CreatedByMe restricts CREATEDBY to the current user. It uses getUserId, so that
            // value must be set for this category to select anything meaningful.
            if ("CreatedByMe".equals(category))
            {
                Criteria createdCrt = new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), currentUserId, Criteria.EQUAL);
                cr = (cr != null) ? cr.and(createdCrt) : createdCrt;
            }

            // SharedWithMe ORs a null CREATEDBY test with a second CREATEDBY comparison against
            // the user, using the numeric operator shown, and ANDs that group into the rest.
            if ("SharedWithMe".equals(category))
            {
                Criteria sharedCrt = new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), currentUserId, 1);
                sharedCrt = sharedCrt.or(new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), null, Criteria.EQUAL));
                cr = (cr != null) ? cr.and(sharedCrt) : sharedCrt;
            }
            // Unlike the other lists, this one is checked only for null, so an empty list still
            // adds an IN criterion over no values.
            if(stateList != null)
            {
                Criteria createdCrt = new Criteria(Column.getColumn("CrmViewSettings", "STATUS"), stateList.toArray(), Criteria.IN);
                cr = (cr != null) ? cr.and(createdCrt) : createdCrt;
            }

            // The status flag and stateList both constrain STATUS. When both are set, a row must
            // be in stateList and also equal CANVAS_ENABLED.
            if (status)
            {
                Criteria statusCrt = new Criteria(Column.getColumn("CrmViewSettings", "STATUS"), CanvasConstants.CANVAS_ENABLED, Criteria.EQUAL);
                cr = (cr != null) ? cr.and(statusCrt) : statusCrt;
            }
            // Runs after all local filters so the handler sees the complete criterion. Its return
            // value replaces cr, and it may also change sq itself, such as its range.
            cr = CanvasHandler.getInstance().processCanvasGetCriteria(sq, cr, canvasParams);

            sq.setCriteria(cr);
            // The Range(0, 25) default is used only when neither the parameters nor the handler
            // set a range, and a range the handler set stays when the parameters have none.
            if (range == null && sq.getRange() == null)
            {
                range = new Range(0, CanvasConstants.CANVAS_DEFAULT_RANGE);
            }
            if (range != null)
            {
                sq.setRange(range);
            }

            return PersistenceUtil.getPersistenceHandle().get(sq);
        }
        catch (Exception e)
        {
            String msg = "getCanvasViewDOBasedOnConditions -> Error in fetching canvas DO ::: ";
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Fetches the settings row for one canvas id, optionally narrowed by tab and type, within the
     * given row range. Any failure is logged and gives null.
     */
    public static DataObject getCanvasViewDOByViewId(CanvasDetails canvasDetails) throws Exception
    {
        try
        {
            Long tabId = canvasDetails.getTabId();
            String featureName = canvasDetails.getFeatureName();
            int featureType = canvasDetails.getFeatureType();
            Long canvasViewId = canvasDetails.getCanvasId();
            Integer fromIndex = canvasDetails.getFromRange();
            Integer toIndex = canvasDetails.getToRange();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addSortColumn(new SortColumn("CrmViewSettings", "CONFIGID", false, false));

            Criteria cr = null;
            if (tabId != null)
            {
                cr = new Criteria(Column.getColumn("CrmViewSettings", "TABID"), tabId, Criteria.EQUAL);
            }

            // The CONFIGID test is always added. A null canvas id is compared as a null value.
            Criteria cr1 = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasViewId, Criteria.EQUAL);
            cr = (cr != null) ? cr.and(cr1) : cr1;
            // TYPE is filtered only when a feature name is present, even though the value compared
            // is featureType.
            if (featureName != null)
            {
                Criteria cr2 = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), featureType, Criteria.EQUAL);
                cr = (cr != null) ? cr.and(cr2) : cr2;
            }
            sq.setCriteria(cr);
            // Both range bounds come from canvasDetails and have no default here, unlike
            // getCanvasViewDOBasedOnConditions.
            sq.setRange(new Range(fromIndex, toIndex));
            return PersistenceUtil.getPersistenceHandle().get(sq);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Canvas View: Exception while getting config DO in getCanvasViewDOByViewId ::: ", e);
            return null;
        }
    }

    /**
     * Flattens a view tree into one object of id lists keyed fields, relatedlist, action, button,
     * links, static_relatedlist, table_relatedlist and canvas_rule, plus per-theme keys added at
     * the end. Direct field, action, button and link children are read here. Components are
     * flattened through getComponentIds, whose small one-key objects are sorted into the lists.
     */
    public static JSONObject getCanvasTypeVsIds(JSONObject viewsJson, JSONArray static_comp, String separator)
    {
        JSONObject objId = new JSONObject();
        JSONArray fields = new JSONArray();
        JSONArray relfields = new JSONArray();
        // Throws when the root has no children or no ui object. Neither case is caught here.
        JSONArray children = viewsJson.getJSONArray("children");
        JSONArray action = new JSONArray();
        JSONArray button = new JSONArray();
        JSONArray staticrelatedlist = new JSONArray();
        JSONArray table_rl = new JSONArray();
        JSONArray canvas_rule = new JSONArray();
        JSONArray links = new JSONArray();
        JSONObject relUi = viewsJson.getJSONObject("ui");
        // Rule ids of the root's ui go first in canvas_rule. getComponentIds appends rule ids
        // found in related lists after them.
        getCanvasRuleIds(relUi, canvas_rule);
        int childlen = children.length();
        for(int val=0;val<childlen;val++)
        {
            String type = children.getJSONObject(val).getString("type");
            JSONArray relArr = new JSONArray();
            if(type.equals("component"))
            {
                // getComponentIds returns null after logging its own exception. relArr.length()
                // then throws out of this method.
                relArr = getComponentIds(children.getJSONObject(val), separator, canvas_rule);
                int relLen = relArr.length();
                for(int i = 0;i<relLen;i++)
                {
                    boolean static_related_list = false;
                    // Each related list fragment looks like {"relatedlist":{"<listId>":[field
                    // ids]}}.
                    if(relArr.getJSONObject(i).has("relatedlist"))
                    {
                        JSONObject relatedlist = relArr.getJSONObject(i).getJSONObject("relatedlist");
                        // Example: static_comp ["Notes"] and fragment
                        // {"relatedlist":{"Notes":[...]}} put "Notes" into static_relatedlist, and
                        // the fragment is left out of relatedlist. Several names matching one
                        // fragment are all recorded.
                        if(static_comp != null)
                        {
                        int staticLen = static_comp.length();
                        for(int j = 0;j<staticLen;j++)
                        {
                            String value = static_comp.getString(j);
                            if(relatedlist.has(value))
                            {
                                staticrelatedlist.put(value);
                                static_related_list = true;
                            }
                        }
                        }
                        // Only fragments that matched no static name are kept as dynamic related
                        // lists.
                        if(!static_related_list)
                        {
                            relfields.put(relatedlist);
                        }
                    }
                    // Table Layout ids are copied unless static_comp lists them. With no
                    // static_comp, all of them are kept. Duplicates are not removed.
                    if(relArr.getJSONObject(i).has("table_rl"))
                    {
                        JSONArray table_arr = relArr.getJSONObject(i).getJSONArray("table_rl");
                        int tableRlLen = table_arr.length();
                        for(int t =0;t<tableRlLen;t++)
                        {
                            if(static_comp != null) {
                            // toList converts the array to plain Java values, so contains compares
                            // the id with each static name by equals.
                            if(!static_comp.toList().contains(table_arr.get(t)))
                            {
                                table_rl.put(table_arr.get(t));
                            }
                            }
                            else
                            {   
                                table_rl.put(table_arr.get(t));
                            }
                        }
                    }
                    if(relArr.getJSONObject(i).has("action"))
                    {
                        int len = relArr.getJSONObject(i).getJSONArray("action").length();
                        for(int j = 0;j<len;j++)
                        {
                         action.put(relArr.getJSONObject(i).getJSONArray("action").get(j));
                        }
                    }
                    if(relArr.getJSONObject(i).has("button"))
                    {
                        int len = relArr.getJSONObject(i).getJSONArray("button").length();
                        for(int j = 0;j<len;j++)
                        {
                         button.put(relArr.getJSONObject(i).getJSONArray("button").get(j));
                        }
                    }
                    if(relArr.getJSONObject(i).has("links"))
                    {
                        int len = relArr.getJSONObject(i).getJSONArray("links").length();
                        for(int j = 0;j<len;j++)
                        {
                         links.put(relArr.getJSONObject(i).getJSONArray("links").get(j));
                        }
                    }
                    // Field ids from nested components arrive already joined as parent_id,
                    // separator and id when a parent is present.
                    if(relArr.getJSONObject(i).has("fields"))
                    {
                        int len = relArr.getJSONObject(i).getJSONArray("fields").length();
                        for(int j = 0;j<len;j++)
                        {
                         fields.put(relArr.getJSONObject(i).getJSONArray("fields").get(j));
                        }
                    }
                }
            }
            else if(type.equals("field"))
            {
                // optString gives an empty string when the node has no id, so such a node still
                // adds an entry.
                String id = children.getJSONObject(val).optString("id");
                // Example: {"type":"field","id":"7","parent_id":"3"} with separator "." gives
                // "3.7". Without parent_id it gives "7".
                if(children.getJSONObject(val).has("parent_id"))
                {
                    String parentid = children.getJSONObject(val).getString("parent_id");
                    fields.put(parentid+separator+id);
                }
                else
                {
                    fields.put(id);
                }
            
            }
            else if(type.equals("action"))
            {
                String id = children.getJSONObject(val).optString("id");
                action.put(id);
            }
            else if(type.equals("button"))
            {
                String id = children.getJSONObject(val).optString("id");
                button.put(id);
            }
            else if(type.equals("link"))
            {
                String id = children.getJSONObject(val).optString("id");
                links.put(id);
            }
        }

        // Every key is present even when its list is empty, so readers need no has checks.
        objId.put("fields", fields);
        objId.put("relatedlist", relfields);
        objId.put("action", action);
        objId.put("button", button);
        objId.put("links", links);
        objId.put("static_relatedlist", staticrelatedlist);
        objId.put("table_relatedlist", table_rl);
        objId.put("canvas_rule", canvas_rule);
        // Runs last because it only records related lists whose ids are already in table_rl.
        getRelatedListIdsBasedOnTheme(viewsJson, objId, table_rl);
        return objId;
    }

    /**
     * Recursively flattens a component subtree into an array of one-key objects, such as
     * {"fields":[id]}, {"button":[id]}, {"links":[id]}, {"action":[id]},
     * {"relatedlist":{id:[fields]}} and {"table_rl":[ids]}. Container types recurse and their
     * results are appended inline. Rule ids from related list ui objects go into the shared
     * canvasrule array. Any exception, including one from a nested call, is logged and makes the
     * whole call return null.
     */
    public static JSONArray getComponentIds(JSONObject compChildren, String separator, JSONArray canvasrule)
    {
        try
        {
            JSONArray children = compChildren.getJSONArray("children");
            int childlen = children.length();
            JSONArray fields = new JSONArray();
            JSONArray table_rl_list = new JSONArray();
            JSONObject table_rl = new JSONObject();
            for(int child=0;child<childlen;child++)
            {
                String type = children.getJSONObject(child).getString("type");
                JSONArray compArr = new JSONArray();
                JSONObject values = new JSONObject();
                // Each entry wraps a single id in its own array, so getCanvasTypeVsIds can copy
                // arrays element by element whatever their size.
                if(type.equals("field"))
                {
                    String id = children.getJSONObject(child).optString("id");
                    JSONArray compfield = new JSONArray();
                    if(children.getJSONObject(child).has("parent_id"))
                    {
                        String parentid = children.getJSONObject(child).getString("parent_id");
                        compfield.put(parentid+separator+id);
                    }
                    else
                    {
                        compfield.put(id);
                    }
                    values.put("fields",compfield);
                    fields.put(values);
                }
                else if(type.equals("button"))
                {
                    String id = children.getJSONObject(child).optString("id");
                    JSONArray button = new JSONArray();
                    button.put(id);
                    values.put("button", button);
                    fields.put(values);
                }
                else if(type.equals("link"))
                {
                    String id = children.getJSONObject(child).optString("id");
                    JSONArray links = new JSONArray();
                    links.put(id);
                    values.put("links", links);
                    fields.put(values);
                }
                else if(type.equals("action"))
                {
                    String id = children.getJSONObject(child).optString("id");
                    JSONArray action = new JSONArray();
                    action.put(id);
                    values.put("action", action);
                    fields.put(values);
                }
                else if(type.equals("component") || type.equals("row") || type.equals("custom_column") || type.equals("table_cell"))
                {
                    // A nested call that returns null makes compArr.length() throw inside this
                    // try, so the failure spreads up to the outermost call's null.
                    compArr = getComponentIds(children.getJSONObject(child), separator, canvasrule) ;
                    int compLen = compArr.length();
                    for(int i=0;i<compLen;i++)
                    {
                        fields.put(compArr.get(i));
                    }
                }
                else if(type.equals("relatedlist"))
                {
                    // A related list collects its own field ids and the first child id of any
                    // Canvas Carousel child. Other child types are ignored.
                    JSONObject compObj = children.getJSONObject(child);
                    String id = compObj.optString("id");
                    JSONObject relatedlist = new JSONObject();
                    JSONArray relArray = new JSONArray();
                    JSONArray relChildren = compObj.getJSONArray("children");
                    // A related list without a ui object throws here and makes the whole
                    // flattening return null.
                    JSONObject relUi = compObj.getJSONObject("ui");
                    // Rules are appended directly to the caller's array, so they survive even
                    // though they are not part of the returned array.
                    getCanvasRuleIds(relUi, canvasrule);
                    int rellen = relChildren.length();
                    for(int relval=0;relval<rellen;relval++)
                    {
                        String reltype = relChildren.getJSONObject(relval).getString("type");
                        if(reltype.equals("field"))
                        {
                            String relid = relChildren.getJSONObject(relval).optString("id");
                            if(relChildren.getJSONObject(relval).has("parent_id"))
                            {
                                String parentid = relChildren.getJSONObject(relval).getString("parent_id");
                                relArray.put(parentid+separator+relid);
                            }
                            else
                            {
                                relArray.put(relid);
                            }
                        }
                        else if("component".equals(reltype) && "Canvas Carousel".equals(relChildren.getJSONObject(relval).optString("theme"))) {
                            // Only the carousel's first child is read. A carousel with no
                            // children, or with a non-string id, throws and makes the whole call
                            // return null.
                            String carouselId = relChildren.getJSONObject(relval).getJSONArray("children").getJSONObject(0).getString("id");
                            if(relChildren.getJSONObject(relval).getJSONArray("children").getJSONObject(0).has("parent_id")) {
                            String parentid = relChildren.getJSONObject(relval).getJSONArray("children").getJSONObject(0).getString("parent_id");
                            relArray.put(parentid+separator+carouselId);
                            }
                           else
                           {
                            relArray.put(carouselId);
                           }
                            
                        }
                    }

                    // getString throws when the related list has no theme. Only Table Layout lists
                    // are recorded as table related lists.
                    if("Table Layout".equals(compObj.getString("theme")))
                    {
                        table_rl_list.put(id);
                    }
                    // The list's id maps to its collected field ids. An id missing from the node
                    // becomes the empty-string key, since optString is used.
                    relatedlist.put(id,relArray);
                    values.put("relatedlist", relatedlist);
                    fields.put(values);
                    // One shared table_rl object is appended after every related list, so the
                    // array can hold several references to it, each showing the full list of Table
                    // Layout ids gathered so far in this call.
                    table_rl.put("table_rl", table_rl_list);
                    fields.put(table_rl);
                }
                }
                
            
            // Entries from a nested call come first for that child, in child order, so the output
            // follows the tree depth-first.
            return fields;
        }
        catch (Exception e)
        {
            // The exception is logged here and the method returns null; no partial result is kept.
            LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getComponentIds ::: ", e);

            return null;
        }
    }

    /**
     * Variant without rule collection: it ignores link nodes and carousels, and recurses only into
     * component and row nodes. It reads ids with getString, so a missing or non-string id throws,
     * and the call returns null after logging.
     */
    public static JSONArray getComponentIds(JSONObject compChildren, String separator)
    {
        try
        {
            JSONArray children = compChildren.getJSONArray("children");
            int childlen = children.length();
            JSONArray fields = new JSONArray();
            JSONArray table_rl_list = new JSONArray();
            JSONObject table_rl = new JSONObject();
            for(int child=0;child<childlen;child++)
            {
                String type = children.getJSONObject(child).getString("type");
                JSONArray compArr = new JSONArray();
                JSONObject values = new JSONObject();
                if("field".equals(type))
                {
                    // Uses the same parent_id and separator joining as the three-argument variant.
                    String id = children.getJSONObject(child).getString("id");
                    JSONArray compfield = new JSONArray();
                    if(children.getJSONObject(child).has("parent_id"))
                    {
                        String parentid = children.getJSONObject(child).getString("parent_id");
                        compfield.put(parentid + separator + id);
                    }
                    else
                    {
                        compfield.put(id);
                    }
                    values.put("fields", compfield);
                    fields.put(values);
                }
                else if("button".equals(type))
                {
                    String id = children.getJSONObject(child).getString("id");
                    JSONArray button = new JSONArray();
                    button.put(id);
                    values.put("button", button);
                    fields.put(values);
                }
                else if("action".equals(type))
                {
                    String id = children.getJSONObject(child).getString("id");
                    JSONArray action = new JSONArray();
                    action.put(id);
                    values.put("action", action);
                    fields.put(values);
                }
                else if ("component".equals(type) || "row".equals(type))
                {
                    // A nested null result makes compArr.length() throw, so the whole call returns
                    // null.
                    compArr = getComponentIds(children.getJSONObject(child),separator);
                    int compLen = compArr.length();
                    for(int i=0;i<compLen;i++)
                    {
                        fields.put(compArr.get(i));
                    }
                }
                else if ("relatedlist".equals(type))
                {
                    JSONObject relatedlist = new JSONObject();
                    JSONObject compObj = children.getJSONObject(child);
                    String id = compObj.getString("id");
                    JSONArray relArray = new JSONArray();
                    JSONArray relChildren = compObj.getJSONArray("children");
                    int rellen = relChildren.length();
                    for(int relval = 0;relval<rellen;relval++)
                    {
                        String reltype = relChildren.getJSONObject(relval).getString("type");
                        if("field".equals(reltype))
                        {
                            String relid = relChildren.getJSONObject(relval).getString("id");
                            if(relChildren.getJSONObject(relval).has("parent_id"))
                            {
                                String parentid = relChildren.getJSONObject(relval).getString("parent_id");
                                relArray.put(parentid + separator +relid);
                            }
                            else
                            {
                                relArray.put(relid);
                            }
                        }
                    }
                    // Table Layout related list ids collect in the shared table_rl object, which
                    // is appended after each related list.
                    if("Table Layout".equals(compObj.getString("theme")))
                    {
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
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getComponentIds ::: ", e);
        }
        return null;
    }

    /**
     * Appends the id of each entry in ui.canvas_rules to canvasRuleIds. A null or empty ui, or an
     * absent or empty rule array, adds nothing.
     */
    public static void getCanvasRuleIds(JSONObject currentChildUI, JSONArray canvasRuleIds)
    {
        if(currentChildUI == null || currentChildUI.length() == 0)
        {
            return;
        }
        JSONArray canvasRuleArray = currentChildUI.optJSONArray("canvas_rules");
        if(canvasRuleArray == null || canvasRuleArray.length() == 0)
        {
            return;
        }
        int canvasRuleLength = canvasRuleArray.length();
        for(int i = 0; i < canvasRuleLength; i++)
        {
           // An entry that is not a JSON object throws ClassCastException, which is not caught
           // here. An entry without an id adds an empty string.
           JSONObject currentCanvasObject = (JSONObject)(canvasRuleArray.get(i));
           canvasRuleIds.put(currentCanvasObject.optString("id"));
        }
    }

    /**
     * Depth-first walk that groups Table Layout related lists by their theme_type key inside
     * objId. Only ids already present in table_rl are grouped. Lists without theme_type go under
     * default_table_theme_relatedlist. Example: id "12" with theme_type "compact" gives
     * objId["compact"] = ["12"]. Exceptions are logged; entries added before the failure stay in
     * objId.
     */
    public static void getRelatedListIdsBasedOnTheme(JSONObject viewsJson,JSONObject objId, JSONArray table_rl)
{

    try
    {
        // Each recursive level has its own try, so a failure inside one subtree is logged there
        // and its parent carries on with the next sibling.
        JSONArray children = viewsJson.getJSONArray("children");
        int childLen = children.length();
        for (int i = 0; i < childLen; i++)
        {
            JSONObject compObj = children.getJSONObject(i);
            String comp_type = compObj.optString("type");
            String theme = compObj.optString("theme");

            // Only related list nodes themed Table Layout are grouped. Every node's children are
            // still walked below.
            if(comp_type != null && theme != null && "relatedlist".equals(comp_type) && "Table Layout".equals(theme))
            {

                // Read before the has check. When the key is absent, optString gives an empty
                // string, but the default branch is taken instead.
                String theme_type = compObj.optString("theme_type");
                String id = compObj.getString("id");
                if(table_rl.toList().contains(id))
                {
                    // A theme_type value can collide with one of the fixed keys such as fields,
                    // because it is used directly as a key of objId.
                    if (compObj.has("theme_type"))
                    {
                        if(objId.has(theme_type))
                        {
                            JSONArray themeList = objId.getJSONArray(theme_type);
                            themeList.put(id);
                            objId.put(theme_type, themeList);
                        }
                        else
                        {
                            objId.put(theme_type,new JSONArray(Arrays.asList(new String[]{ id })));
                        }
                    }
                    else
                    {
                        // Lists with no theme_type are grouped under this fixed key.
                        String default_theme_type = "default_table_theme_relatedlist";
                        if(objId.has(default_theme_type))
                        {
                            JSONArray defaultThemeList = objId.getJSONArray(default_theme_type);
                            defaultThemeList.put(id);
                            objId.put(default_theme_type, defaultThemeList);
                        }
                        else
                        {
                            objId.put(default_theme_type, new JSONArray(Arrays.asList(new String[]{ id })));
                        }
                    }
                }
            }
            // A node without a children array throws at this level, which stops the walk over its
            // remaining siblings.
            if (children.getJSONObject(i).getJSONArray("children").length() > 0)
            {
                getRelatedListIdsBasedOnTheme(children.getJSONObject(i), objId, table_rl);
            }
        }
    }
    catch (Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getRelatedListIdsBasedOnTheme ::: ", e);
    }
}

/**
 * Loads the view tree for one canvas id through CanvasCRUD, with child views included and parsing
 * turned off, then flattens it with getCanvasTypeVsIds. Any failure is logged and gives null.
 */
public static JSONObject getCanvasTypeVsIdsBasedOnCanvasId(Long canvasId, JSONArray static_comp, String separator)
{
    try
    {
        CanvasParameters canvasParams = new CanvasParameters();
        // Arrays.asList gives a fixed-size list holding just this id.
        canvasParams.setCanvasIds(Arrays.asList(new Long[] { canvasId }));
        canvasParams.setIncludeChild(true);
        canvasParams.setParsed(false);
        JSONObject canvas_json = CanvasCRUD.getInstance().getCanvasView(canvasParams);
        return getCanvasTypeVsIds(canvas_json, static_comp, separator);
    }
    catch (Exception ex)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while getCanvasTypeVsIdsFromCanvasId ::: ", ex);
        return null;
    }
}

/**
 * Rewrites id and parent_id in place on related list, field, action and button nodes throughout
 * the tree, using relIdMap; keys with no mapping are left as they are. Example: map {"15":"9001"}
 * turns {"id":"15","parent_id":"15"} into both "9001". Returns the same object, or null when this
 * level fails.
 */
public static JSONObject replaceParentIdWithRelId(JSONObject canvasView, HashMap<String, String> relIdMap)
{
    try
    {
        JSONArray children = canvasView.getJSONArray("children");
        int childLen = children.length();
        for (int i = 0; i < childLen; i++)
        {
            String comp_type = children.getJSONObject(i).getString("type");
            // Other node types, such as component, keep their ids, but their children are still
            // walked.
            if("relatedlist".equals(comp_type) || "field".equals(comp_type) || "action".equals(comp_type) || "button".equals(comp_type))
            {
                String parentId = children.getJSONObject(i).getString("id");
                // optString gives an empty string when parent_id is absent, and that is looked up
                // in the map like any other key.
                String actual_parentid = children.getJSONObject(i).optString("parent_id");
                String actualRelId = relIdMap.get(parentId);
                // parent_id is remapped first, but both lookups were made from the original
                // values, so the order does not affect the result.
                if(actual_parentid != null)
                {
                    String actualRelParentId = relIdMap.get(actual_parentid);
                    if(actualRelParentId != null)
                    {
                        children.getJSONObject(i).put("parent_id", actualRelParentId);
                    }
                }

                if(actualRelId != null)
                {
                    children.getJSONObject(i).put("id", actualRelId);
                }
            }

            // A nested call catches its own failure and returns null, which is ignored here.
            // Earlier rewrites stay in place, and the walk continues with the next sibling.
            if (children.getJSONObject(i).getJSONArray("children").length() > 0)
            {
                replaceParentIdWithRelId(children.getJSONObject(i), relIdMap);
            }
        }
        // The tree is changed in place, so the caller's object already holds the new ids.
        return canvasView;
    }
    catch (Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception while replaceParentIdWithRelId ::: ", e);
        return null;
    }
}

/**
 * Deletes the canvas data for related lists referenced by CRMCOMPONENTID, using the cascade in
 * deleteRelatedListBasedonCriteria. Exceptions propagate to the caller.
 */
public static void deleteCustomModuleRelatedListFromCanvas(List<Long> deletedRelatedListIds) throws Exception
{
    LOGGER.log(Level.INFO, "::: Canvas related CustomModules RelatedList removal from DB Stared ::::");
    // An empty list yields an IN criterion over no values.
    Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), deletedRelatedListIds.toArray(), Criteria.IN);
    deleteRelatedListBasedonCriteria(cr);
    LOGGER.log(Level.INFO, "::: Canvas related CustomModules RelatedList removal from DB Ended ::::");
}


/**
 * Static related lists have no CRMCOMPONENTID, so they are found by type and by matching each
 * given id against the PROPERTIES text. The matches are then deleted through the same cascade.
 */
public static void deleteStaticRelatedListFromCanvas(List<String> relatedListIds) throws Exception
{
    LOGGER.log(Level.INFO, "::: Canvas related static RelatedList removal from DB Stared ::::");
    Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "COMPONENTTYPE"), "relatedlist", Criteria.EQUAL);
    cr = cr.and(new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), null, Criteria.EQUAL));
    int relatedListIdsLength = relatedListIds.size();
    Criteria staticRelCr = null;
    for (int i = 0; i < relatedListIdsLength; i++){
    // Each id adds one PROPERTIES test with the numeric operator shown. The tests are OR-ed, so a
    // component matching any id is selected.
    Criteria tempCriteria = new Criteria(Column.getColumn("CrmViewComponents", "PROPERTIES"), relatedListIds.get(i), 12);
    staticRelCr = (staticRelCr != null) ? staticRelCr.or(tempCriteria) : tempCriteria;
    }
    // The type and null-id conditions must hold in addition to at least one id match.
    cr = cr.and(staticRelCr);
    deleteRelatedListBasedonCriteria(cr);
    LOGGER.log(Level.INFO, "::: Canvas related static RelatedList removal from DB Ended ::::");
}



/**
 * For every view holding a matching component, deletes that view's components and settings, then
 * deletes components elsewhere that reference the view by CRMCOMPONENTID. When references exist,
 * it may also remove a section tab in the first referencing view. Nothing is caught, so a failure
 * stops the remaining ids and leaves earlier deletions done.
 */
public static void deleteRelatedListBasedonCriteria(Criteria deletionCriteria) throws Exception
{ 
    Persistence persistence = PersistenceUtil.getPersistenceHandle();
    SelectQuery relatedListSq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
    relatedListSq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
    relatedListSq.setCriteria(deletionCriteria);
    // Config ids are stored as strings, and one id appears once for each matching component. A
    // repeated id makes a later pass that finds nothing left to delete.
    List<String> configIdArray = new ArrayList<>();
    DOIterator relatedListDOItr = new DOIterator(relatedListSq, 2000, true);
    // Every id is gathered before any delete runs, so the paged scan finishes before rows of the
    // same table are removed.
    while (relatedListDOItr != null && relatedListDOItr.hasNext())
    {
        DataObject relatedListDO = relatedListDOItr.next();
        Iterator<Row> relListDoIterator = relatedListDO.getRows("CrmViewComponents");
        while (relListDoIterator.hasNext())
        {
            Row row = relListDoIterator.next();
            // toString throws if a matching row has a null CONFIGID.
            configIdArray.add(row.get("CONFIGID").toString());
        }
    }

    // Each pass handles one view in three steps: its own components, its own settings row, then
    // references to it from other views.
    for (String configId : configIdArray)
    {
        Criteria configCriteria = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), configId, Criteria.EQUAL);
        // Removes every component of this view, not only the related list that matched.
        PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, configCriteria);

    SelectQuery viewSettings = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
    viewSettings.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
    Criteria viewSettingsRelCr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), configId, Criteria.EQUAL);
    viewSettings.setCriteria(viewSettingsRelCr); 
    persistence.get(viewSettings);
    // The settings row goes next, so the view no longer exists once its components are gone.
    PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, viewSettingsRelCr);

    //components whose CRMCOMPONENTID is this config id
    SelectQuery relListCompDel = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
    relListCompDel.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
    // Components in other views whose CRMCOMPONENTID equals this config id are references to the
    // deleted view.
    Criteria relListCompDelCr = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), configId, Criteria.EQUAL);
    relListCompDel.setCriteria(relListCompDelCr);
    DOIterator relListCompDelDOItr = new DOIterator(relListCompDel, 2000, true);
    DataObject relListCompDO = persistence.constructDataObject();
    while(relListCompDelDOItr.hasNext())
    {
        DataObject subObj = relListCompDelDOItr.next();
        if (subObj != null && !subObj.isEmpty())
        {
            relListCompDO.merge(subObj);
        }
    }
    // Those references are read into relListCompDO before this delete, because the tab cleanup
    // below still needs their CONFIGID.
    PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, relListCompDelCr);
    // The tab cleanup runs only when some other view referenced the deleted one.
    if(!relListCompDO.isEmpty()){
    // Only the first referencing row is used. If several views referenced this one, only the first
    // view's tab is checked.
    Long viewCompIdforTab =(Long) relListCompDO.getFirstRow("CrmViewComponents").get("CONFIGID");
    SelectQuery tabsq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
    tabsq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));

    // Finds components that in turn reference the referencing view through CRMCOMPONENTID.
    Criteria c1 = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), viewCompIdforTab, Criteria.EQUAL);

    tabsq.setCriteria(c1);
    DOIterator tabsqDOItr = new DOIterator(tabsq, 2000, true);
    DataObject sectionTabCompDO = persistence.constructDataObject();
    while(tabsqDOItr.hasNext())
    {
        DataObject tabsubObj = tabsqDOItr.next();
        if (tabsubObj != null && !tabsubObj.isEmpty())
        {
            sectionTabCompDO.merge(tabsubObj);
        }
    }
    //deleting section_tabs when single relatedlist is present
    if(!sectionTabCompDO.isEmpty())
    {
        // Only the first such component's PROPERTIES are inspected.
        String sectTabProperties = (String) sectionTabCompDO.getFirstRow("CrmViewComponents").get("PROPERTIES");  
        JSONObject componentJson = new JSONObject(String.valueOf(sectTabProperties));
        // A tab section is recognised by the zc-tab-section class and the tab_relatedlist_id key.
        // A component without ui.value throws here, and the exception escapes the method.
        if(componentJson.getJSONObject("ui").getJSONObject("value").optString("class").contains("zc-tab-section") && componentJson.has("tab_relatedlist_id"))
        {
            // The tab component's parent is the container that groups the tabs.
            Long nullTabViewCompId = (Long) sectionTabCompDO.getFirstRow("CrmViewComponents").get("PARENTCOMPONENTID");

        SelectQuery rlcompTabdel = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
        rlcompTabdel.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
        // Counts all of that container's children to decide whether it would be left empty.
        Criteria rlcompTabdelCr = new Criteria(Column.getColumn("CrmViewComponents", "PARENTCOMPONENTID"), nullTabViewCompId, Criteria.EQUAL);
        rlcompTabdel.setCriteria(rlcompTabdelCr);
        DOIterator singleTabDOItr = new DOIterator(rlcompTabdel, 2000, true);
        DataObject childCompDo = persistence.constructDataObject();
        while(singleTabDOItr.hasNext())
        {
            DataObject singletabsubObj = singleTabDOItr.next();
            if (singletabsubObj != null && !singletabsubObj.isEmpty())
            {
                childCompDo.merge(singletabsubObj);
            }
        }

        // Example: container 300 with only this tab as child is deleted along with it. With two
        // tabs, the container stays.
        if(childCompDo.size("CrmViewComponents") == 1)
        {
           PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "VIEWCOMPONENTID"), nullTabViewCompId, Criteria.EQUAL));
        }
        PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), viewCompIdforTab, Criteria.EQUAL)); //deleting section_tab where crmcomponentid = config id
        PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewCompIdforTab, Criteria.EQUAL));  //deleting section_tab by config id
        PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), viewCompIdforTab, Criteria.EQUAL));  //deleting section_tab settings by config id

        }
    }    
}
}

}

/**
 * Maps related list ids to the canvas views that contain them.
 * @param relatedListIds - Dynamic relatedlist Ids.
 * @param staticRLIds - Static relatedlist Ids.
 * @throws Exception
 * @return JSONObject
 */

public static JSONObject getCanvasViewsByRelListId(List<Long> relatedListIds, List<String>staticRLIds) throws Exception
{
    // Combines the dynamic and static lookups into one object keyed by related list id. Each value
    // maps canvas id to that canvas's name, type, and module and layout ids. An empty or null
    // input list skips its query. Any failure is logged and gives null.
    try{
        // The dynamic lookup can return null, and the put below then throws and is caught, so the
        // whole call returns null.
        JSONObject dynamicRelCanvas =  !(relatedListIds == null || relatedListIds.isEmpty()) ? getCanvasViewsByRelListId(relatedListIds) : new JSONObject();
        JSONObject staticRelCanvas = !(staticRLIds == null || staticRLIds.isEmpty()) ? getCanvasViewsByStaticRelListId(staticRLIds) : new JSONObject();
        // Static entries are copied over the dynamic ones, so a key present in both keeps the
        // static value.
        for(String key : staticRelCanvas.keySet())
        {
            dynamicRelCanvas.put(key, staticRelCanvas.optJSONObject(key));
        }
        return dynamicRelCanvas;
    }
    catch(Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception in the method getCanvasViewsByRelListId  ::: ", e);
    }
    return null;
}

/**
 * Maps each requested related list id to the canvases that hold it, through getCanvasDetailsForRL.
 * Every requested id gets a key, with an empty object when no canvas holds it. Errors are logged
 * and give null.
 */
public static JSONObject getCanvasViewsByRelListId(List<Long> relatedListIds) throws Exception
{
    try
    {
        JSONObject RLCanvasMap = new JSONObject();
        Persistence persistence = PersistenceUtil.getPersistenceHandle();
        SelectQuery relatedListSq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
        relatedListSq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
        // An empty list yields an IN criterion over no values.
        Criteria cr = new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), relatedListIds.toArray(), Criteria.IN);
        relatedListSq.setCriteria(cr);
        DOIterator relatedListDOItr = new DOIterator(relatedListSq, 2000, true);
        HashMap<String, String> rlIdConfigId = new HashMap<>();
        while(relatedListDOItr != null && relatedListDOItr.hasNext())
        {
            DataObject relatedListDO = relatedListDOItr.next();
            Iterator<Row> relListDoIterator = relatedListDO.getRows("CrmViewComponents");
            while (relListDoIterator.hasNext())
            {
                Row row = relListDoIterator.next();
                String currentRLCONFIGID = row.get("CONFIGID").toString();
                String currentRLID = row.get("CRMCOMPONENTID").toString();
                // Keyed by the holding view's CONFIGID, so a view that holds two requested related
                // lists keeps only the id from the later row.
                rlIdConfigId.put(currentRLCONFIGID, currentRLID);
            } 
        }
        // Fills RLCanvasMap in place; its exceptions are logged inside and not rethrown.
        getCanvasDetailsForRL(persistence, RLCanvasMap, rlIdConfigId);
        // Added after the lookup, so ids with no canvas still appear, with an empty object as
        // their value.
        for(Long RelId : relatedListIds)
        {
            if(!RLCanvasMap.has(RelId.toString()))
            {
                RLCanvasMap.put(RelId.toString(), new JSONObject());
            }
        }
    return RLCanvasMap;
    }
    catch(Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception in the method getCanvasViewsByRelListId ::: ", e);
    }
    return null;
}

/**
 * Loads every static related list component, meaning type relatedlist with no CRMCOMPONENTID, and
 * filters in memory by the id in PROPERTIES. Unlike the dynamic lookup, ids that match nothing get
 * no entry. Errors are logged and give null.
 */
public static JSONObject getCanvasViewsByStaticRelListId(List<String> staticRLIds) throws Exception{
    try
    {
        JSONObject staticRLCanvasViews = new JSONObject();
        Persistence persistence = PersistenceUtil.getPersistenceHandle();
        SelectQuery staticRelatedListSq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));
        staticRelatedListSq.addSelectColumn(Column.getColumn("CrmViewComponents", "*"));
        Criteria typeCr = new Criteria(Column.getColumn("CrmViewComponents", "COMPONENTTYPE"), "relatedlist", Criteria.EQUAL);
        // No id filter is possible in the query because static ids exist only inside the
        // PROPERTIES JSON. Every static related list row is therefore scanned.
        Criteria nullCr = typeCr.and(new Criteria(Column.getColumn("CrmViewComponents", "CRMCOMPONENTID"), null, Criteria.EQUAL));
        staticRelatedListSq.setCriteria(nullCr);
        DOIterator relatedListDOItr = new DOIterator(staticRelatedListSq, 2000, true);
        HashMap<String, String> rlIdConfigId = new HashMap<>();
        while(relatedListDOItr != null && relatedListDOItr.hasNext())
        {
            DataObject relatedListDO = relatedListDOItr.next();
            Iterator<Row> relListDoIterator = relatedListDO.getRows("CrmViewComponents");
            while(relListDoIterator.hasNext())
            {
                Row row = relListDoIterator.next();
                // A row whose PROPERTIES is not valid JSON or has no string id throws, and the
                // whole lookup returns null.
                JSONObject currentRowProperties = new JSONObject(row.get("PROPERTIES").toString());
                String currentRLID = currentRowProperties.getString("id");
                // Rows are keyed by CONFIGID here too, so one view holding two requested static
                // lists keeps only the later one.
                if(staticRLIds.contains(currentRLID))
                {
                    String currentRLCONFIGID = row.get("CONFIGID").toString();
                    rlIdConfigId.put(currentRLCONFIGID, currentRLID);
                }
            }
        }
        // Fills staticRLCanvasViews in place; failures inside are logged there.
        getCanvasDetailsForRL( persistence,  staticRLCanvasViews,  rlIdConfigId);
        return staticRLCanvasViews;
    }
    catch (Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception in the method getCanvasViewsByStaticRelListId ::: ", e);
    }
    return null;
}

/**
 * Resolves each holding view's CONFIGID to its canvas through the settings row's RELATIONID, loads
 * those canvases' settings, and writes the result into rlCanvasMap as
 * {rlId:{canvasId:{name,module_id,layout_id,type}}}. Example: related list 55 held by view 700
 * whose RELATIONID is 100 gives {"55":{"100":{...}}}. Exceptions are logged and swallowed, so the
 * map may be partly filled.
 */
public static void getCanvasDetailsForRL(Persistence persistence, JSONObject rlCanvasMap, HashMap<String, String> rlIdConfigId) throws Exception
{
    try
    {
        HashMap<String, String> configIdCanvasIdMap = new HashMap<>();
        HashMap<String, JSONObject> canvasIdDetailsMap = new HashMap<>();
        /***** GET CONFIG ID - CANVAS ID MAPPING ****/
        SelectQuery rlConfigSq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
        rlConfigSq.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
        // An empty map yields an IN criterion over no values.
        Criteria rlConfigCr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), rlIdConfigId.keySet().toArray(), Criteria.IN);
        rlConfigSq.setCriteria(rlConfigCr);
        DataObject rlConfigRowDO = persistence.get(rlConfigSq);
        if (rlConfigRowDO != null && !rlConfigRowDO.isEmpty())
        {
            Iterator<Row> rlConfigRowItr = rlConfigRowDO.getRows("CrmViewSettings");
            while (rlConfigRowItr.hasNext())
            {
                Row currentType10Row = rlConfigRowItr.next();
                // A null RELATIONID throws here, which ends the method with an empty or partly
                // filled map.
                configIdCanvasIdMap.put(currentType10Row.get("CONFIGID").toString(), currentType10Row.get("RELATIONID").toString());
            }
        }
        
        /***** GET CANVAS ID - CANVAS DETAILS MAPPING ****/
        SelectQuery canvasViewsSq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
        canvasViewsSq.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
        // A second query loads the canvases themselves. Their settings rows supply name, layout,
        // module and type.
        Criteria canvasRowsCr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), configIdCanvasIdMap.values().toArray(), Criteria.IN);
        canvasViewsSq.setCriteria(canvasRowsCr);
        DataObject canvasViewsDO = persistence.get(canvasViewsSq);
        if (canvasViewsDO != null && !canvasViewsDO.isEmpty())
        {
            Iterator<Row> canvasViewsItr = canvasViewsDO.getRows("CrmViewSettings");
            while (canvasViewsItr.hasNext())
            {
                Row canvasViewRow = canvasViewsItr.next();
                JSONObject canvasDetails = new JSONObject();
                canvasDetails.put("name", canvasViewRow.get("VIEWNAME"));
                // Null layout and module ids are stored as JSON null, so optString later gives an
                // empty string for them.
                canvasDetails.put("layout_id", canvasViewRow.get("RELATIONID") != null ? canvasViewRow.get("RELATIONID").toString() : null);
                canvasDetails.put("module_id", canvasViewRow.get("TABID") != null ? canvasViewRow.get("TABID").toString() : null);
                canvasDetails.put("type", (Integer) canvasViewRow.get("TYPE"));
                canvasIdDetailsMap.put(canvasViewRow.get("CONFIGID").toString(), canvasDetails);
            }
        }

        /***** UPDATING THE MASTER JSON *****/
        for(String rlId : rlIdConfigId.values())
        {
           // Creates a container only when one is missing, so entries already in the map, from an
           // earlier call or the caller, are kept.
           if(rlCanvasMap.opt(rlId) == null)
           {
            JSONObject canvasObject = new JSONObject();
            rlCanvasMap.put(rlId, canvasObject);
           }
        }
        // Each holding view adds its canvas under the related list's key, so one related list can
        // map to several canvases.
        for(String configId : rlIdConfigId.keySet())
        {
            // A non-object value already stored under the id makes optJSONObject return null, and
            // that entry is skipped.
            if(rlCanvasMap.optJSONObject(rlIdConfigId.get(configId)) != null){
                String canvasId = configIdCanvasIdMap.get(configId);
                // A canvas id with no loaded settings row gives a null map entry, which throws and
                // ends the remaining updates.
                String canvasName = canvasIdDetailsMap.get(canvasId).optString("name");
                String layoutId = canvasIdDetailsMap.get(canvasId).optString("layout_id");
                String moduleId = canvasIdDetailsMap.get(canvasId).optString("module_id");
             Integer feature_type = canvasIdDetailsMap.get(canvasId).getInt("type");
                JSONObject canvasInfo = new JSONObject();
                canvasInfo.put("name", canvasName);
                if(moduleId != ""){
                canvasInfo.put("module_id", moduleId);
                }
                if(layoutId != ""){
                canvasInfo.put("layout_id", layoutId);
                }
                canvasInfo.put("type", feature_type);
                rlCanvasMap.getJSONObject(rlIdConfigId.get(configId)).put(canvasId, canvasInfo);
            }
        }
    }
    catch(Exception e)
    {
        LOGGER.log(Level.SEVERE, "CanvasViewUtil: Exception in the method getCanvasDetailsForRL  ::: ", e);
    }
}


/**
 * Collects the ids of settings rows matching the tab, layout, creator and type filters, then
 * deletes them through deleteCanvasViews. Exceptions propagate to the caller.
 */
public static void deleteCanvasViews(CanvasParameters canvasParams) throws Exception
{
    Long tabId = canvasParams.getTabId();
    Long layoutId = canvasParams.getLayoutId();
    Long userId = canvasParams.getUserId();
    List<Integer> typeList = canvasParams.getFeatureTypeList();
    List<Long> canvasIdList = new ArrayList<>();
    
    // The filters are AND-ed. With none set, cr stays null and every settings row is selected for
    // deletion.
    Criteria cr = null;
    if (tabId != null)
    {
        cr = new Criteria(Column.getColumn("CrmViewSettings", "TABID"), tabId, Criteria.EQUAL);
    }
    if (layoutId != null)
    {
        Criteria layoutCr = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), layoutId, Criteria.EQUAL);
        cr = cr != null ? cr.and(layoutCr) : layoutCr;
    }
    if(userId != null)
    {
        Criteria userCr = new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), userId, Criteria.EQUAL);
        cr = cr != null ? cr.and(userCr) : userCr;
    }
    if(typeList != null && !typeList.isEmpty())
    {
        Criteria typeCr = new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), typeList.toArray(), Criteria.IN);
        cr = cr != null ? cr.and(typeCr) : typeCr;
    }
    SelectQuery canvasDelSq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
    canvasDelSq.addSelectColumn(Column.getColumn("CrmViewSettings", "*"));
    // Reads in pages of 1000 and gathers all ids before deleting anything.
    canvasDelSq.setCriteria(cr);
    DOIterator canvasDOIterator = new DOIterator(canvasDelSq, 1000, true);
    while(canvasDOIterator != null && canvasDOIterator.hasNext())
    {
        DataObject canvasDo = canvasDOIterator.next();
        if(canvasDo != null && !canvasDo.isEmpty())
        {
            Iterator<Row> canvasViewsItr = canvasDo.getRows("CrmViewSettings");
            while(canvasViewsItr.hasNext())
            {
                Long canvasId = (Long) canvasViewsItr.next().get("CONFIGID");
                canvasIdList.add(canvasId);
            }
        }
    }
    // An empty id list is still passed on, which gives IN criteria over no values.
    deleteCanvasViews(canvasIdList);
}

/**
 * Deletes settings rows whose CONFIGID or RELATIONID is in the list, so related views are removed
 * along with the given ones. Only CrmViewSettings is touched here; component rows are not deleted
 * by this method.
 */
public static void deleteCanvasViews(List<Long> canvasViewIds) throws Exception
{
    Persistence persistence = PersistenceUtil.getPersistenceHandle();
    Criteria canvasDeletionCr = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasViewIds.toArray(), Criteria.IN);
    // Example: ids [100] delete settings 100 and every settings row with RELATIONID 100.
    canvasDeletionCr = canvasDeletionCr.or(new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasViewIds.toArray(), Criteria.IN));
    PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, canvasDeletionCr);
}
}
