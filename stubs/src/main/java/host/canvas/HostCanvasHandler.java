// Stand-in for the host's CanvasHandler, registered through stubs/conf/CanvasHandler.xml: its hooks
// do nothing, getSubDataObject hands back the DataObject it is given, processCanvasGetCriteria the
// scope criteria it is given, and the other methods return null.
package host.canvas;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostCanvasHandler extends CanvasHandler {

	public void preCanvasCreate(CanvasDetails canvasDetails) {
	}

	public void postCanvasCreate(CanvasDetails canvasDetails) {
	}

	public void processCanvasComponentJson(JSONObject changedChildInfo, CanvasDetails canvasDetails, DataObject changedChildrenDO) {
	}

	public DataObject getSubDataObject(DataObject canvasDO, DataObject changedChildrenDO, CanvasDetails canvasDetails, JSONObject viewJson, String configId) {
		return changedChildrenDO;
	}

	public Long getCanvasConfigRelationId(CanvasDetails canvasDetails) {
		return null;
	}

	public void postCanvasConfigInsertion(CanvasDetails canvasDetails, Row configDetailsRow) {
	}

	public JSONObject processCanvasViewJson(CanvasDetails canvasDetails) {
		return null;
	}

	public Long getZuidByUserId(Long userId) {
		return null;
	}

	public void preCanvasUpdate(CanvasDetails canvasDetails) {
	}

	public void postCanvasUpdate(CanvasDetails canvasDetails) {
	}

	public void preCanvasGet(Long canvasID) {
	}

	public void postCanvasGet(CanvasParameters canvasParameters, CanvasDetails canvasDetails, JSONObject viewJson, DataObject canvasDO, String feature) {
	}

	public void postCanvasGet(JSONArray combinedCanvas, DataObject configDetailsDO, CanvasParameters canvasParameters) {
	}

	public Criteria processCanvasGetCriteria(SelectQuery query, Criteria scopeCriteria, CanvasParameters canvasParameters) {
		return scopeCriteria;
	}

	public void preCanvasDelete(Long canvasID) {
	}

	public void postCanvasDelete(Long canvasID) {
	}
}
