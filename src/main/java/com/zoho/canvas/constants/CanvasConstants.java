/*
 * Holds the string keys, numeric limits, HTTP status codes and upload rules used across canvas
 * code. Most members are instance fields reached through getInstance, which builds a fresh object
 * on every call; the status codes, file rules and handler file name are static.
 */
package com.zoho.canvas.constants;

import com.zoho.common.standards.ClassInfo;

import java.util.Arrays;
import java.util.List;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasConstants { 
	
	/**
	 * Key strings down to faviconurl mostly equal their field names; where they differ, as with
	 * outer_padding_top, borderRadius or labelAlign, the value is the key text to use.
	 */
	public final String module = "module"; 

	public final String sectionId = "sectionId";

	public final String grid_size = "grid_size";

	public final String layout_id = "layout_id";

	public final String position = "position";

	public final String styles = "styles";

	public final String endX = "endX";

	public final String width = "width";

	public final String startY = "startY";

	public final String startX = "startX";

	public final String height = "height";

	public final String color = "color";

	public final String shape = "shape";

	public final String visibility = "visibility";

	public final String background_color = "background_color";

	public final String font_size = "font_size";

	public final String icon = "icon";

	public final String lable = "lable";

	public final String bold = "bold";

	public final String align = "align";

	public final String italic = "italic";

	public final String row_size = "row_size";

	public final String desc = "desc";

	public final String iconclass = "iconclass";

	public final String outbound = "outbound";

	public final String key = "key";

	public final String isSortable = "isSortable";

	/**
	 * _merge_type here and merge_type further down are distinct keys, as are _type and type.
	 */
	public final String underscore_mergetype = "_merge_type";

	public final String singleCellWidth = "singleCellWidth";

	public final String singleCellHeight = "singleCellHeight";

	public final String imageWidth = "imageWidth";

	public final String left = "left";

	public final String outerpaddingtop = "outer_padding_top";

	public final String outerpaddingbottom = "outer_padding_bottom";

	public final String outerpaddingright = "outer_padding_right";

	public final String outerpaddingleft = "outer_padding_left";

	public final String padding = "padding";

	public final String paddingtop = "padding_top";

	public final String paddingbottom = "padding_bottom";

	public final String paddingright = "padding_right";

	public final String paddingleft = "padding_left";

	public final String text_transform = "text_transform";

	/**
	 * This value is camel case, while KeyTypes.border_radius below holds border_radius with an
	 * underscore, so the two never compare equal.
	 */
	public final String border_radius = "borderRadius";

	public final String line_through = "line_through";

	public final String fontstyle = "font_style";

	public final String labelalign = "labelAlign"; 

	public final String mergetype = "merge_type";
	
	public final String faviconurl = "faviconurl"; 

	//---------- Canvas Constants ---------- //
	public final int canViewManageLimit = 26;

	public final int canvasReusableViewLimit = 25;

	public final int canView_lv_limit = 51;

	public final String allowedUsers = "allowedUsers";

	public final String selectedAccessObj = "selectedAccessObj";

	public final String canClone = "canClone";

	public final String canModify = "canModify";

	public final String thumbnail_id = "thumbnail_id";

	public final String rowId = "rowId";

	/**
	 * Capitalised, unlike the other keys, so a lookup with lowercase customization would miss it.
	 */
	public final String customization = "Customization";

	public final int maximum_favourites = 10;

	public final String id = "id";

	public final String name = "name";

	public final String children = "children";

	public final String ui = "ui";

	public final String underscore_type = "_type";

	public final String type = "type";

	public final String view = "view";

	public final String feature = "feature";

	public final String feature_type = "feature_type";

	public final String canvas_enabled = "canvas_enabled";

	public final String canvas_props = "canvas_props";
	
	public final String created_by = "created_by";
	
	public final String modified_by = "modified_by";
	
	public final String createdby_name = "createdby_name";
	
	public final String modifiedby_name = "modifiedby_name";
	
	public final String created_time = "created_time";
	
	public final String modified_time = "modified_time";

	public final String tab_id = "tab_id";

	public final String source = "source";
	
	/**
	 * Static, unlike the surrounding keys, so usable without an instance.
	 */
	public static final String EMPTYSTRING = "";

	/**
	 * Inner, non-static class, so each KeyTypes object needs an enclosing CanvasConstants; key_ins
	 * supplies one per instance.
	 */
	public class KeyTypes {
		public final String jsonobject = "jsonobject";
		
		public final String jsonarray = "jsonarray";
		
		public final String text = "text";
		
		/**
		 * Fields ending in _str hold the words double and boolean, which are Java keywords and
		 * cannot be field names.
		 */
		public final String double_str = "double";
		
		public final String boolean_str = "boolean";
		
		public final String integer = "integer";
		
		public final String background_color = "background_color";
		
		public final String color = "color";
		
		public final String font_family = "font_family";
		
		public final String font_size = "font_size";
		
		public final String border = "border";
		
		public final String border_radius = "border_radius";
	}

	public final KeyTypes key_ins = new KeyTypes();
	
	public static final String VIEW_CREATEDBYME = "CreatedByMe";
	
	public static final String VIEW_SHAREDWITHME = "SharedWithMe";
	
	public final String component = "component";
	
	public final String components = "components";
	
	public final String component_id = "componentid";

	public final String customcomponent = "CustomComponent";
	
	/**
	 * Arrays.asList gives a fixed-size list: set works but add or remove throws
	 * UnsupportedOperationException, and each getInstance call builds a new copy.
	 */
	public final java.util.List<String> theme_list = java.util.Arrays.asList(
	        "Custom Layout",
	        "Flex Layout",
	        "Grid Layout",
	        "Canvas Button Group",
	        "Canvas Carousel"
	    );
	
	/**
	 * A bare file name; CanvasConfig.populateHandlerInfo joins basePath and fileName by plain
	 * concatenation, so a base path used with it needs a trailing separator.
	 */
	public static final String CANVAS_HANDLER_XML_CONFIG_FILE = "CanvasHandler.xml";
	
	public static final int CANVAS_DEFAULT_RANGE = 25;
	
	/**
	 * CANVAS_ENABLED and ACTIVATE both equal 1 and DEACTIVATE is 0, so code comparing plain ints
	 * cannot tell these flags apart.
	 */
	public static final int CANVAS_ENABLED = 1;
	
	/**
	 * These numbers equal the standard HTTP status codes: 400 Bad Request, 204 No Content, 413,
	 * 415 and 500.
	 */
	public static final int BAD_REQUEST = 400;
	
	public static final int ACTIVATE = 1;
	
	public static final int DEACTIVATE = 0;
	
	public static final int NO_CONTENT = 204;

	public static final int REQUEST_ENTITY_TOO_LARGE = 413;
	
	public static final int UNSUPPORTED_MEDIA_TYPE = 415;

	public static final int INTERNAL_SERVER_ERROR = 500;
	
	/**
	 * Extensions are lowercase and List.contains is case-sensitive, so a name like JPG must be
	 * lowercased before checking; the list is fixed-size.
	 */
	public static final List<String> SUPPORTED_FILES_FORMATS = Arrays.asList("jpeg", "jpg", "png", "webp");
	
	/**
	 * 1024 * 1024 * 2 gives 2,097,152 bytes, well within int range.
	 */
	public static final int SIZEPERFILE = 1024* 1024 * 2; //2 mb
	
	public static CanvasConstants getInstance()
	{
		return new CanvasConstants();
	}
}
