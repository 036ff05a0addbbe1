/*
 * Creates, reads, updates and deletes canvas views, stored as rows in CrmViewSettings (the view
 * and its custom component entries) and in CrmViewComponents (one row per node of the view's JSON
 * tree). Each public write wraps a private worker between CanvasHandler pre and post hooks. The
 * workers build rows in a DataObject, let CanvasHandler.getSubDataObject contribute rows for other
 * tables, reject those rows if they touch either canvas table, merge them, and persist everything
 * in one add or update call. Reads load rows through CanvasViewUtil, turn them into JSON via
 * CanvasDetails, pass them to CanvasHandler.postCanvasGet and can run one of two parsers. Deletes
 * collect the ids of related entries first, then remove component rows before settings rows.
 */
package com.zoho.canvas.crud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.ImmutableDataObject;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.canvas.process.CanvasException;
import com.zoho.canvas.process.CustomizedViewParser;
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.canvas.zcparser.parser.CanvasDataProcessor;
import com.zoho.canvas.zcparser.parser.CanvasEnhancedFlexParser;
import com.zoho.common.standards.ClassInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; the only shared fields are the static logger and the CanvasConstants
 * instance, whose theme_list decides which JSON nodes count as custom components.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasCRUD {

    public static final Logger LOGGER = Logger.getLogger(CanvasCRUD.class.getName());
    private static CanvasConstants constants = CanvasConstants.getInstance();

    /**
     * Returns a fresh instance on every call, which works because every method depends only on its
     * arguments and the static fields.
     */
    public static CanvasCRUD getInstance() {
        return new CanvasCRUD();
    }

    /**
     * Creates a Canvas View
     *
     * @param canvasDetails Cavnas Details
     * @return CanvasDetails
     * @throws Exception
     */
    public CanvasDetails createCanvas(CanvasDetails canvasDetails) throws Exception {
        // The pre hook runs before any row is built, and the post hook gets the same canvasDetails
        // after createCanvasView has set its canvas id, children and UI details.
        CanvasHandler canvasHandler = CanvasHandler.getInstance();
        canvasHandler.preCanvasCreate(canvasDetails);
        createCanvasView(canvasDetails);
        canvasHandler.postCanvasCreate(canvasDetails);
        return canvasDetails;
    }

    /**
     * Update a Canvas View
     *
     * @param canvasDetails Cavnas Details
     * @return CanvasDetails
     * @throws Exception
     */
    public CanvasDetails updateCanvas(CanvasDetails canvasDetails) throws Exception {
        // Same hook order as createCanvas; when the post hook runs, canvasDetails also carries the
        // stored creator and creation time.
        CanvasHandler canvasHandler = CanvasHandler.getInstance();
        canvasHandler.preCanvasUpdate(canvasDetails);
        updateCanvasView(canvasDetails);
        canvasHandler.postCanvasUpdate(canvasDetails);
        return canvasDetails;
    }

    /**
     * Gets a Canvas View based on the given parameters
     * @param canvasParams
     * @throws Exception
     */
    public JSONObject getCanvasView(CanvasParameters canvasParams) throws Exception {
        LOGGER.log(Level.INFO, " ::: Inside getCanvasView ::: ");
        CanvasHandler canvasHandler = CanvasHandler.getInstance();
        // All three flags are read up front: parsed and isNewParser choose the parser below, and
        // isChildNeeded is passed to CanvasDetails when the row is converted.
        boolean parsed = canvasParams.isParsed();
        boolean isNewParser = canvasParams.getIsNewParser();
        boolean isChildNeeded = canvasParams.isIncludeChild();
        DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
        // No matching rows gives null rather than an empty object, so callers must check for null.
        if (canvasDo == null || canvasDo.isEmpty()) {
            LOGGER.log(Level.INFO, " ::: Inside canvasDo ::: ");
            return null;
        }
        // Only the first CrmViewSettings row becomes the result; every row of the table is still
        // handed to the hook through canvasViewConfigDO.
        CanvasDetails canvasDetails = new CanvasDetails(canvasDo.getRow("CrmViewSettings"), false, isChildNeeded);
        JSONObject canvasJson = canvasDetails.convertToJSON();
        JSONObject viewJson = canvasDetails.constructConfigPropDetails(canvasJson);
        viewJson.put("canvas_enabled", canvasDetails.getStatus());
        // The array holds the same viewJson object that is returned, so changes postCanvasGet
        // makes to it show in the result; the hook runs before parsing and sees the unparsed view.
        JSONArray viewsList = new JSONArray();
        viewsList.put(viewJson);
        LOGGER.log(Level.INFO, " ::: After JSON Construction ::: " + viewJson);
        Iterator<Row> viewItr = canvasDo.getRows("CrmViewSettings");
        DataObject canvasViewConfigDO = new ImmutableDataObject(viewItr);
        canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO, canvasParams);
        if (parsed) {
            if (isNewParser) {
                // The new parser gets the view tagged as a pagecomponent, and its output replaces
                // viewJson.
                viewJson.put("type", "pagecomponent");
                JSONObject parseConfig = canvasParams.getParserConfig();
                CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(viewJson, new CanvasDataProcessor(), parseConfig);
                viewJson = enParser.parse();
            } else {
                JSONObject parseConfig = canvasParams.getParserConfig();
                CustomizedViewParser cvParser = new CustomizedViewParser();
                // The old parser's result is round-tripped through a string into a fresh
                // JSONObject, so the returned object shares no structure with the parser's output.
                String viewParsedJson = cvParser.getCanvasJson(viewJson, false, parseConfig).toString();
                viewJson = new JSONObject(viewParsedJson);
            }
        }
        return viewJson;
    }

    /**
     * Gets all Canvas Views matching the given parameters
     * @param canvasParams
     * @throws Exception
     */
    public JSONObject getAllCanvasViews(CanvasParameters canvasParams) throws Exception {
        CanvasHandler canvasHandler = CanvasHandler.getInstance();
        boolean parsed = canvasParams.isParsed();
        boolean isNewParser = canvasParams.getIsNewParser();
        boolean isChildNeeded = canvasParams.isIncludeChild();
        DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
        // Returns null, not an empty canvas_views list, when nothing matches.
        if (canvasDo == null || canvasDo.isEmpty()) {
            return null;
        }
        // Each settings row becomes one entry in canvas_views, in the DataObject's iteration
        // order.
        Iterator<Row> rowItr = canvasDo.getRows("CrmViewSettings");
        JSONObject viewsJson = new JSONObject();
        JSONArray viewsList = new JSONArray();
        while (rowItr.hasNext()) {
            Row row = rowItr.next();
            CanvasDetails canvasDetails = new CanvasDetails(row, false, isChildNeeded);
            JSONObject viewObj = canvasDetails.convertToJSON();
            JSONObject canvasJson = canvasDetails.constructConfigPropDetails(viewObj);
            // Views whose feature type is 10, the value addConfigRow uses for custom component
            // entries, get no canvas_enabled key; for the others it is read straight from the
            // row's STATUS column.
            if (canvasDetails.getFeatureType() != 10) {
                canvasJson.put("canvas_enabled", row.get("STATUS"));
            }
            // The parser choice is the same for every entry, so either all elements of the list
            // are parsed or none are.
            if (parsed) {
                if (isNewParser) {
                    canvasJson.put("type", "pagecomponent");
                    JSONObject parseConfig = canvasParams.getParserConfig();
                    CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(canvasJson, new CanvasDataProcessor(), parseConfig);
                    canvasJson = enParser.parse();
                } else {
                    JSONObject parseConfig = canvasParams.getParserConfig();
                    CustomizedViewParser cvParser = new CustomizedViewParser();
                    String viewParsedJson = cvParser.getCanvasJson(canvasJson, false, parseConfig).toString();
                    canvasJson = new JSONObject(viewParsedJson);
                }
            }
            viewsList.put(canvasJson);
        }
        // A second iterator is taken because the loop has used up the first; unlike getCanvasView,
        // the hook here runs after parsing and receives the parsed objects.
        Iterator<Row> canvasViewItr = canvasDo.getRows("CrmViewSettings");
        DataObject canvasViewConfigDO = new ImmutableDataObject(canvasViewItr);
        canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO, canvasParams);
        viewsJson.put("canvas_views", viewsList);
        return viewsJson;
    }

    /**
     * Delete Canvas View based on it's id
     * @param canvasViewId
     * @throws Exception
     */
    public boolean deletedCanvas(Long canvasViewId) throws Exception {
        CanvasHandler canvasHandler = CanvasHandler.getInstance();
        // The post hook runs even when deleteCanvasView returns false, because that method catches
        // its own exceptions; the boolean is the only sign of failure.
        canvasHandler.preCanvasDelete(canvasViewId);
        boolean canvasDeleted = deleteCanvasView(canvasViewId);
        canvasHandler.postCanvasDelete(canvasViewId);
        return canvasDeleted;
    }

    /**
     * Create a new Canvas View
     * @param canvasDetails
     * @throws Exception
     */
    private CanvasDetails createCanvasView(CanvasDetails canvasDetails) throws Exception {
        try {
            LOGGER.log(Level.INFO, " ::: createCanvasView fn Start ::: ");
            // Two separate DataObjects keep the canvas rows in configDO apart from the rows the
            // handler contributes in customDO until validateAndMergeDataObject joins them.
            DataObject customDO = getDO();
            DataObject configDO = getDO();
            // The view row must come first: addConfigRow stores its generated CONFIGID as the
            // canvas id, which addComponentEntry then uses as RELATIONID for every custom
            // component entry.
            Long canvasViewId = addConfigRow(canvasDetails, configDO, canvasDetails.getCanvasName(), canvasDetails.getFeatureType());
            JSONObject viewJson = canvasDetails.convertToJSON();
            viewJson.put("type", "view");
            // Writes the generated CONFIGID of each custom component entry into that node's id,
            // which addViewComponents later parses as a number.
            addComponentEntry(canvasDetails, configDO, viewJson);
            // This deep copy through a string is the tree that addViewComponents annotates with
            // componentid values and empty children arrays; the annotated copy is what reaches
            // canvasDetails and the handler.
            JSONObject congruentJSON = new JSONObject(viewJson.toString());
            configDO = addViewComponents(canvasViewId, null, congruentJSON, canvasDetails, configDO, customDO);
            JSONArray children = congruentJSON.optJSONArray("children");
            JSONObject canvasUI = congruentJSON.optJSONObject("ui");
            if (children != null) {
                // canvasDetails receives the annotated children, so the post hook sees the
                // generated componentid values.
                canvasDetails.setChildrenInfo(children);
                try {
                    if (canvasDetails.isParseNeed()) {
                        // The parser runs on a throwaway copy and its result is not kept, so it
                        // only checks that the layout parses; a RuntimeException stops creation
                        // before anything is persisted and is rethrown carrying only its message.
                        JSONObject cloneJson = new JSONObject(congruentJSON.toString());
                        if (canvasDetails.getIsNewParser()) {
                            CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(cloneJson, new CanvasDataProcessor(), canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
                            enParser.parse();
                        } else {
                            CustomizedViewParser cp = new CustomizedViewParser();
                            cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
                        }
                    }
                } catch (RuntimeException rex) {
                    LOGGER.log(Level.SEVERE,"::: Exception Occured in while Parsing CanvasView during Canvas Creation ::: ", rex);
                    throw new RuntimeException(rex.getMessage());
                }
            }
            if (canvasUI != null) {
                canvasDetails.setUiDetails(canvasUI);
            }
            Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
            DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);
            // The handler builds its rows for the create case from the settings rows, the
            // annotated JSON and canvasDetails; the DataObject it returns replaces customDO.
            customDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, customDO, canvasDetails, congruentJSON, "create");
            // Merging before the single add call sends the view row, the custom component entries,
            // the component rows and the handler's rows in one write; a handler DataObject that
            // touches either canvas table is rejected before anything is written.
            validateAndMergeDataObject(customDO, configDO);
            PersistenceUtil.getPersistenceHandle().add(configDO);
            return canvasDetails;
        } catch (CanvasException cex) {
            // Only the message is carried over; the original exception is not chained as the
            // cause.
            throw new CanvasException(cex.getMessage());
        }
    }

    /**
     * Updated an existing canvas view
     * @param canvasDetails
     * @throws Exception
     */
    private CanvasDetails updateCanvasView(CanvasDetails canvasDetails) throws Exception {
        LOGGER.log(Level.INFO, " ::: Inside updateCanvasView ::: ");
        Long canvasViewId = canvasDetails.getCanvasId();
        // The view is loaded by id and its first CrmViewSettings row is edited, so the id must
        // belong to a stored view.
        DataObject configDO = CanvasViewUtil.getCanvasViewDOById(canvasViewId);
        DataObject customDO = getDO();
        Row viewRow = configDO.getFirstRow("CrmViewSettings");
        // Name and CONFIGPROPS are overwritten only when supplied, and the props must also be
        // non-empty, while STATUS and the modifier fields are always taken from canvasDetails.
        if (canvasDetails.getCanvasName() != null) {
            viewRow.set("VIEWNAME", canvasDetails.getCanvasName());
        }
        if (canvasDetails.getCanvasProps() != null && canvasDetails.getCanvasProps().length() > 0) {
            viewRow.set("CONFIGPROPS", canvasDetails.getCanvasProps().toString());
        }
        viewRow.set("STATUS", canvasDetails.getStatus());
        viewRow.set("LASTMODIFIEDBY", canvasDetails.getModifiedBy());
        viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
        // The stored creator and creation time are copied into canvasDetails so the post hook and
        // the caller see the full record.
        canvasDetails.setCreatedBy((Long) viewRow.get("CREATEDBY"));
        canvasDetails.setCreatedTime((Long) viewRow.get("CREATEDTIME"));
        // The change is recorded in configDO only; nothing reaches the database until the update
        // call at the end.
        configDO.updateRow(viewRow);
        JSONObject congruentJSON = new JSONObject();
        // Component rows are rebuilt only when children are supplied; otherwise only the settings
        // row changes, and the handler gets an empty JSON object.
        if (canvasDetails.getChildrenInfo() != null) {
            JSONObject viewJSON = canvasDetails.convertToJSON();
            viewJSON.put("type", "view");
            // New custom component entries and component rows get freshly generated ids under the
            // existing canvas id; the stored ones are removed further down.
            addComponentEntry(canvasDetails, configDO, viewJSON);
            congruentJSON = new JSONObject(viewJSON.toString());
            configDO = addViewComponents(canvasViewId, null, congruentJSON, canvasDetails, configDO, customDO);
            JSONArray children = congruentJSON.optJSONArray("children");
            JSONObject canvasUI = congruentJSON.optJSONObject("ui");
            if (children != null) {
                canvasDetails.setChildrenInfo(children);
                try {
                    if (canvasDetails.isParseNeed()) {
                        JSONObject cloneJson = new JSONObject(congruentJSON.toString());
                        if (canvasDetails.getIsNewParser()) {
                            CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(cloneJson, new CanvasDataProcessor(), canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
                            enParser.parse();
                        } else {
                            CustomizedViewParser cp = new CustomizedViewParser();
                            cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
                        }
                    }
                } catch (RuntimeException rex) {
                    LOGGER.log(Level.SEVERE,"::: Exception Occured in while Parsing CanvasView during Canvas Updation ::: ", rex);
                    throw new RuntimeException(rex.getMessage());
                }
            }
            if (canvasUI != null) {
                canvasDetails.setUiDetails(canvasUI);
            }
        }
        // The handler sees the edited view row as held in configDO, with update as the operation
        // name.
        Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
        DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);
        customDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, customDO, canvasDetails, congruentJSON, "update");
        // The old rows are deleted directly in the database before configDO is written; in the
        // other order, deleteComponentDetails would also match the new type 10 rows by RELATIONID
        // and deleteViewData would remove the new component rows under the view's CONFIGID.
        if (canvasDetails.getChildrenInfo() != null) {
            deleteComponentDetails(canvasViewId);
            deleteViewData(canvasViewId);
        }
        validateAndMergeDataObject(customDO, configDO);
        // update writes the edited view row together with the rows added to configDO and the
        // merged handler rows.
        PersistenceUtil.getPersistenceHandle().update(configDO);
        return canvasDetails;
    }

    /**
     * Delete Canvas View Details
     * @param canvasViewId
     * @throws Exception
     */
    private boolean deleteCanvasView(Long canvasViewId) throws Exception {
        try {
            LOGGER.log(Level.INFO, " ::: Inside deleteCanvasView ::: ");
            Persistence persistence = PersistenceUtil.getPersistenceHandle();
            // Rows whose RELATIONID equals the id are, per addConfigRow, the view's custom
            // component entries; their CONFIGIDs are collected first, since once the settings rows
            // are gone they can no longer be found. Example: view 100 with entries 101 and 102
            // deletes the CrmViewComponents rows of 101 and 102, then settings rows 100, 101 and
            // 102.
            Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings","CONFIGID"), canvasViewId, Criteria.EQUAL);
            Criteria relatedDelCrt = new Criteria(Column.getColumn("CrmViewSettings","RELATIONID"), canvasViewId, Criteria.EQUAL);
            Criteria deleteconfigCriteria = viewDelCrt.or(relatedDelCrt);

            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn(null,"*"));
            sq.setCriteria(relatedDelCrt);
            DataObject dobj = persistence.get(sq);
            Iterator<Row> componentRows = dobj.getRows("CrmViewSettings");
            List<Long> componentList = new ArrayList<>();
            while (componentRows.hasNext()) {
                Row componentRow = componentRows.next();
                Long compId = (Long) componentRow.get("CONFIGID");
                if (compId != null) {
                    componentList.add(compId);
                }
            }
            Criteria deleteCompCrt = new Criteria(Column.getColumn("CrmViewComponents","CONFIGID"), componentList.toArray(), Criteria.IN);
            PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCompCrt);
            PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, deleteconfigCriteria);
            return true;
        } catch (Exception e) {
            // Any failure is logged and turned into false; nothing is rethrown.
            LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting view ::: ", e);
            return false;
        }

    }

    /**
     * Deletes One or More Canvas Views based on the given List of Ids
     * @param canvasIds
     * @return Boolean
     */
    public static boolean deleteCanvasViews(List<Long> canvasIds) {
        try {
            LOGGER.log(Level.INFO, " ::: Inside bulk deleteCanvasView ::: ");
            Persistence persistence = PersistenceUtil.getPersistenceHandle();
            // The same two-step delete as deleteCanvasView, but with IN over the whole list, so
            // the related entries of every given view are found in one query.
            Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings","CONFIGID"), canvasIds.toArray(), Criteria.IN);
            Criteria relatedDelCrt = new Criteria(Column.getColumn("CrmViewSettings","RELATIONID"), canvasIds.toArray(), Criteria.IN);
            Criteria deleteconfigCriteria = viewDelCrt.or(relatedDelCrt);

            SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
            sq.addSelectColumn(Column.getColumn(null,"*"));
            sq.setCriteria(relatedDelCrt);
            DataObject dobj = persistence.get(sq);
            Iterator<Row> componentRows = dobj.getRows("CrmViewSettings");
            List<Long> componentList = new ArrayList<>();
            while (componentRows.hasNext()) {
                Row componentRow = componentRows.next();
                Long compId = (Long) componentRow.get("CONFIGID");
                if (compId != null) {
                    componentList.add(compId);
                }
            }
            Criteria deleteCompCrt = new Criteria(Column.getColumn("CrmViewComponents","CONFIGID"), componentList.toArray(), Criteria.IN);
            PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCompCrt);
            PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, deleteconfigCriteria);
            return true;
        } catch (Exception e) {
            // Failures are logged and reported as false, as in deleteCanvasView.
            LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting bulk canvas views ::: ", e);
            return false;
        }
    }

    /**
     * Gets a Default DataObject Instance
     * @return DataObject
     * @throws Exception
     */
    private DataObject getDO() throws Exception {
        // Builds a new DataObject from the persistence handle without reading from the database.
        return PersistenceUtil.getPersistenceHandle().constructDataObject();
    }

    /**
     * Builds a CrmViewSettings row and returns its generated CONFIGID, or logs and rethrows if
     * anything fails. TYPE 10 marks a custom component entry: its CONFIGPROPS is empty, its
     * RELATIONID is the owning view's canvas id, and it leaves the canvas id in canvasDetails
     * untouched. Any other type relates to the layout id and stores the new CONFIGID as the canvas
     * id.
     */
    private Long addConfigRow(CanvasDetails canvasDetails, DataObject configDO, String viewName, int featureType) throws Exception {
        Long canvasViewId = null;
        try {
            Row viewRow = new Row("CrmViewSettings");
            // CONFIGPROPS is the empty string for type 10 entries and when the canvas props are
            // null or empty; otherwise it holds the props serialised as text.
            viewRow.set("CONFIGPROPS", featureType != 10 && (canvasDetails.getCanvasProps() != null && canvasDetails.getCanvasProps().length() != 0) ? canvasDetails.getCanvasProps().toString() : "");
            viewRow.set("VIEWNAME", viewName);
            viewRow.set("TABID",canvasDetails.getTabId());
            viewRow.set("TYPE", featureType);
            viewRow.set("CREATEDBY", canvasDetails.getCreatedBy());
            viewRow.set("LASTMODIFIEDBY", canvasDetails.getCreatedBy());
            // A null status is stored as enabled.
            viewRow.set("STATUS", canvasDetails.getStatus() != null ? canvasDetails.getStatus().intValue() : CanvasConstants.CANVAS_ENABLED);
            viewRow.set("SOURCE", canvasDetails.getSource());
            viewRow.set("CREATEDTIME", canvasDetails.getCreatedTime());
            viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
            if(featureType == 10){
                viewRow.set("RELATIONID", canvasDetails.getCanvasId());
            }else{
               viewRow.set("RELATIONID", canvasDetails.getLayoutId());
            }
            // generateValues fills CONFIGID before the row is added, so the id is known at once
            // and can be written into the JSON and used as RELATIONID by later rows.
            DataAccess.generateValues(viewRow);
            canvasViewId = (Long) viewRow.get("CONFIGID");
            if(featureType != 10){
                canvasDetails.setCanvasId(canvasViewId);
            }
            configDO.addRow(viewRow);
            return canvasViewId;
        } catch (Exception e) {
            // Logged and rethrown unchanged; when the caller is addComponentEntry, it is caught
            // and logged again there.
            LOGGER.log(Level.SEVERE, "CustomizationException in addConfigRow method ::: while adding a view entry in CRMVIEWSETTINGS table", e);
            throw e;
        }
    }

    /**
     * Adds the Custom Components Present inside View in CRMVIEWSETTING TABLE
     * @param canvasDetails
     * @param configDO
     * @param componentObj
     */
    private void addComponentEntry(CanvasDetails canvasDetails, DataObject configDO, JSONObject componentObj) {
        try {
            // Walks the component JSON depth first. A node gets a type 10 settings row only if its
            // theme is in constants.theme_list and its type is component; the new CONFIGID
            // replaces the node's id as a string, which addViewComponents reads back later.
            String type = componentObj.optString("type");
            String theme = componentObj.optString("theme");
            if (constants.theme_list.contains(theme)) {
                if ("component".equals(type)) {
                    String viewname = null;
                    int featureType = 10;
                    Long customCompId = addConfigRow(canvasDetails,configDO,viewname,featureType);
                    componentObj.put("id", customCompId.toString());
                }
            }
            JSONArray children = componentObj.optJSONArray("children");
            // Nodes without a children array end the recursion here.
            int componentLength = children != null ? children.length() : 0;
            for (int i = 0; i < componentLength; i++) {
                JSONObject compObj = children.optJSONObject(i);
                addComponentEntry(canvasDetails, configDO, compObj);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller carries on with the rows added
            // so far.
            LOGGER.log(Level.SEVERE,"CustomizationException in addComponentEntry method ::: while adding a component entry", e);
        }
    }

    /**
     * Adds an entry in CrmViewComponents table for each component of the view JSON
     *
     * @param viewId - CONFIGID of the view
     * @param parentId - Parent COMPONENTID
     * @param componentObj - Each component object in the view JSON
     * @param canvasDetails - CanvasDetails POJO Object
     * @param configDO - DataObject having CRMVIEWSETTINGS table rows
     * @param customDO - DataObject sent by the service team
     * @return DataObject
     */
    private DataObject addViewComponents(Long viewId, Long parentId, JSONObject componentObj,
            CanvasDetails canvasDetails, DataObject configDO, DataObject customDO) throws Exception {
        // componentId is still null when it is checked below, so each row this call adds gets a
        // freshly generated VIEWCOMPONENTID.
        Long componentId = null;
        String type = componentObj.optString("type");
        String theme = componentObj.optString("theme");
        // A custom component below the root is stored twice: first as the root of its own tree
        // under its type 10 CONFIGID, typed as view for that call so that it becomes its own
        // parent, then as an ordinary node of the outer tree. Its children are stored only in the
        // inner tree; the loop below skips them for the outer one.
        if (parentId != null && constants.theme_list.contains(theme)) {
            if ("component".equals(type)) {
                // The id must be numeric here, being the CONFIGID addComponentEntry wrote into the
                // node; parseLong throws otherwise.
                Long customCompId = Long.parseLong(componentObj.optString("id"));
                componentObj.put("type", "view");
                componentObj.put("id", customCompId.toString());
                addViewComponents(customCompId, null, componentObj, canvasDetails, configDO, customDO);
                // The type is restored so the outer row records COMPONENTTYPE component; the
                // componentid set by the inner call is overwritten below with the outer row's id.
                componentObj.put("type", "component");
            }
        }
        // children is captured before an empty array is inserted, so a node without children loops
        // zero times while its stored JSON still gets a children key.
        JSONArray children = componentObj.optJSONArray("children");
        if(children == null){
            componentObj.put("children", new JSONArray());
        }
        String compType = componentObj.optString("type");
        Row componentRow = new Row("CrmViewComponents");
        componentRow.set("CONFIGID", viewId);
        if (componentId != null) {
            componentRow.set("VIEWCOMPONENTID", componentId);
        }
        if (parentId != null) {
            componentRow.set("PARENTCOMPONENTID", parentId);
        }
        componentRow.set("COMPONENTTYPE", compType);
        if (componentId == null) {
            DataAccess.generateValues(componentRow);
            componentId = (Long) componentRow.get("VIEWCOMPONENTID");
        }

        // Only a root of type view becomes its own parent. Example: a view with two children
        // yields three rows, the root with PARENTCOMPONENTID equal to its own VIEWCOMPONENTID and
        // both children pointing to it.
        if (parentId == null) {
            if ("view".equals(componentObj.optString("type"))) {
                parentId = componentId;
                componentRow.set("PARENTCOMPONENTID", parentId);
            }
        }

        componentObj.put("componentid", componentId.toString());
        // PROPERTIES holds a copy taken before processCanvasComponentJson runs, with children
        // emptied, so each row stores only its own node including componentid; the tree shape
        // lives in PARENTCOMPONENTID.
        JSONObject newCompObj = new JSONObject(componentObj.toString());
        if(newCompObj.optJSONArray("children") != null){
            newCompObj.put("children", new JSONArray());
        }
        // CRMCOMPONENTID is the numeric id with every _profileimage removed; a missing or
        // non-numeric id ends in the catch and stores null.
        String idStr = componentObj.optString("id", null);
        Long crmid = null;
        try {
           if(idStr.contains("_profileimage"))
              idStr=idStr.replaceAll("_profileimage","");

            crmid = Long.valueOf(idStr);
        } catch (Exception e) {
            crmid = null;
        }

        // The handler receives the live node, with its componentid set, together with customDO.
        CanvasHandler.getInstance().processCanvasComponentJson(componentObj, canvasDetails, customDO);

        componentRow.set("CRMCOMPONENTID", crmid);
        componentRow.set("PROPERTIES", newCompObj.toString());
        configDO.addRow(componentRow);
        int componentLength = children != null ? children.length() : 0;
        // Children are stored with this row's componentId as parent and the same viewId, so the
        // whole tree shares one CONFIGID.
        for (int i = 0; i < componentLength; i++) {
            JSONObject compObj = children.optJSONObject(i);
            if (parentId != null && constants.theme_list.contains(theme)) {
                if ("component".equals(type)) {
                    continue;
                }
            }
            addViewComponents(viewId, componentId, compObj, canvasDetails, configDO, customDO);
        }
        // Returns the configDO it was given, now holding every row added for this subtree.
        return configDO;
    }
    
    /**
     * Deletes the custom component views related to a view, along with their components
     *
     * @param viewId
     * @throws Exception
     */
    private void deleteComponentDetails(Long viewId) throws Exception {
        // Used during updates to drop a view's existing custom component entries: their
        // CrmViewComponents rows go first, found through the CONFIGIDs collected here, then the
        // entries themselves by RELATIONID.
        LOGGER.log(Level.INFO, " ::: Inside deleteComponentDetails ::: ", viewId);
        Persistence persistence = PersistenceUtil.getPersistenceHandle();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));
        sq.addSelectColumn(Column.getColumn(null,"*"));
        Criteria c = new Criteria(Column.getColumn("CrmViewSettings","RELATIONID"), viewId, Criteria.EQUAL);
        sq.setCriteria(c);
        DataObject dobj = persistence.get(sq);
        Iterator<Row> componentRows = dobj.getRows("CrmViewSettings");
        List<Long> componentList = new ArrayList<>();
        while (componentRows.hasNext()) {
            Row componentRow = componentRows.next();
            Long compId = (Long) componentRow.get("CONFIGID");
            if (compId != null) {
                componentList.add(compId);
            }
        }
        Criteria deleteCrt = new Criteria(Column.getColumn("CrmViewComponents","CONFIGID"), componentList.toArray(), Criteria.IN);
        if (deleteCrt != null) {
            PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCrt);
        }
        PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, c);
    }

    /**
     * Deletes the components of a View from CrmViewComponents table
     *
     * @param viewId id of the view
     * @throws java.lang.Exception
     */
    public static void deleteViewData(Long viewId) throws Exception {
        // Removes every CrmViewComponents row whose CONFIGID is the view id, which is the view's
        // own component tree; the components of its custom entries are stored under their own
        // CONFIGIDs and are left alone.
        String logmessage = "Deleting the existing view components table with viewId" + viewId;
        LOGGER.log(Level.WARNING, logmessage);
        Persistence persistence = PersistenceUtil.getPersistenceHandle();
        PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, new Criteria(Column.getColumn("CrmViewComponents","CONFIGID"), viewId, Criteria.EQUAL));
    }

    /**
     * Rejects a handler DataObject that holds rows for CrmViewSettings or CrmViewComponents, which
     * keeps those tables filled only from configDO, then merges it into configDO so one
     * persistence call writes both. The check throws before configDO is changed.
     */
    public static void validateAndMergeDataObject(DataObject customDO, DataObject configDO) throws CanvasException, DataAccessException {
        List tableList = customDO.getTableNames();
        int table_len = tableList.size();
        for (int i = 0; i < table_len; i++) {
            if (tableList.get(i).equals("CrmViewSettings") || tableList.get(i).equals("CrmViewComponents")) {
                throw new CanvasException("Canvas Tables used in the service team DataObject");
            }
        }
        configDO.merge(customDO);
    }
	
}
