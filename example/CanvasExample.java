/*
 * Turns one view-tree file into a full round trip through CanvasCRUD and prints each result. The
 * file must hold an object with a "children" array and a "ui" object, which become the new view's
 * content. Tab 5, feature type 1 and user 7 are fixed here. createCanvas writes the new id back
 * into the CanvasDetails, and that id is the key for every later read, rename and delete, so the
 * create has to come first.
 */
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.crud.CanvasCRUD;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the host's part and no more: registers the handlers, then creates, reads, lists, renames
 * and deletes the canvas view read from the JSON file named on the command line.
 */
public class CanvasExample {

	public static void main(String[] args) throws Exception {
		// The library logs each step at INFO; only warnings and errors are shown here.
		Logger.getLogger("").setLevel(Level.WARNING);
		// Any argument count but one, a missing file, bad JSON or a missing key ends the run with
		// status 1 before any handler is registered.
		if (args.length != 1) {
			System.err.println("Usage: CanvasExample <view-tree.json>");
			System.exit(1);
		}
		JSONArray children;
		JSONObject ui;
		try {
			JSONObject tree = new JSONObject(Files.readString(Path.of(args[0])));
			children = tree.getJSONArray("children");
			ui = tree.getJSONObject("ui");
		} catch (NoSuchFileException e) {
			System.err.println("No such file: " + args[0]);
			System.exit(1);
			// Never reached after System.exit, but without it the compiler would not treat
			// children and ui as assigned after the try.
			return;
		} catch (IOException | JSONException e) {
			System.err.println("Cannot read " + args[0] + ": " + e.getMessage());
			System.exit(1);
			return;
		}

		// Registration comes before the first CRUD call. The tests show that a second registration
		// in the same JVM throws UnsupportedOperationException.
		CanvasConfig.populateHandlerInfo("stubs/conf/", CanvasConstants.CANVAS_HANDLER_XML_CONFIG_FILE);
		CanvasCRUD crud = CanvasCRUD.getInstance();

		CanvasDetails details = new CanvasDetails("Sample view");
		details.setChildrenInfo(children);
		details.setUiDetails(ui);
		details.setTabId(5L);
		details.setFeatureType(1);
		details.setCreatedBy(7L);
		crud.createCanvas(details);
		Long canvasId = details.getCanvasId();
		System.out.println("createCanvas: view " + canvasId + " created");

		CanvasParameters params = new CanvasParameters();
		params.setCanvasIds(Arrays.asList(canvasId));
		params.setIncludeChild(true);
		System.out.println("getCanvasView, with children:");
		System.out.println(crud.getCanvasView(params).toString(2));
		// params still has includeChild true, so this read returns the same view laid out in rows
		// and columns.
		params.setParsed(true);
		System.out.println("getCanvasView, parsed:");
		System.out.println(crud.getCanvasView(params));

		CanvasParameters listParams = new CanvasParameters();
		listParams.setTabId(5L);
		listParams.setFeatureType(1);
		System.out.println("getAllCanvasViews:");
		System.out.println(crud.getAllCanvasViews(listParams));

		CanvasDetails rename = new CanvasDetails("Renamed view");
		rename.setCanvasId(canvasId);
		rename.setStatus(1);
		rename.setModifiedBy(7L);
		// No children are set, so the rename keeps the stored tree. Status 1 keeps the view
		// enabled.
		crud.updateCanvas(rename);
		CanvasParameters idParams = new CanvasParameters();
		idParams.setCanvasIds(Arrays.asList(canvasId));
		// idParams leaves includeChild false, so the read-back shows the new name with an empty
		// children array.
		System.out.println("updateCanvas, read back:");
		System.out.println(crud.getCanvasView(idParams));

		System.out.println("deletedCanvas: " + crud.deletedCanvas(canvasId));
		System.out.println("getAllCanvasViews after the delete: " + crud.getAllCanvasViews(listParams));
	}
}
