package com.zoho.canvas.crud;

import com.adventnet.crm.customization.views.util.CustomizedViewParser;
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
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.common.standards.ClassInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to create, get, update and delete the canvas
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasCRUD {
	
	public static final Logger LOGGER   = Logger.getLogger(CanvasCRUD.class.getName());
	private static CanvasConstants constants = CanvasConstants.getInstance();
	/**
	 * Each call returns a new instance; the class has no instance state.
	 */
	public static CanvasCRUD getInstance() {
		return new CanvasCRUD();
	}
	
	/**
	 * This method is used to create the canvas
	 * 
	 * @param canvasDetails
	 * 		This holds details of canvas needs to be created
	 * @return
	 * 		Returns the details of created canvas
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	public CanvasDetails createCanvas(CanvasDetails canvasDetails) throws Exception {
		
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		canvasHandler.preCanvasCreate(canvasDetails);
		
		createCanvasView(canvasDetails);
		
		canvasHandler.postCanvasCreate(canvasDetails);
		return canvasDetails;
	}
	
	/**
	 * This method is used to update the canvas
	 * 
	 * @param canvasDetails
	 * 		This holds details of canvas needs to be updated
	 * @return
	 * 		Returns the details of updated canvas
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	public CanvasDetails updateCanvas(CanvasDetails canvasDetails) throws Exception {
		
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		canvasHandler.preCanvasUpdate(canvasDetails);
		
		updateCanvasView(canvasDetails);
		
		canvasHandler.postCanvasUpdate(canvasDetails);
		return canvasDetails;
	}
	
	/**
	 * This method is used to get the single canvas JSON
	 * 
	 * @param canvasParams
	 * 		This holds the required details to get the canvas
	 * @return
	 * 		Returns canvas json for other modules
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	public JSONObject getCanvasView(CanvasParameters canvasParams) throws Exception{
		
		LOGGER.log(Level.INFO, " ::: Inside getCanvasView ::: ");
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		boolean parsed = canvasParams.isParsed();
		boolean isChildNeeded = canvasParams.isIncludeChild();
		
		// Only the first settings row builds the returned view, while the handler is given all
		// matched rows.
		DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
		if (canvasDo != null && !canvasDo.isEmpty()){
			Row row = canvasDo.getRow("CrmViewSettings");
			CanvasDetails canvasDetails = new CanvasDetails(row,false,isChildNeeded);
			JSONObject canvasJson = canvasDetails.convertToJSON();
			
			JSONObject viewJson = canvasDetails.constructConfigPropDetails(canvasJson);
			viewJson.put("canvas_enabled", canvasDetails.getStatus());
			JSONArray viewsList = new JSONArray();
			viewsList.put(viewJson);
			LOGGER.log(Level.INFO, " ::: After JSON Construction ::: " + viewJson);
			
			Iterator<Row> viewItr = canvasDo.getRows("CrmViewSettings");
			DataObject canvasViewConfigDO = new ImmutableDataObject(viewItr);
			// The handler runs before parsing, so its changes to viewJson are included in the
			// parsed result.
			canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO,canvasParams);
			if(parsed){
				JSONObject parseConfig = canvasParams.getParserConfig();
				CustomizedViewParser cParser = new CustomizedViewParser();
				String viewparsedJson = cParser.getCanvasJson(viewJson, false, parseConfig).toString();
				viewJson = new JSONObject(viewparsedJson);
			}
			return viewJson;
		}else{
			LOGGER.log(Level.INFO, " ::: Inside canvasDo ::: ");
			// Null, not an empty object, when no canvas matches.
			return null;
		}
	}
	
	/**
	 * This method is used to get all canvas JSON based on the conditions
	 * 
	 * @param canvasParams
	 * 		This holds the required details to get the canvas
	 * @return
	 * 		Returns a JSONObject holding the JSONArray of canvas
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	public JSONObject getAllCanvasViews(CanvasParameters canvasParams) throws Exception {
		
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		boolean parsed = canvasParams.isParsed();
		boolean isChildNeeded = canvasParams.isIncludeChild();
		
		DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
		if (canvasDo != null && !canvasDo.isEmpty()) {
			Iterator<Row> rowItr = canvasDo.getRows("CrmViewSettings");
			JSONObject viewsJson = new JSONObject();
			JSONArray viewsList = new JSONArray();
			while (rowItr.hasNext()) {
				Row row = rowItr.next();
				CanvasDetails canvasDetails = new CanvasDetails(row,false,isChildNeeded);
				JSONObject viewObj = canvasDetails.convertToJSON();
				JSONObject canvasJson = canvasDetails.constructConfigPropDetails(viewObj);
				// Type 10 rows carry no canvas_enabled flag.
				if(canvasDetails.getFeatureType() != 10){
					canvasJson.put("canvas_enabled",  row.get("STATUS"));
				}
				
				// Here each view is parsed before the handler runs, unlike getCanvasView.
				if(parsed){
					JSONObject parseConfig = canvasParams.getParserConfig();
					CustomizedViewParser cParser = new CustomizedViewParser();
					String viewparsedJson = cParser.getCanvasJson(canvasJson, false, parseConfig).toString();
					canvasJson = new JSONObject(viewparsedJson);
				}
				
				viewsList.put(canvasJson);
			}
			
			Iterator<Row> canvasViewItr = canvasDo.getRows("CrmViewSettings");
			DataObject canvasViewConfigDO = new ImmutableDataObject(canvasViewItr);
			canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO,canvasParams);
			viewsJson.put("canvas_views", viewsList);
			return viewsJson;
		} else {
			// Null, not an empty list, when no canvas matches.
			return null;
		}
	}
	
	/**
	 * This method is used to delete the canvas based on the canvas id
	 * 
	 * @param canvasViewId
	 * 		This holds the canvas id needs to be deleted
	 * @return
	 * 		boolean value if true then the record is deleted else false
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	public boolean deletedCanvas(Long canvasViewId) throws Exception {
		
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		// The handlers run around the delete; a failed delete returns false, and the post handler
		// still runs.
		canvasHandler.preCanvasDelete(canvasViewId);
		
		boolean canvasDeleted = deleteCanvasView(canvasViewId);
		
		canvasHandler.postCanvasDelete(canvasViewId);
		return canvasDeleted;
	}
	
	/**
	 * This method will be called from create canvas method 
	 * To create custom layout details inside CrmViewSettings and CrmViewComponents table
	 * 
	 * @param canvasDetails
	 * 		This holds details of canvas needs to be created
	 * @return
	 * 		Returns the details of created canvas
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private CanvasDetails createCanvasView(CanvasDetails canvasDetails) throws Exception { 
		try{
			LOGGER.log(Level.INFO, " ::: createCanvasView fn Start ::: ");

			DataObject congruentTableDO = getDO(); 
			DataObject configDO = getDO(); 

			// The main row must be added first: for a non-10 type it stores the new CONFIGID as
			// the canvas id, and addComponentEntry then uses that id as RELATIONID for every
			// custom layout component row.
			Long canvasViewId = addConfigRow(canvasDetails, configDO, canvasDetails.getCanvasName(), canvasDetails.getFeatureType());
			LOGGER.log(Level.INFO, " ::: addConfigRow Completed ::: ");

			JSONObject viewJson = canvasDetails.convertToJSON();
			viewJson.put("type", "view");
			// This pass must run before addViewComponents, which reads back the "id" it writes on
			// each custom layout component.
			addComponentEntry(canvasDetails, configDO, viewJson);
			LOGGER.log(Level.INFO, " ::: addComponentEntry Completed ::: ");
			
			JSONObject congruentJSON = new JSONObject(viewJson.toString());
			configDO = addViewComponents(canvasViewId, null, congruentJSON, canvasDetails, configDO, congruentTableDO);
			LOGGER.log(Level.INFO, " ::: Canvas Row Set Completed ::: ");

			Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
			DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);

			// The handler gets the settings rows wrapped in an ImmutableDataObject; its own rows
			// go into congruentTableDO and are merged into configDO below, so one add call stores
			// both.
			congruentTableDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, congruentTableDO, canvasDetails, congruentJSON, "create");
			// merging configDo and congruent table DO
			validateAndMergeDataObject(congruentTableDO, configDO);
			LOGGER.log(Level.INFO, " ::: Before Updating DO ::: " );
			PersistenceUtil.getPersistenceHandle().add(configDO); 
			LOGGER.log(Level.INFO, " ::: After Updating DO ::: " );
			
			JSONArray children = congruentJSON.optJSONArray("children");
			JSONObject canvasUI = congruentJSON.optJSONObject("ui");
			if(children != null){
				canvasDetails.setChildrenInfo(children);
				
				if(canvasDetails.isParseNeed())
				{
					// Parsing runs on a copy, so congruentJSON and the children info stay as
					// built; it runs after the rows were added.
					CustomizedViewParser cp = new CustomizedViewParser();
					JSONObject cloneJson = new JSONObject(congruentJSON.toString());
					cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(),  canvasDetails.isRTLUser()); 
				}
			}
			
			if(canvasUI != null){
				canvasDetails.setUiDetails(canvasUI);
			}
			
			return canvasDetails;
		}catch(CanvasException cex){
			throw new CanvasException(cex.getMessage());
		}catch(RuntimeException rex){
			LOGGER.log(Level.SEVERE, "::: Exception Occured in while Parsing CanvasView during Canvas Creation ::: ",rex);
			throw new RuntimeException(rex.getMessage());
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "::: Exception Occured in create canvas method ::: ",e);
			throw new Exception(e);
		}
	}

	/**
	 * This method will be called from update canvas method 
	 * To update custom layout details
	 * 
	 * @param canvasDetails
	 * 		This holds details of canvas needs to be updated
	 * @return
	 * 		Returns the details of updated canvas
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private CanvasDetails updateCanvasView(CanvasDetails canvasDetails) throws Exception {
		LOGGER.log(Level.INFO, " ::: Inside updateCanvasView ::: ");

		Long canvasViewId = canvasDetails.getCanvasId();
		DataObject configDO = CanvasViewUtil.getCanvasViewDOById(canvasViewId);

		DataObject congruentTableDO = getDO();

		// The settings row is edited in place on the loaded DataObject, so the update call below
		// writes it back by its CONFIGID.
		Row viewRow = configDO.getFirstRow("CrmViewSettings");

		if (canvasDetails.getCanvasName() != null) {
			viewRow.set("VIEWNAME", canvasDetails.getCanvasName());
		}
		viewRow.set("STATUS", canvasDetails.getStatus());
		viewRow.set("LASTMODIFIEDBY", canvasDetails.getModifiedBy());
		viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
		// Creation values come from the stored row, so the returned details show the original
		// creator and time.
		canvasDetails.setCreatedBy((Long)viewRow.get("CREATEDBY"));
		canvasDetails.setCreatedTime((Long)viewRow.get("CREATEDTIME"));
		configDO.updateRow(viewRow);
		
		JSONObject congruentJSON = new JSONObject();
		
		
		// Components are rebuilt only when children info is given; otherwise only the settings row
		// changes and the handler gets an empty congruentJSON.
		if(canvasDetails.getChildrenInfo() != null){
			JSONObject viewJSON = canvasDetails.convertToJSON();
			viewJSON.put("type", "view");
			// Old custom layout rows and their components are removed first, then this view's own
			// components, so addComponentEntry below can create fresh rows with new ids.
			deleteComponentDetails(canvasViewId);
			deleteViewData(canvasViewId);
			
			addComponentEntry(canvasDetails, configDO, viewJSON);
			congruentJSON = new JSONObject(viewJSON.toString());		
			Criteria viewCriteria = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), canvasViewId, 0);
			PersistenceUtil.deleteWithLimit("CrmViewComponents", viewCriteria,500);
			configDO = addViewComponents(canvasViewId, null, congruentJSON, canvasDetails, configDO, congruentTableDO);

			JSONArray children = congruentJSON.optJSONArray("children");
			JSONObject canvasUI = congruentJSON.optJSONObject("ui");
			if(children != null){
				canvasDetails.setChildrenInfo(children);
				try{
					if(canvasDetails.isParseNeed())
					{
						CustomizedViewParser cp = new CustomizedViewParser();
						JSONObject cloneJson = new JSONObject(congruentJSON.toString());
						cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(), canvasDetails.isRTLUser()); 
					}
				}catch(RuntimeException rex){
					LOGGER.log(Level.SEVERE, "::: Exception Occured in while Parsing CanvasView during Canvas Updation ::: ",rex);
					throw new RuntimeException(rex.getMessage());
				}
			}
			
			if(canvasUI != null){
				canvasDetails.setUiDetails(canvasUI);
			}
		}

		Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
		DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);
		congruentTableDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, congruentTableDO, canvasDetails, congruentJSON, "update");

		// merging configDo and congruent table DO
		validateAndMergeDataObject(congruentTableDO, configDO);

		PersistenceUtil.getPersistenceHandle().update(configDO);
		
		return canvasDetails;
	}
	
	/**
	 * This method is used to delete the related records of this canvasViewId
	 * 
	 * @param canvasViewId
	 * 		This holds the canvas id
	 * @return
	 * 		Returns boolean value
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private  boolean deleteCanvasView(final Long canvasViewId) throws Exception {
		try {

			LOGGER.log(Level.INFO, " ::: Inside deleteCanvasView ::: ");

			Persistence persistence = PersistenceUtil.getPersistenceHandle();
			Criteria deleteconfigCriteria;
			// A canvas owns the rows whose RELATIONID is its id; its own row and those rows are
			// deleted together.
			final Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasViewId, 0);
			Criteria deleteCompCrt=null;
			deleteconfigCriteria=viewDelCrt;
			final Criteria relatedDelCrt=new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasViewId, 0);
			deleteconfigCriteria= viewDelCrt.or(relatedDelCrt);
			SelectQuery sq=new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn(null,"*"));
			final Criteria cr=relatedDelCrt;
			sq.setCriteria(cr);
			final DataObject dobj=persistence.get(sq);
			final Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
			List<Long> componentList= new ArrayList<Long>();
			while(componentRows.hasNext()){
				Row componentRow=componentRows.next();
				Long compId=(Long)componentRow.get("CONFIGID");
				if(compId !=null){
					componentList.add(compId);
				}
			}

			// Component rows are deleted before the settings rows they belong to.
			deleteCompCrt=new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCompCrt);
			PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, deleteconfigCriteria);
			return true;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting view ::: ",e);
			// Any failure is logged and reported as false instead of thrown.
			return false;
		}
	}
	
	
	/**
	 * This method is used to delete the related records of this canvasViewIds
	 * 
	 * @param canvasIds
	 * 		List of canvas id
	 * @return
	 * 		Returns boolean value
	 */
	public static boolean deleteCanvasViews(List<Long> canvasIds) {
		try {
			LOGGER.log(Level.INFO, " ::: Inside bulk deleteCanvasView ::: ");
			Persistence persistence = PersistenceUtil.getPersistenceHandle();
			Criteria deleteconfigCriteria;
			// Same as deleteCanvasView, but for a list of canvas ids at once.
			final Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasIds.toArray(), 8);
			Criteria deleteCompCrt=null;
			deleteconfigCriteria=viewDelCrt;
			final Criteria relatedDelCrt=new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasIds.toArray(), 8);
			deleteconfigCriteria= viewDelCrt.or(relatedDelCrt);
			SelectQuery sq=new SelectQueryImpl(Table.getTable("CrmViewSettings"));
			sq.addSelectColumn(Column.getColumn(null,"*"));
			final Criteria cr=relatedDelCrt;
			sq.setCriteria(cr);
			final DataObject dobj=persistence.get(sq);
			final Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
			List<Long> componentList= new ArrayList<Long>();
			while(componentRows.hasNext()){
				Row componentRow=componentRows.next();
				Long compId=(Long)componentRow.get("CONFIGID");
				if(compId !=null){
					componentList.add(compId);
				}
			}

			deleteCompCrt=new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCompCrt);
			PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, deleteconfigCriteria);
			return true;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting bulk canvas views ::: ",e);
			return false;
		}
	}
	
	/**
	 * This method is used to get the data object
	 * 
	 * @return
	 * 		Returns the dataObject
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private DataObject getDO() throws Exception{
		DataObject dObj = PersistenceUtil.getPersistenceHandle().constructDataObject();
		return dObj;
	}
	
	/**
	 * This method is used to add the canvas view entry to the CrmViewSettings table
	 * 
	 * @param canvasDetails
	 * 		This holds the canvas information
	 * @param configDO
	 * 		This holds the dataObject needs to be added
	 * @param viewName
	 * 		This is canvas view name
	 * @param featureType
	 * 		This holds the canvas type
	 * @return
	 * 		Returns the canvas id
	 */
	private Long addConfigRow(CanvasDetails canvasDetails, DataObject configDO, String viewName, int featureType) {
		Long canvasViewId = null;
		try {
			LOGGER.log(Level.INFO, " ::: addConfigRow ::: ");
			Row viewRow = new Row("CrmViewSettings");
			// Type 10 rows and canvases with empty props store an empty CONFIGPROPS string.
			viewRow.set("CONFIGPROPS", (featureType != 10 && canvasDetails.getCanvasProps().length() != 0) ? canvasDetails.getCanvasProps().toString():""); 
			viewRow.set("VIEWNAME", viewName); 
			viewRow.set("TABID", canvasDetails.getTabId());
			viewRow.set("TYPE", featureType);
			viewRow.set("CREATEDBY", canvasDetails.getCreatedBy());
			viewRow.set("LASTMODIFIEDBY", canvasDetails.getCreatedBy());
			// A missing status is stored as 1.
			viewRow.set("STATUS", (canvasDetails.getStatus()!=null)?canvasDetails.getStatus().intValue():1);
			viewRow.set("SOURCE", canvasDetails.getSource());
			viewRow.set("CREATEDTIME", canvasDetails.getCreatedTime());
			viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
			// A type 10 row belongs to the canvas, so it relates to the canvas id; any other row
			// relates to the layout id.
			if(featureType == 10)
				viewRow.set("RELATIONID",canvasDetails.getCanvasId());
			else
				viewRow.set("RELATIONID",canvasDetails.getLayoutId());
			// The CONFIGID is generated here, before persisting, so components can refer to it in
			// the same DataObject.
			DataAccess.generateValues(viewRow);

			canvasViewId = (Long)viewRow.get("CONFIGID");

			if(featureType != 10) {
				canvasDetails.setCanvasId(canvasViewId);
			}

			configDO.addRow(viewRow);
			return canvasViewId;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "CustomizationException in addConfigRow method ::: while adding a view entry in CRMVIEWSETTINGS table" , e);
			return null;
		}
	}

	/**
	 * This method is used to add a entry for each component which has custom layout
	 * 
	 * @param canvasDetails
	 * 		This holds the canvas details
	 * @param configDO
	 * 		This holds the dataObject needs to be added
	 * @param componentObj
	 * 		This holds the component information
	 */
	private void addComponentEntry(CanvasDetails canvasDetails, DataObject configDO, JSONObject componentObj) {
		// Walks the whole tree and adds a type 10 settings row for each "Custom Layout" component,
		// writing the new CONFIGID into its "id".
		try {
			LOGGER.log(Level.INFO, " ::: addComponentEntry ::: ");
			String type = componentObj.optString("type");
			String theme = componentObj.optString("theme");
			if("Custom Layout".equals(theme)){
				if("component".equals(type)){            
					String viewname = null;
					int featureType = 10;
					Long customCompId = addConfigRow(canvasDetails, configDO, viewname, featureType);
					componentObj.put("id", customCompId.toString());      
				}
			}
			JSONArray children = componentObj.optJSONArray("children");
			int componentLength = children != null ? children.length() : 0;
			for(int i = 0; i < componentLength; i++) {
				JSONObject compObj = children.optJSONObject(i);
				addComponentEntry(canvasDetails, configDO, compObj);
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CustomizationException in addComponentEntry method ::: while adding a component entry" , e);
		}
	}
	
	/**
	 * This method is used to add the entries to the congruent table sequentially
	 * 
	 * @param viewId
	 * 		This holds the view id
	 * @param parentId
	 * 		This holds the parent id
	 * @param componentObj
	 * 		This holds the component related information
	 * @param canvasDetails
	 *            This holds the canvas details
	 * @param configDO
	 * 		This holds the dataObject
	 * @param congruentTableDO
	 * 		This is the congruent table dataObject
	 * @return
	 * 		Returns the canvas related dataObject
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private DataObject addViewComponents(Long viewId, Long parentId, JSONObject componentObj, CanvasDetails canvasDetails, DataObject configDO, DataObject congruentTableDO) throws Exception{
		// Builds one CrmViewComponents row per node, then recurses into its children with this
		// node as parent.
		Long componentId = null;
		String type = componentObj.optString("type");
		String theme = componentObj.optString("theme");
		// A "Custom Layout" component below the root is stored as its own view tree under the
		// CONFIGID addComponentEntry gave it.
		if(parentId != null && "Custom Layout".equals(theme)){

			if("component".equals(type)){

				Long customCompId = Long.parseLong(componentObj.optString("id")); 

				// Type is set to "view" for the nested call so its root row points to itself; it
				// is reset before this row's COMPONENTTYPE is read.
				componentObj.put("type", "view");
				componentObj.put("id", customCompId.toString());
				addViewComponents(customCompId, null, componentObj, canvasDetails, configDO, congruentTableDO);

				componentObj.put("type", "component");              
				// The outer row reuses the custom layout id as VIEWCOMPONENTID instead of
				// generating one.
				componentId = customCompId;
			}

		}
		JSONArray children = componentObj.optJSONArray("children");
		// An empty array is written into the JSON, but the local children stays null, so the loop
		// below then runs zero times.
		if(children == null) {
			componentObj.put("children", new JSONArray());
		}
		
		String compType = componentObj.optString("type");
		LOGGER.log(Level.INFO, "AddViewcomponents before Table Set ::::::: ");
		
		Row componentRow = new Row("CrmViewComponents");

		componentRow.set("CONFIGID", viewId);
		if(componentId !=null){
			componentRow.set("VIEWCOMPONENTID", componentId);
		}

		if(parentId !=null){
			componentRow.set("PARENTCOMPONENTID", parentId);
		}
		componentRow.set("COMPONENTTYPE",compType);
		
		// Ids are generated here only when no custom layout id was reused.
		if(componentId == null){
			DataAccess.generateValues(componentRow);
			componentId = (Long)componentRow.get("VIEWCOMPONENTID");
		}
		
		// The root view row has itself as parent, and its children get its id as parent.
		if(parentId == null && "view".equals(componentObj.optString("type"))){
			parentId = componentId;
			componentRow.set("PARENTCOMPONENTID",parentId);
		}

		// The generated id is written back so the returned JSON and the handler carry it.
		componentObj.put("componentid", componentId.toString());
		LOGGER.log(Level.INFO, "CustomizationPrint : Testing ::::::: ");
		JSONObject newCompObj = new JSONObject(componentObj.toString());

		// PROPERTIES keeps only this node; its children are stored as their own rows.
		if(newCompObj.optJSONArray("children") != null) {
			newCompObj.put("children", new JSONArray());
		}
		
		// A missing or non-numeric id leaves CRMCOMPONENTID null; a "_profileimage" suffix is
		// removed first, so "123_profileimage" gives 123.
		String idStr = componentObj.optString("id",null);
		Long crmid = null;
		try {
			if (idStr.contains("_profileimage")) {
				idStr = idStr.replaceAll("_profileimage", "");
			}
			crmid = Long.valueOf(idStr);
		} catch (Exception e) {
			crmid = null;
		}
		// The handler sees this node with its whole children subtree and generated componentid.
		CanvasHandler.getInstance().processCanvasComponentJson(componentObj, canvasDetails, congruentTableDO);
		componentRow.set("CRMCOMPONENTID",crmid);
		componentRow.set("PROPERTIES",newCompObj.toString());
		configDO.addRow(componentRow);

		int componentLength = children !=null ? children.length() : 0;
		for (int i = 0; i < componentLength; i++) {
			JSONObject compObj = children.optJSONObject(i);
			// Children of a custom layout component were already stored by the nested call above.
			if(parentId != null && "Custom Layout".equals(theme)){

				if("component".equals(type)){
					continue;
				}
			}

			addViewComponents(viewId, componentId, compObj, canvasDetails, configDO, congruentTableDO);
		}
		return configDO;
	}
	
	/**
	 * This method is used to delete the related canvas records
	 * 
	 * @param viewId
	 * 		This holds the canvas id
	 * @throws Exception
	 * 		If any exception occurs it throws exception
	 */
	private void deleteComponentDetails(Long viewId) throws Exception {
		// Removes the custom layout rows related to the view and their components, not the view's
		// own rows.
		LOGGER.log(Level.INFO, " ::: Inside deleteComponentDetails ::: ", viewId);
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		SelectQuery sq=new SelectQueryImpl(Table.getTable("CrmViewSettings"));
		sq.addSelectColumn(Column.getColumn(null,"*"));
		Criteria c = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), viewId, 0);
		sq.setCriteria(c);
		DataObject dobj=persistence.get(sq);
		Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
		List<Long> componentList= new ArrayList<Long>();
		while(componentRows.hasNext()){
			Row componentRow=componentRows.next();
			Long compId=(Long)componentRow.get("CONFIGID");
			if(compId !=null){
				componentList.add(compId);
			}
		}
		Criteria deleteCrt = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
		if(deleteCrt != null){
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, deleteCrt);
		}
		PersistenceUtil.deleteRowsInBatch("CrmViewSettings", persistence, c);
	}
	
	/**
	 * Deletes the CrmViewComponents rows of the given view
	 */
	public static void deleteViewData(Long viewId) throws Exception{
		
		// Only components with this CONFIGID are removed; the CrmViewSettings row stays.
		String logmessage = "Deleting the existing view components table with viewId"+viewId;
		LOGGER.log(Level.WARNING, logmessage);
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		Criteria viewcriteria = new Criteria(Column.getColumn("CrmViewComponents","CONFIGID"),viewId,0);
		PersistenceUtil.deleteRowsInBatch("CrmViewComponents", persistence, viewcriteria);
		
	}
	
	/**
	 * This method is used to merge two dataObject to add
	 * 
	 * @param congDO
	 * 		This is the congruent table data object
	 * @param configDO
	 * 		This is the object needs to be added
	 * @throws CanvasException
	 * 		If the congruent table data object holds canvas tables
	 * @throws DataAccessException
	 * 		If the merge fails
	 */
	 public static void validateAndMergeDataObject(DataObject congDO, DataObject configDO) throws CanvasException, DataAccessException{
		// The handler DataObject may not hold the canvas tables; those rows are only written
		// through configDO.
		List tableList = congDO.getTableNames();
		int table_len = tableList.size();
		for(int i = 0; i < table_len; i++)
		{
			if(tableList.get(i).equals("CrmViewSettings") || tableList.get(i).equals("CrmViewComponents"))
				throw new CanvasException("Canvas Tables used in the service team DataObject");
		}
		// After the merge, a single add or update of configDO stores the handler rows too.
		configDO.merge(congDO);
	}
}
