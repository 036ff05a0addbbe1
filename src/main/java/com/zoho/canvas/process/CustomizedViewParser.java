/*
 * Lays out a tree of positioned JSON elements as nested row and column flex containers, with
 * margins and paddings worked out from the gaps between elements. Each element keeps its
 * coordinates in ui.value.position and its styles in ui.value.style. getCanvasJson walks the tree
 * and passes each container to createCanvasView. That method keeps taking the first remaining
 * child, gathers the children linked to it by overlap along one axis into a wrapper from
 * createDivJson, and recurses into that wrapper along the other axis. The overlap searches and the
 * min, max and sort helpers all read coordinates through getPosition and getFloat. Inputs are
 * changed in place, and counters on the instance detect a grouping that keeps returning the same
 * children.
 */
package com.zoho.canvas.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in instance fields and nothing in the class resets them, so one instance keeps its
 * counters and saved ids across every getCanvasJson call made on it.
 */
public class CustomizedViewParser {

  /**
   * Counts how often createCanvasView meets a multi-child group whose children match the ids saved
   * from the previous group; once it exceeds 2 the layout stops with a position summary.
   */
  int jsonCnt = 0;
  /**
   * Set from the fromPreview argument of getCanvasJson. It decides which ids identify children,
   * and whether a repeated grouping ends with a returned summary or with a RuntimeException.
   */
  boolean isPreview =false;
  /**
   * Stays 0 until createCanvasView has returned the position summary once, then becomes 1.
   */
  int positionSummaryReturned = 0;
  /**
   * Starts at 1 and is raised by each getCanvasJson call, so only the first call on an instance
   * snapshots its input into unparsedJson.
   */
  int rawJsonCnt = 1;
  /**
   * Copy of the first input, written to the log when a repeated grouping stops the layout.
   */
  private JSONObject unparsedJson = new JSONObject();
  /**
   * Ids of the children of the last multi-child group: component ids here and, in preview, canvas
   * ids below. createCanvasView compares the next group against them.
   */
  private ArrayList<Long> prevCompIdArray = new ArrayList<>();
  private ArrayList<String> prevCanvasIdArray = new ArrayList<>();

  /**
   * Keys read from ui.value.position and style keys written to ui.value.style.default. They are
   * not final, so a reassignment would change them for every instance.
   */
  public static String y = "start_y";
  public static String x = "start_x";
  public static String width = "width";
  public static String height = "height";
  public static String children = "children";
  public static String overTop = "over_top";
  public static String overLeft = "over_left";
  public static String overWidth = "over_width";
  public static String overHeight = "over_height";
  public static String marginTop = "margin_top";
  public static String marginLeft = "margin_left";
  public static String marginRight = "margin_right";
  public static String marginBottom = "margin_bottom";
  public static String zIndex = "z-index";
  public static String mergeField = "MERGEFIELD";

  private static final Logger LOGGER = Logger.getLogger(CustomizedViewParser.class.getName());

  /**
   * The function is used to fetch the position values of the current element
   * @param currentJson JSONObject of the current element
   * @param key key for which the value has to be fetched
   * @return Float value of the key
   */
  public Float getPosition(JSONObject currentJson, String key){

    // getJSONObject throws JSONException when ui, value or position is absent, so null comes back
    // only when the position object lacks the key.
    JSONObject pos = currentJson.getJSONObject("ui").getJSONObject("value").getJSONObject("position");
    if( pos != null && pos.has( key ) ) {
      // The stored value may be a number or a numeric string; getFloat converts either one.
      Float f = getFloat( key , pos );
      return f;
    }
    return null;
  }

  /**
   * The function is used to put the position values of the passed JSONObject
   * @param currentJson JSONObject of the component whose position values have to be included
   * @param key Key for the position attribute
   * @param value value of the associated key
   */
  public void putPosition( JSONObject currentJson, String key, Float value ) {

    // Overwrites the key in place; the ui.value.position chain must already exist or getJSONObject
    // throws.
    currentJson.getJSONObject("ui").getJSONObject("value").getJSONObject("position").put( key , value );
  }
  
  /**
   * The function is used to handle px values for CSS and update its value
   * @param value any CSS value
   * @return value : updated CSS value if its fractional part is '0px' or '0%'
   */
  public String normalizeCssValue( String value ) {
    
    // The dot is escaped because split takes a regular expression. "12.0px" splits into "12" and
    // "0px" and becomes "12px", and "50.0%" becomes "50%". Values such as "12.5px", "12px" or
    // "auto" come back unchanged. This removes the ".0" that concatenating a whole-valued Float
    // such as 12.0f produces.
    String[] newvValue = value.split("\\.");
    if( newvValue != null ) {
      if( newvValue.length > 1 ) {
        // Only the part right after the first dot is tested, so a value such as "1.2.0px" keeps
        // its form.
        if( newvValue[ 1 ].equals( "0px" )) {
          value = newvValue[0] + "px";
        } else if( newvValue[ 1 ].equals( "0%" )) {
          value = newvValue[0] + "%";
        }
      }
    }    
    return value;
  }  

  /**
   * The function is used to put a value into the default style of the current element
   * @param currentJson JSONObject of the current element
   * @param key String representing the key required for the value
   * @param value String representing the value to be put
   */
  public void updateDefaultStyle(JSONObject currentJson, String key, String value){

    JSONObject style = currentJson.getJSONObject("ui").getJSONObject("value").getJSONObject("style");
    if(style != null){
      JSONObject defaultstyle = null;

      // defaultstyle is still null at this point, so the branch depends only on whether a default
      // entry already exists.
      if(!style.has("default") && (defaultstyle == null)){
        defaultstyle = new JSONObject();
        style.put("default", defaultstyle);
      }
      else{
        defaultstyle = style.getJSONObject("default");
      }
      // Values built by concatenating a Float, such as "10.0px", are stored as "10px" because of
      // normalizeCssValue.
      defaultstyle.put(key, normalizeCssValue(value));//added offset value to the style with key
    }
  }

  /**
   * The function is used to fetch the minimum json out of the all jsons given
   * @param jsonarray current hierarchy JSONObjects of component elements.
   * @param key1 first position key whose value is summed
   * @param key2 second position key whose value is summed
   * @return jsonobject JSONObject passed from normally with out splicing all UI or value json objects
   *
   */
  public JSONObject getMin( JSONArray jsonarray , String key1, String key2 ) {

    // The first element is the starting candidate, so an empty array makes this throw.
    JSONObject jsonObject = jsonarray.getJSONObject( 0 );

    int len = jsonarray.length();
    if( len > 1 ) {
      for( int i = 1 ; i < len ; i++ ) {
        // Every element needs both keys, because a missing one gives null and the sum fails when
        // unboxed. The comparison is strict, so ties keep the earlier element. Example with
        // start_x and width: (10, 30) sums to 40 and (0, 50) to 50, so the first element stays the
        // minimum.
        if( ( getPosition( jsonarray.getJSONObject(i), key1 ) + getPosition(jsonarray.getJSONObject(i), key2) ) < ( getPosition( jsonObject, key1 ) + getPosition( jsonObject, key2 ) ) ) {
          jsonObject = jsonarray.getJSONObject(i);
        }
      }
    }
    return jsonObject;
  }

  /**
   * The function is used to fetch the maximum json out of the all jsons given
   * @param jsonarray current hierarchy JSONObjects of component elements.
   * @param key1 first position key whose value is summed
   * @param key2 second position key whose value is summed
   * @return jsonobject JSONObject passed from normally with out splicing all UI or value json objects
   *
   */
  public JSONObject getMax( JSONArray jsonarray , String key1, String key2 ) {

    // The same scan as the two-key getMin with the comparison reversed. With start_x and width it
    // finds the element whose right edge lies furthest right, and createDivJson uses that to size
    // a wrapper.
    JSONObject jsonObject = jsonarray.getJSONObject( 0 );
    int len = jsonarray.length();
    if( len > 1) {
      for( int i = 1 ; i < len ; i++ ) {
        if( ( getPosition( jsonarray.getJSONObject(i), key1 ) + getPosition(jsonarray.getJSONObject(i), key2) ) > ( getPosition( jsonObject, key1 ) + getPosition( jsonObject, key2 ) ) ){
          jsonObject = jsonarray.getJSONObject(i);
        }
      }
    }
    return jsonObject;
  }

  /**
   * The function is used to fetch the minimum json out of the all jsons given
   * @param jsonarray current hierarchy JSONObjects of component elements.
   * @param key returns object with particular key value
   * @return jsonobject JSONObject passed from normally with out splicing all UI or value json objects
   *
   */
  public JSONObject getMin(JSONArray jsonarray ,String key ) {

    // Single-key form: the first element is the starting candidate, every element must hold the
    // key, and ties keep the earliest element.
    JSONObject jsonObject = jsonarray.getJSONObject( 0 );

    int len = jsonarray.length() ;

    if( len > 1 ) {
      for( int i = 1 ; i < len ; i++ ) {
        if( getPosition( jsonarray.getJSONObject( i ) , key ) < getPosition( jsonObject , key ) ) {
          jsonObject = jsonarray.getJSONObject( i );
        }
      }
    }
    return jsonObject;
  }

  /**
   * The function is used to fetch the maximum json out of the all jsons given
   * @param jsonarray current hierarchy JSONObjects of component elements.
   * @param key returns object with particular key value
   * @return jsonobject JSONObject passed from normally with out splicing all UI or value json objects
   *
   */
  public JSONObject getMax( JSONArray jsonarray , String key ) {

    // Example with start_y: values 30, 80 and 80 return the second element, because the strict
    // comparison does not replace it with the third.
    JSONObject jsonObject = jsonarray.getJSONObject( 0 );
    int len = jsonarray.length() ;
    if( len > 1 ) {
      for( int i = 1 ; i < len ; i++ ) {
        if( getPosition( jsonarray.getJSONObject( i ) , key ) > getPosition( jsonObject , key ) ) {
          jsonObject = jsonarray.getJSONObject( i );
        }
      }
    }
    return jsonObject;
  }

  /**
   * The function is used to fetch especified fields to JSONObject from JSONObject
   * @param json json object data to get key values
   * @param keys key value's that fetched as JSONObject
   * @return result Object that returns
   *
   */
  public JSONObject pickKeys( JSONObject json ,String[] keys ) {
    // Requested keys that json lacks are skipped, so the result holds only the requested keys that
    // exist.
    JSONObject result = new JSONObject();
    for ( int i = 0; i < keys.length; i++ ) {

      // overlapOuterJson uses this to pull width, height, margin_top and margin_left out of a
      // default style.
      if ( json.has(keys[i]) && json.get( keys[i] ) != null) {
        result.put( keys[i], json.get( keys[i] ) );
      }

    }
    return result;
  }

  /**
   * The function is used to remove especified fields and return resultant JSONObject from JSONObject
   * @param json json object data to get key values
   * @param keys key value's that removed as JSONObject
   * @return result Object that returns
   *
   */
  public JSONObject omitKeys( JSONObject json ,String[] keys ) {

    // The result holds the keys of json that remain after removing the listed ones; listed keys
    // that json lacks are ignored.
    JSONObject result = new JSONObject();
    Set<String> jsonkeys = json.keySet();
    for ( int i = 0; i < keys.length; i++ ) {
      if( jsonkeys.contains( keys[i] ) ) {
        jsonkeys.remove( keys[i] );
      }
    }

    for( String key : jsonkeys ) {
      // Values are kept as they are, so numbers and booleans such as _order or _hide_ pass too.
      result.put( key , json.get( key ) );
    }
    return result;
  }

  /**
   * The function is used to fetch all values that are corresponds to direction specified from all given JSONObject
   * @param allJson JSONArray of all json objects
   * @param currentJson JSONObject to be compared with.
   * @param option flag used for left or right direction
   * @param allOrMin if true, only the match with the smallest start x is returned, else all matches are returned.
   * @return resultant JSONarray of disturbed values.
   *
   */
  public JSONArray getLeftRightDisturb( JSONArray allJson, JSONObject currentJson, String option, boolean allOrMin ){

    // Selects elements that share vertical space with currentJson and, depending on option, lie to
    // its left or its right.
    JSONArray returnJson = new JSONArray();

    if( allJson != null && currentJson != null ){
      // Every element, the current one included, must have start_x, start_y, width and height, or
      // unboxing fails in the arithmetic.
      Float currentJsonStartY = this.getPosition( currentJson, y );
      Float currentJsonStartX = this.getPosition( currentJson, x );
      Float currentJsonEndX = currentJsonStartX + this.getPosition(currentJson, width);
      Float currentJsonEndY = currentJsonStartY + this.getPosition(currentJson, height);
      int allJsonLen = allJson.length();
      for(int i = 0; i < allJsonLen ; i++){
        JSONObject checkingJson = allJson.getJSONObject(i);
        Float checkingJsonStartY = this.getPosition( checkingJson, y );
        Float checkingJsonStartX = this.getPosition( checkingJson, x );
        Float checkingJsonEndY = checkingJsonStartY + this.getPosition( checkingJson, height );
        Float checkingJsonEndX = checkingJsonStartX + this.getPosition( checkingJson, width );

        int startX = Float.compare(checkingJsonStartX , currentJsonStartX);
        int startY = Float.compare( checkingJsonStartY , currentJsonStartY);

        // An element with exactly the same start point is treated as currentJson itself and
        // skipped, so callers may pass an array that still contains it. A different element with
        // that same start point is skipped as well.
        if ( !( startX == 0  && startY == 0 ) ) {
          // Vertical overlap test: the candidate starts inside [startY, endY), or it starts above
          // and reaches below startY. With the current element spanning y 10 to 30, a candidate
          // from 25 to 40 matches, while one from 0 to 10 only touches the top edge and does not.
          if( ( (checkingJsonStartY >= currentJsonStartY)  && ( checkingJsonStartY < currentJsonEndY ) ) || ( ( checkingJsonStartY < currentJsonStartY ) && (checkingJsonEndY > currentJsonStartY) ) ) {
            if( option != null && option.equals("left") ) {
              // The comparison is strict, so a candidate ending exactly where the current element
              // starts is not counted as being on the left.
              if( (currentJsonStartX > checkingJsonEndX) ) {
                returnJson.put( checkingJson );
              }
            } else if ( option != null && option.equals( "right" ) ) {
              // "right" keeps only elements starting at or after the current end.
              if( (currentJsonEndX <= checkingJsonStartX ) ) {
                returnJson.put( checkingJson );
              }
            } else {
              returnJson.put( checkingJson );
            }
          }
        }
      }


      // With allOrMin the result is a one-element array holding the match with the smallest
      // start_x, or null when nothing matched, so callers such as extendWidth must test for null.
      if (allOrMin) {
        if( returnJson.length() > 0 ){
          JSONObject minobject = getMin( returnJson , x );
          JSONArray minarray = new JSONArray().put( minobject );
          return minarray;
        }
        return null;
      } else {
        return returnJson;
      }

    } else {
      return null;
    }
  }

  /**
   * The function is used to fetch all values that are corresponds to direction specified from all given JSONObject
   * @param allJson JSONArray of all json objects
   * @param selectedJson JSONObject to be compared with.
   * @return resultant JSONArray of disturbed values.
   *
   */
  public JSONArray getTopBottomDisturbAll( JSONArray allJson, JSONObject selectedJson){

    // Collects every element linked to selectedJson through a chain of horizontal overlaps. Each
    // collected element is removed from allJson, so the caller's array shrinks by the size of the
    // result.
    JSONArray resultNode = new JSONArray();

    // Removing selectedJson first keeps the later searches in the loop from finding it as a
    // neighbour of its own neighbours.
    removeSameJsons( allJson , selectedJson );

    // Elements that directly overlap selectedJson horizontally, whatever their vertical side.
    JSONArray distrubNodes = getTopBottomDisturb( allJson , selectedJson , null , false );


    int distrubNodesLen = distrubNodes.length();

    if( distrubNodes != null && distrubNodesLen > 0) {
      for( int i = 0 ; i < distrubNodesLen ; i++ ){
        resultNode.put( distrubNodes.getJSONObject(i) );
      }
    }
    // Removed from allJson so that the searches below cannot collect them a second time.
    removeSameJsons( allJson , distrubNodes );

    // The horizontal extent includes over_left when present, the same way getTopBottomDisturb
    // measures it.
    Float currentJsonStartX = this.getPosition( selectedJson, x );
    Float currentOverLeft = this.getPosition( selectedJson, overLeft);
    Float currentJsonEndX ;

    if(currentOverLeft != null){
      currentJsonEndX = currentJsonStartX + this.getPosition(selectedJson, width) + currentOverLeft;
    } else {
      currentJsonEndX = currentJsonStartX + this.getPosition(selectedJson, width);
    }

    // distrubNodes grows inside the loop and its length is read again on each pass, so elements
    // found through a neighbour are themselves examined. The loop also ends as soon as allJson has
    // nothing left to collect.
    for ( int i = 0 ; i < distrubNodes.length() && allJson.length() != 0 ; i++ ) {

      JSONObject checkingJson = distrubNodes.getJSONObject( i );

      Float checkingJsonStartX = this.getPosition( checkingJson, x );
      Float checkingOverLeft = this.getPosition( checkingJson , overLeft);
      Float checkingJsonEndX ;

      if( checkingOverLeft  != null){
        checkingJsonEndX = checkingJsonStartX + this.getPosition(checkingJson, width) + checkingOverLeft;
      } else {
        checkingJsonEndX = checkingJsonStartX + this.getPosition(checkingJson, width);
      }

      // Only a neighbour that sticks out past the selected element's left or right edge can reach
      // elements the selected one does not overlap, so only such neighbours are searched again.
      // Example: with the selection spanning x 100 to 200, a neighbour spanning 50 to 150 is
      // searched and one spanning 120 to 180 is not.
      if( ( checkingJsonStartX < currentJsonStartX ) || (  checkingJsonEndX > currentJsonEndX  ) ) {

        JSONArray innerDistrubNodes = getTopBottomDisturb( allJson , checkingJson , null , false );

        if( innerDistrubNodes.length() != 0 ){
          int innerDistrubNodesLen = innerDistrubNodes.length();
          for ( int j = 0 ; j< innerDistrubNodesLen ; j++ ) {
            resultNode.put( innerDistrubNodes.get( j ) );
            distrubNodes.put( innerDistrubNodes.get(j) );
          }
          removeSameJsons( allJson , innerDistrubNodes );
        }
      }
    }
    // selectedJson is appended last, after everything it pulled in.
    resultNode.put( selectedJson );
    return resultNode;
  }

  /**
   * Selects elements that share horizontal space with currentJson; a right edge is start_x plus
   * width, plus over_left when that key is present. "top" keeps candidates ending strictly above
   * the current start, "bottom" keeps those starting strictly below the current end, and any other
   * option keeps every overlapping one.
   */
  public JSONArray getTopBottomDisturb( JSONArray allJson, JSONObject currentJson, String option, boolean allOrMin){

    JSONArray returnJson = new JSONArray();

    if( allJson != null && currentJson != null ){

      Float currentOverLeft = this.getPosition(currentJson, overLeft);
      Float currentJsonStartY = this.getPosition( currentJson, y );
      Float currentJsonStartX = this.getPosition( currentJson, x );
      Float currentJsonEndY = currentJsonStartY + this.getPosition( currentJson, height );
      Float currentJsonEndX ;

      if(currentOverLeft != null){
        currentJsonEndX = currentJsonStartX + this.getPosition(currentJson, width) + currentOverLeft;
      } else {
        currentJsonEndX = currentJsonStartX + this.getPosition(currentJson, width);
      }

      int allJsonLen = allJson.length();
      for(int i = 0; i < allJsonLen ; i++){

        JSONObject checkingJson = allJson.getJSONObject(i);
        Float checkingOverLeft = this.getPosition( checkingJson , overLeft);
        Float checkingJsonStartY = this.getPosition( checkingJson, y );
        Float checkingJsonStartX = this.getPosition( checkingJson, x );
        Float checkingJsonEndY = checkingJsonStartY + this.getPosition( checkingJson, height );
        Float checkingJsonEndX ;

        if(checkingOverLeft != null){
          checkingJsonEndX = checkingJsonStartX + this.getPosition(checkingJson, width) + checkingOverLeft;
        } else {
          checkingJsonEndX = checkingJsonStartX + this.getPosition(checkingJson, width);
        }

        int startX = Float.compare( checkingJsonStartX , currentJsonStartX );
        int startY = Float.compare( checkingJsonStartY , currentJsonStartY);

        if ( !( startX == 0  && startY == 0 )) {
          // Example: with the current element spanning x 100 to 200, a candidate from 150 to 250
          // matches, while one from 50 to 100 ends on the left edge and does not.
          if( ( (checkingJsonStartX >= currentJsonStartX) &&  (checkingJsonStartX < currentJsonEndX) ) || ( (checkingJsonStartX < currentJsonStartX)  && (checkingJsonEndX > currentJsonStartX) ) ){
            if( option != null && option.equals("top") ) {
              if((currentJsonStartY  > checkingJsonEndY )){
                returnJson.put( checkingJson );
              }
            } else if ( option != null && option.equals("bottom") ) {
              if(currentJsonEndY < checkingJsonStartY){
                returnJson.put( checkingJson );
              }
            } else {
              returnJson.put( checkingJson );
            }
          }
        }
      }

      // As in getLeftRightDisturb, allOrMin returns only the match with the smallest start_x, or
      // null when none matched.
      if (allOrMin) {
        if( returnJson.length() > 0 ){
          JSONObject minobject = getMin( returnJson , x );
          JSONArray minarray = new JSONArray().put( minobject );
          return minarray;
        }
        return null;
      } else {
        return returnJson;
      }
    } else {
      return null;
    }

  }
  /**
   * Collects every element linked to selectedJson through a chain of vertical overlaps. Collected
   * elements are removed from allJson and returned with selectedJson last. Unlike the horizontal
   * search, vertical extents here add no over_ value.
   */
  public JSONArray getLeftRigthDisturbAll( JSONArray allJson, JSONObject selectedJson){

    JSONArray resultNode = new JSONArray();

    removeSameJsons( allJson , selectedJson );

    JSONArray distrubNodes = getLeftRightDisturb( allJson , selectedJson , null , false );

    int distrubNodesLen = distrubNodes.length();

    if( distrubNodes != null && distrubNodesLen > 0) {
      for( int i = 0 ; i < distrubNodesLen ; i++ ){
        resultNode.put( distrubNodes.getJSONObject(i) );
      }
    }
    removeSameJsons( allJson , distrubNodes );

    Float currentJsonStartY = this.getPosition( selectedJson, y );
    Float currentJsonEndY = currentJsonStartY + this.getPosition(selectedJson, height);


    for ( int i = 0 ; i < distrubNodes.length() && allJson.length() != 0 ; i++ ) {

      JSONObject checkingJson = distrubNodes.getJSONObject( i );

      Float checkingJsonStartY = this.getPosition( checkingJson, y);
      Float checkingJsonEndY = checkingJsonStartY + this.getPosition( checkingJson, height);


      // Only a neighbour that reaches above or below the selected element's vertical range is
      // searched again for further elements.
      if( (  checkingJsonStartY < currentJsonStartY ) || (  checkingJsonEndY > currentJsonEndY )) {

        JSONArray innerDistrubNodes = getLeftRightDisturb( allJson , checkingJson , null , false );

        if( innerDistrubNodes.length() != 0 ){
          int innerDistrubNodesLen = innerDistrubNodes.length();

          for ( int j = 0 ; j < innerDistrubNodesLen ; j++ ) {
            resultNode.put( innerDistrubNodes.get( j ) );

            // Appending here makes the outer loop examine the element just found.
            distrubNodes.put( innerDistrubNodes.get( j ) );

          }
          removeSameJsons( allJson , innerDistrubNodes );
        }
      }
    }
    resultNode.put( selectedJson );
    return resultNode;
  }

  /**
   * Takes the first element of allJson and gathers everything linked to it: "column" gathers by
   * vertical overlap, and any other side gathers by horizontal overlap. "table" is true when that
   * single chain takes in every element. The search empties allJson, so callers pass a copy.
   */
  public Map<String ,Object> decideAlgorithm( JSONArray allJson , String side) {

    Map<String ,Object> result = new LinkedHashMap<>();

    int allJsonLen = allJson.length();
    JSONObject checkingJSon = allJson.getJSONObject(0);
    JSONArray resultjsonarray = new JSONArray();

    if(side.equals("column")) {
      resultjsonarray = this.getLeftRigthDisturbAll( allJson  , checkingJSon );
    } else {
      resultjsonarray = this.getTopBottomDisturbAll( allJson  , checkingJSon );
    }


    int resultjsonLen = resultjsonarray.length();

    // Both counts include the first element. With 4 elements, a chain of 4 gives true and a chain
    // of 3 gives false. allJsonLen is read before the search shrinks the array.
    if( allJsonLen == resultjsonLen)
      result.put("table", true);
    else
      result.put("table", false);
    result.put("splitJsons" , resultjsonarray);
    return result;
  }

  /**
   * Grows each child's box to take in its over_top and over_left space and records that space as
   * margins, so the box sits against its neighbours while its content keeps its place. Example:
   * start_y 50, height 40 and over_top 10 become start_y 40, height 50 and margin_top "10px".
   * overlapOuterJson reverses the position change for a child that ends up alone.
   */
  public void modifyForOverlap(JSONObject outerJson) {

    JSONArray childrens = outerJson.getJSONArray( children );

    int childlen = childrens.length();
    for(int i = 0 ; i < childlen ; i++ ){

      JSONObject json = childrens.getJSONObject( i );
      Float overlapTop = this.getPosition( json, overTop );
      Float overlapLeft = this.getPosition( json , overLeft );
      Float overWidthN = this.getPosition( json , overWidth);

      if( overlapTop != null) {
        // Reads the same key as overlapTop.
        Float overlapHeight = this.getPosition( json , overTop );
        Float jsonTop = this.getPosition( json , y );
        Float jsonHeight = this.getPosition( json , height );

        this.putPosition( json, y, jsonTop-overlapHeight);
        this.putPosition( json, height, jsonHeight+overlapHeight);
        this.updateDefaultStyle( json , marginTop , overlapHeight+"px" );
      }

      if( overlapLeft != null ) {
        Float overlapWidth = this.getPosition( json , overLeft );
        Float jsonLeft = this.getPosition( json , x );
        Float jsonWidth = this.getPosition( json , width );

        this.putPosition( json, x, jsonLeft-overlapWidth );
        this.putPosition( json, width, jsonWidth+overlapWidth );

        this.updateDefaultStyle(json , marginLeft ,overlapWidth+"px" );
      }

      // over_width only widens the box; no margin is written for it.
      if( overWidthN != null ) {
        Float overW = this.getPosition( json , overWidth);
        Float jsonWidth = this.getPosition( json , width );

        this.putPosition(json, width, jsonWidth+overW);
      }

    }

  }

  /**
   * Wraps a lone node in a dummyDiv. It first reverses the modifyForOverlap shift on the node's
   * position. It then moves the node's size and top and left margins from its default style onto
   * the wrapper. Finally it mirrors each of the node's other style entries onto both the wrapper
   * and parentnode, applying their _hide_ and _show_ flags.
   */
  public JSONObject overlapOuterJson( JSONObject node , JSONObject parentnode ) {

    Float nodeOverTop = this.getPosition( node , overTop);
    Float nodeOverLeft = this.getPosition( node , overLeft );
    Float nodeOverWidth = this.getPosition( node , overWidth );

    if( nodeOverTop != null ) {
      // Reverses modifyForOverlap: start_y 40, height 50 and over_top 10 return to start_y 50 and
      // height 40.
      this.putPosition( node , y, this.getPosition( node , y)+ this.getPosition( node , overTop ));
      this.putPosition( node , height , this.getPosition( node , height)- this.getPosition( node, overTop ));
    }

    if( nodeOverLeft != null ) {

      this.putPosition( node , x , this.getPosition( node , x)+ this.getPosition( node, overLeft ));
      this.putPosition( node , width, this.getPosition( node, width)-this.getPosition( node, overLeft ));
    }

    if( nodeOverWidth != null ) {
      this.putPosition( node, width, this.getPosition( node, width)-this.getPosition( node, overWidth ));
    }

    JSONObject newJson = new JSONObject("{\"type\":\"dummyDiv\",\"ui\":{\"value\":{\"position\":{\"start_x\":\"\",\"start_y\":\"\",\"width\":\"\",\"height\":\"\",\"end_x\":\"\",\"single_cell_width\":\"\"},\"style\":{}}},\"children\":[]}");
    // Copied through its string form after the reversal, so the wrapper gets the restored position
    // as an object of its own.
    JSONObject value = new JSONObject(node.getJSONObject("ui").getJSONObject("value").toString());
    JSONObject splitValues = new JSONObject();

    if(  node.getJSONObject("ui").getJSONObject("value").getJSONObject("style") != null ) {

      if( node.getJSONObject("ui").getJSONObject("value").getJSONObject("style").has("default")
        && node.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default") != null ) {
        // These four keys move to the wrapper, and the node keeps the rest of its default style.
        String[] keys = new String[]{"width", "height", "margin_top", "margin_left"};
        splitValues = this.pickKeys( node.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default"), keys );
        JSONObject newstyle = this.omitKeys( node.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default"), keys );
        node.getJSONObject("ui").getJSONObject("value").getJSONObject("style").put("default", newstyle );
      }
    }

    newJson.getJSONObject("ui").getJSONObject("value").getJSONObject("style").put("default", splitValues);
    newJson.getJSONObject("ui").getJSONObject("value").put( "position" , value.getJSONObject("position") );
    newJson.getJSONArray( "children" ).put(node);


    if( node.has("ui") ) {
      if( node.optJSONObject("ui").has("value") ) {

        if( node.optJSONObject("ui").optJSONObject("value").has("style") ) {

          boolean isdefaulthidden = false;
          // Every style entry of the node must be an object, since its _order is read through
          // optJSONObject without a null check. The wrapper's default entry already exists from
          // splitValues, so only the other entries are added to it.
          for(String stylekey : node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").keySet()){
            if(!newJson.optJSONObject("ui").optJSONObject("value").optJSONObject("style").has(stylekey)) {
              JSONObject orderObject = new JSONObject();
              orderObject.put("_order", node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).optNumber("_order"));
              newJson.optJSONObject("ui").optJSONObject("value").optJSONObject("style").put(stylekey , orderObject);
            }
            // parentnode must have a ui.value.style object; entries missing there are created
            // carrying the node's _order.
            if(!parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").has(stylekey)) {
              JSONObject orderObject = new JSONObject();
              orderObject.put("_order", node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).optNumber("_order"));
              parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").put(stylekey , orderObject );
            }

            // A hidden entry hides the wrapper under the same key. For keys other than default,
            // the parent's entry is also collapsed to zero width, margins and growth and marked
            // with $adjust.
            if(node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").has(stylekey) && node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).optBoolean("_hide_") ) {
              newJson.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("display" ,"none");
              if( !stylekey.equalsIgnoreCase("default") ) {
                parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("$width" , "0%");
                parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("margin_right" , "0");
                parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("margin_bottom" , "0");
                parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("flex_grow" , "0");

                parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("$adjust" , "true");
              } else {
                isdefaulthidden = true;
              }
            }
            if(node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").has(stylekey) && node.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).optBoolean("_show_") ) {
              newJson.optJSONObject("ui").optJSONObject("value").optJSONObject("style").optJSONObject(stylekey).put("display" ,"block");
            }
          }
          // When the node's default entry is hidden, parentnode gets a separate entry holding the
          // same collapsing values and an $order of 999.
          if(isdefaulthidden){
            parentnode.optJSONObject("ui").optJSONObject("value").optJSONObject("style").put("zcanvas_zcdefaultcontd" , new JSONObject("{\"$width\":\"0%\" , \"flex_grow\":\"0\" , \"margin_right\":\"0%\", \"margin_bottom\" : \"0%\", \"$adjust\":\"true\", \"$order\":\"999\"}") );
          }
        }
      }
    }

    return newJson;
  }

  /**
   * The function is used to create default divs for the rows and column layouts.
   * @param parentJson current hierarchy JSONObjects of component elements.
   * @param children JSONArray of div JSONObject 's that need to be inserted
   * @param divType type of the layout to be used as wrapper
   * @param type type of the created div, "dummyDiv" if null
   * @param cWidth width to use instead of the computed width, if not null
   * @return outer Object that returns
   *
   */
  public JSONObject createDivJson( JSONObject parentJson , JSONArray children , String divType , String type , Float cWidth ) {

    // The bounds start at zero and stay there when children is null or empty.
    Float xValue = 0f;
    Float yValue = 0f;
    Float wValue = 0f;
    Float hValue = 0f;

    if(children != null && children.length()>0){
      // A tableStructure spans from the parent's start_x to the right edge of the rightmost child.
      if( type != null && type.equals("tableStructure")) {
        xValue = this.getPosition( parentJson , x );
        JSONObject maxNode = this.getMax(children, x, width);
        Float maxx = this.getPosition( maxNode, x )  + this.getPosition( maxNode, width );
        wValue = maxx - xValue;
      } else {
        // A column wrapper takes the parent's full horizontal extent.
        if( divType != null && divType.equals("column")) {
          xValue = this.getPosition( parentJson , x );
          wValue = this.getPosition( parentJson , width );
        } else {
          // Otherwise the children's bounding box is used: children at x 10 with width 30 and at x
          // 50 with width 20 give start_x 10 and width 60.
          xValue = this.getPosition( this.getMin(children, x), x);
          JSONObject maxNode = this.getMax(children, x, width);
          Float maxx = this.getPosition( maxNode, x ) + this.getPosition( maxNode, width );
          wValue = maxx - xValue;
        }
      }
      // Height comes from the children in every case: from the top of the highest child to the
      // bottom of the lowest.
      yValue = this.getPosition( this.getMin(children, y), y );
      JSONObject maxNode = this.getMax(children, y, height);
      Float maxy = this.getPosition( maxNode, y ) + this.getPosition( maxNode, height );
      hValue = maxy - yValue;
    }

    // divType is written into the class array as it is given.
    JSONObject json = new JSONObject("{\"type\":\"dummyDiv\",\"ui\":{\"value\":{\"position\":{\"start_x\":\"\",\"start_y\":\"\",\"width\":\"\",\"height\":\"\",\"end_x\":\"\",\"single_cell_width\":\"\"},\"style\":{},\"class\":[\""+divType+"\"]}},\"children\":[]}");
    this.putPosition( json, x , xValue );
    this.putPosition( json , y , yValue );
    // A given cWidth replaces the computed width in both width and end_x.
    this.putPosition( json , width , cWidth != null ? cWidth : wValue );
    this.putPosition( json , height, hValue );
    this.putPosition( json , "end_x", xValue + ( cWidth != null ? cWidth : wValue ) );
    json.put( "children" , children != null ? children :  new JSONArray() );
    json.put( "div_type", divType != null ? divType : "column");
    json.put( "type" , type != null ? type : "dummyDiv");

    JSONObject defaultstyle = new JSONObject();
    json.getJSONObject("ui").getJSONObject("value").getJSONObject("style").put("default", defaultstyle);

    // The first child is read before the size test, so an empty or null children array throws
    // here.
    JSONObject component = children.getJSONObject( 0 );
    // A single child passes one of its fixed, fixed_width or fixed_height flags to the wrapper,
    // tested in that order, so only the first one set is copied. A profileimage datatype counts as
    // fixed.
    if(children != null && children.length() == 1 ){

      boolean isImage = false;
      String datatype = component.optString("datatype");
      if(datatype != null &&  datatype.contains("profileimage")){
        isImage = true;
      }
      JSONObject componentUI = component.getJSONObject("ui").getJSONObject("value");
      if((componentUI.has("fixed") &&  componentUI.getBoolean("fixed"))|| isImage){
        json.getJSONObject("ui").getJSONObject("value").put("fixed", true);
      }else if((componentUI.has("fixed_width") &&  componentUI.getBoolean("fixed_width"))){
        json.getJSONObject("ui").getJSONObject("value").put("fixed_width", true);
      } else if((componentUI.has("fixed_height") && componentUI.getBoolean("fixed_height"))){
        json.getJSONObject("ui").getJSONObject("value").put("fixed_height", true);
      }
      defaultstyle.put("display", "flex");
      defaultstyle.put("flex_direction", "column");
    } else if( json.optString("div_type").equals("row")){
      defaultstyle.put("display", "flex");
      defaultstyle.put("flex_direction", "column");
    } else if( json.optString("div_type").equals("column")) {
      defaultstyle.put("display", "flex");
      defaultstyle.put("flex-direction", "row");
    }
    return json;
  }

  /**
   * Turns the gaps between the children of json into margins in their default styles. Each child
   * is measured against the next one in the array. The children must be sorted by start_x when
   * they are rows and by start_y otherwise, which createCanvasView does before calling this.
   */
  public void setMargin( JSONObject json , String viewType ) {

    JSONArray nodes = json.getJSONArray("children");

    Float rowTop = this.getPosition( json,  y);

    // A negative container top is treated as 0.
    if(rowTop < 0){
      rowTop = 0f;
    }

    int nodeslen = nodes.length();


    // min_left is truncated to an int and defaults to 0 when absent.
    int jsonMinLeft =  (int) (this.getPosition( json , "min_left") != null ? this.getPosition( json , "min_left") : 0f);
    Float jsonWidth = this.getPosition( json , width);
    if( json.getJSONObject("ui").getJSONObject("value").has("list_type_width") ){
      JSONObject valObj = json.getJSONObject("ui").getJSONObject("value");
      jsonWidth = getFloat("list_type_width", valObj);
    }

    Float jsonEndX;

    // A component's children are measured from its left edge, so its right end is its width alone;
    // other types add their own start_x.
    if( json.optString("type").equals("component"))
      jsonEndX = jsonWidth;
    else
      jsonEndX = jsonWidth + this.getPosition( json , x );

    if(nodeslen == 0) {
      return ;
    }

    // The first child's div_type decides how every child is treated.
    String type = nodes.getJSONObject(0).optString("div_type");

    Float minTopY = this.getPosition( this.getMin( nodes, y) , y);
    for( int i = 0 ; i < nodeslen ; i++ ){

      JSONObject cNode = nodes.getJSONObject( i );
      JSONObject nNode = null;
      if( (i + 1) < nodeslen ) {
        nNode = nodes.getJSONObject( i+1 );
      }
      JSONObject cNodeStyle = cNode.getJSONObject("ui").getJSONObject("value").getJSONObject("style");
      if( cNodeStyle != null && !cNodeStyle.has("default")) {
        cNodeStyle.put("default", new JSONObject());
      }

      if( type.equals("row")) {
        Float cNodeRightEnd = this.getPosition( cNode , x ) + this.getPosition( cNode , width);
        Float cNodeTopStart = this.getPosition( cNode , y);
        // The top margin is measured from the highest sibling, except in a pagecomponent or view.
        // There the else branch writes the absolute top when it lies below the container's top.
        if( cNodeTopStart > minTopY && !json.optString("type").equals("pagecomponent") && !json.optString("type").equals("view")){
          this.updateDefaultStyle( cNode , marginTop , cNodeTopStart-minTopY+"px" );
        } else if( cNodeTopStart > rowTop && !json.optString("type").equals("component") && !json.optString("type").equals("static_content")){
          this.updateDefaultStyle( cNode , marginTop , cNodeTopStart + "px" );
        }


        if( nNode != null ) {
          Float nNodeLeftStart = this.getPosition( nNode , x );
          // Example: with jsonWidth 1000 and min_left 0, a 200 gap to the next child is over 100,
          // so margin_right becomes "20%"; a 40 gap becomes "40px".
          Float marginVal = nNodeLeftStart - cNodeRightEnd;
          if( marginVal > 100 ){
            Float marginPer = ( marginVal/( (jsonWidth) - jsonMinLeft ) ) * 100;
            this.updateDefaultStyle( cNode , marginRight , marginPer + "%");
          } else {
            this.updateDefaultStyle( cNode ,  marginRight , marginVal+"px");
          }
        }

        if( i == 0 && !json.optString("type").equals("component") && !json.optString("type").equals("relatedlist") && !json.optString("type").equals("static_content")){
          // The first child's left margin is its offset from json's start_x, as a percentage of
          // json's width.
          Float mLeftper = ( ( this.getPosition( cNode , x ) - this.getPosition( json , x ) )/jsonWidth )*100;
          this.updateDefaultStyle(cNode , marginLeft , mLeftper + "%");
        }

        if( nNode == null ) {
          // The last child's right margin fills the remaining space to json's right end, as a
          // percentage of the width.
          Float marginPer = ( ((jsonEndX ) - cNodeRightEnd)/(jsonWidth) )*100;
          this.updateDefaultStyle( cNode , marginRight , marginPer + "%");
        }
      } else {
        // For children that are not rows, the vertical gap to the next child goes as margin_bottom
        // onto each row-typed child inside the current child, not onto the child itself. Example:
        // a bottom at 120 and a next top at 140 give "20px".
        Float cNodeBottomEnd = this.getPosition( cNode , y) + this.getPosition( cNode , height);
        if( nNode != null ) {
          Float nNodeTopStart = this.getPosition( nNode , y );

          String childmarginbottom = nNodeTopStart - cNodeBottomEnd +"px";
          JSONArray childrows = cNode.optJSONArray( children );
          if (childrows != null) {
            int childrowlen = childrows.length() ;
            for(int ix = 0 ; ix < childrowlen ; ix++ ){
              JSONObject currentrow = childrows.getJSONObject(ix);
              if (currentrow != null) {
                String currenttype  = currentrow.optString("div_type");
                if ( currenttype != null && currenttype.equals("row") ) {
                  this.updateDefaultStyle( currentrow, marginBottom ,childmarginbottom);
                }
              }
            }
          }
        }
      }

      // For a pagecomponent or view, the first child's margin_left is its start_x as a percentage
      // of the width. For row children this overwrites the value written above.
      if( viewType != null && (viewType.equals("pagecomponent") || viewType.equals("view") ) && i == 0 ){
        Float mLeftper = ( this.getPosition( cNode , x ) / jsonWidth )*100;
        this.updateDefaultStyle(cNode , marginLeft , mLeftper + "%");
      }
    }
  }

  /**
   * Widens stretchable children of json toward the nearest element on their right, or to the
   * container's right inner edge when nothing lies to their right.
   */
  public void extendWidth(JSONObject json ) {

    JSONArray allNodeJsons =  json.getJSONArray("children");
    int nodeJsonsLen = allNodeJsons.length();
    String jsonType = json.optString("type");

    for( int i = 0 ; i < nodeJsonsLen ; i++ ){

      JSONObject eachNodesJson = allNodeJsons.getJSONObject(i);

      boolean checkFixed =  eachNodesJson.getJSONObject("ui").getJSONObject("value").optBoolean("fixed");

      boolean isImage = false;
      String datatype =  eachNodesJson.optString("datatype");
      String type = eachNodesJson.optString("type");
      String theme = eachNodesJson.optString("theme");

      JSONObject currentUI =  eachNodesJson.optJSONObject("ui");
      JSONObject currentUIValue = null;
      String currentUIClassNames = "";
      if(currentUI != null){

        // Only a Static Text child has its class string read.
        if(theme != null && theme.equalsIgnoreCase("Static Text")){
          currentUIValue = currentUI.optJSONObject("value");
          if(currentUIValue != null){
            if(currentUIValue.optString("class") != null){
              currentUIClassNames = currentUIValue.optString("class");
            }
          }
        }
      }

      // A class containing "zc_disabled" marks a static title, which gets " zc-system-title"
      // appended and is widened even when it is a component.
      boolean isStaicTitle = currentUIClassNames.contains("zc_disabled");

      if(isStaicTitle){
        currentUIValue.put("class", currentUIClassNames+" zc-system-title");
      }

      boolean isMergeComponent = mergeField.equals(theme);

      if(datatype != null){
        isImage = datatype.contains("profileimage");
      }
      // Images, actions, buttons, system elements and fixed elements are skipped. Components are
      // skipped too, unless they are static titles or merge fields.
      if( !isImage && !type.equals("action") && !theme.equals("Canvas Button") && !type.equals("button") && (!type.equals("component") || isStaicTitle || isMergeComponent)
        && !type.equals("system") && !checkFixed) {

        if(isMergeComponent){
          // A merge field keeps its width from before widening under actual-width.
          this.putPosition(eachNodesJson, "actual-width", this.getPosition(eachNodesJson, width));
        }
        Float eachNodeJsonStartX = this.getPosition(eachNodesJson, x);
        Float eachNodeJsonEndX = this.getPosition(eachNodesJson , x) + this.getPosition(eachNodesJson, width);
        // The nearest element to the right that shares vertical space. The child itself is in
        // allNodeJsons but is left out by the same-start-point test.
        JSONArray nextNode = this.getLeftRightDisturb(allNodeJsons, eachNodesJson, "right", true);
        if (nextNode != null && nextNode.length() > 0) {
          Float nextNodeStartX = this.getPosition(nextNode.getJSONObject(0), x);

          // The width only grows, to the distance to the neighbour minus 1: a child at x 10 with
          // width 50 and a neighbour at 100 gets width 89.
          if(nextNodeStartX > eachNodeJsonEndX) {
            Float newWidth = nextNodeStartX - eachNodeJsonStartX;
            this.putPosition( eachNodesJson, width, newWidth-1 );
          }
        } else {
          // Falls back to an empty object when the container has no style or default entry, so
          // every padding side reads as 0.
          JSONObject nodeStyle = json.getJSONObject("ui").getJSONObject("value").has("style") ? json.getJSONObject("ui").getJSONObject("value").getJSONObject("style").has("default") ? json.getJSONObject("ui").getJSONObject("value").getJSONObject("style").getJSONObject("default") : new JSONObject() : new JSONObject();
          JSONObject allSidePadding = splitStyle(nodeStyle, "padding");

          Float componentWidth = this.getPosition( json, width );
          if(json.getJSONObject("ui").getJSONObject("value").has("list_type_width")) {
            JSONObject valObj = json.getJSONObject("ui").getJSONObject("value");
            componentWidth = getFloat("list_type_width", valObj);
          }
          // Right inner edge: the container's start_x plus its width, or its list_type_width,
          // minus its right padding.
          Float componentEndX = this.getPosition( json, x ) + componentWidth - allSidePadding.getInt("right");
          // The child's start_x is added to the container's, so it is treated as relative.
          // Example: a container at x 0 with width 500 and right padding 20 has its edge at 480,
          // so a child at 30 gets width 450.
          Float eachNodeStartX = this.getPosition( json,  x ) +eachNodeJsonStartX;
          Float newWidth = componentEndX - eachNodeStartX;
          this.putPosition( eachNodesJson, width, newWidth );
        }
      }
    }

  }

  /**
   * Removes only the first entry equal to selectedJson and returns at once, so shifting indexes
   * after the removal do not matter. An object that is not found leaves the array unchanged.
   */
  public void removeSameJsons(JSONArray allJsons , JSONObject selectedJson ) {

    int alljsonlen = allJsons.length();

    for(int i = 0 ; i < alljsonlen ; i++ ){

      JSONObject currentSip = allJsons.getJSONObject( i );

      if(currentSip.equals(selectedJson)) {
        allJsons.remove(i);
        return ;
      }
    }
  }

  /**
   * Makes one removal attempt for each entry of selectedJson.
   */
  public void removeSameJsons(JSONArray allJsons , JSONArray selectedJson ) {

    int selectedJsonlen = selectedJson.length();

    for(int j = 0 ; j < selectedJsonlen ; j++ ){
      removeSameJsons(allJsons , selectedJson.getJSONObject(j) );
    }
  }

  /**
   * Bubble sort in place, ascending by key, returning the same array it was given. The comparison
   * is strict, so equal values keep their order, and every element must hold the key. Example:
   * start_y 30, 10, 20 becomes 10, 20, 30.
   */
  public JSONArray sortPosition(JSONArray jsonArray , String key ){

    JSONObject temp = new JSONObject();

    JSONArray json = jsonArray;

    int jsonlength = json.length();
    for(int i = 0; i < jsonlength; i++){
      for(int j = 1; j < (jsonlength-i); j++){
        if(getPosition(json.getJSONObject(j-1), key) > getPosition(json.getJSONObject(j), key)){
          temp = json.getJSONObject(j-1);
          json.put(j-1 , json.getJSONObject(j));
          json.put(j , temp);
        }
      }
    }
    return json;
  }

  /**
   * Appends in order; group must already have a children array.
   */
  public void pushChildren( JSONArray innerChildOrder , JSONObject group ) {

    int innerchildlen =  innerChildOrder.length();
    for(int i = 0 ; i < innerchildlen ; i++ ){
      group.getJSONArray("children").put(innerChildOrder.get(i));
    }
  }

  /**
   * Nothing reads the parse config, so this lays out the same as getCanvasJson(json, fromPreview).
   */
  public JSONObject getCanvasJson(JSONObject json, boolean fromPreview, JSONObject parseConfig) throws Exception{
    return getCanvasJson(json, fromPreview);
  }

  /**
   * Nothing reads the parse config or the RTL flag, so this lays out the same as
   * getCanvasJson(json, fromPreview).
   */
  public JSONObject getCanvasJson(JSONObject json, boolean fromPreview, JSONObject parseConfig, boolean isRTLUser) throws Exception{
    return getCanvasJson(json, fromPreview);
  }

  /**
   * Lays out json when it is a container type, then recurses into its children, changing the tree
   * in place. It returns json, except in preview after a repeated grouping, when it passes up what
   * the deepest call returned.
   */
  public JSONObject getCanvasJson(JSONObject json, boolean fromPreview) throws Exception{

    // The string round trip keeps later in-place changes out of the copy that gets logged.
    if( rawJsonCnt == 1 && unparsedJson.length() == 0){
      unparsedJson = new JSONObject(json.toString());
    }
    rawJsonCnt++;
    isPreview = fromPreview;

    String type = json.optString("type");
    boolean relatedlist =  json.optBoolean("related_list");
    String theme = json.optString("theme");
    int childlen = json.getJSONArray("children").length();
    // The body ends in a return, so only its first pass runs apart from the merge-field branch,
    // and an empty children array goes straight to the final return.
    for( int i=0; i<childlen; ++i ) {

      // Related-list components, tab layouts, merge fields and canvas buttons are not laid out
      // themselves, but the code below still walks their children.
      if( type.equals("pagecomponent") || (type.equals("component") && !relatedlist && !theme.equals("Tab Layout") && !theme.equals("MERGEFIELD") && !theme.equals("Canvas Button")) || type.equals("relatedlist") || type.equals("view") || type.equals("static_content") ){
        JSONObject jsonData = this.createCanvasView( json , "row" );
        // In preview, once jsonCnt passes 2, createCanvasView returns a summary, and that summary
        // is passed up in place of json.
        if( isPreview && jsonCnt > 2 ){
          if(jsonData != null){
            json = jsonData;
          }
          return json;
        }
      }
      // removing extra mergefield margin
      else if(type.equals("component") && theme.equals("MERGEFIELD")) {
        this.extendWidth(json);
        continue;
      }
      // The length is read after createCanvasView, which replaces the children with its groups.
      int innerNodeLength = json.getJSONArray("children").length();
      for( int j=0;j<innerNodeLength;j++ ){

        JSONObject innerjson = json.getJSONArray("children").getJSONObject(j);

        if(innerjson != null && innerjson.optJSONObject("ui") != null){
          if(innerjson.getJSONObject("ui").optJSONObject("allfieldstabstyle") != null) {
            // translateAllFields moves the section styles into allfieldstabstyle and clears
            // innerjson's children, so the recursive call below finds nothing to walk inside it.
            translateAllFields(innerjson);
            JSONObject allfieldstabstyle =  innerjson.getJSONObject("ui").optJSONObject("allfieldstabstyle");
            for(String sectionui :  allfieldstabstyle.keySet()){
              JSONObject titleobj =  allfieldstabstyle.getJSONObject(sectionui).optJSONObject("titlesection");
              if(titleobj != null){
                JSONObject titleprocessed = null;
                // When the title section cannot be laid out, it is stored unprocessed. The layout
                // runs on a copy, since it changes the object it is given.
                try{
                  titleprocessed = createCanvasView( new JSONObject( titleobj.toString() ), "row" );
                }catch(Exception e){
                  LOGGER.log(Level.SEVERE, "Error while parsing the title section of " + sectionui, e);
                  titleprocessed = titleobj;
                }
                allfieldstabstyle.getJSONObject(sectionui).put("titlesection",titleprocessed );
              }
            }
          }
        }

        // The result is not stored, since each child is changed in place; it is only returned for
        // a preview stop.
        JSONObject extraDetails = getCanvasJson( innerjson , fromPreview );
        if( isPreview && jsonCnt > 2 ){
          return extraDetails;
        }
      }
      return json;
    }
    return json;
  }

  /**
   * Groups the children of json along one axis and recurses into each group along the other. It
   * then replaces json's children with the sorted groups and sets their margins. With type "row"
   * the children are grouped by horizontal overlap; with any other type, by vertical overlap.
   */
  public JSONObject createCanvasView( JSONObject json, String type ) throws Exception {

    String viewType = json.optString("type");

    JSONArray allJsons = json.getJSONArray("children");

    JSONArray allDistrubNodes = new JSONArray();

    JSONObject outerjson = new JSONObject();
    JSONObject posDetails = new JSONObject();

    // Only components get their padding resolved first.
    if( viewType.equals("component")) {
      this.setPaddingNew( json );
    }
    // Wrappers built by createDivJson are dummyDivs, and their children were already widened and
    // grown at the level above, so this runs once per real container.
    if(!viewType.equals("dummyDiv")){
      this.extendWidth(json);
      this.modifyForOverlap( json );
    }

    // the grouped nodes are removed from allJsons, so index 0 is always taken until it is empty
    for ( int i = 0 ; i < allJsons.length(); i++,i-- ) {

      JSONObject selectedJson = allJsons.getJSONObject(i);

      JSONObject group;
      if( type != null && type.equals("row")  ) {

        JSONObject columnSplit = new JSONObject();
        // Removes the selected element and everything it collects from allJsons, which is what
        // moves the loop forward.
        JSONArray split = this.getTopBottomDisturbAll( allJsons , selectedJson );
        // The group is tested on a copy, because decideAlgorithm empties the array it is given.
        if(split.length() > 1){
          JSONArray splitclone = new JSONArray(split.toString());
          columnSplit = new JSONObject(this.decideAlgorithm( splitclone , "column"));
        }

        // When the group is also one connected block along the other axis, its members go back
        // into allJsons. Only the elements directly overlapping selectedJson are then grouped, so
        // the block is split one band at a time instead of being wrapped whole again.
        if(columnSplit.has("table") && columnSplit.getBoolean("table") ){

          int splitLen = split.length();
          for(int ind = 0 ; ind<splitLen ; ind++){
            JSONObject splitObj = split.getJSONObject( ind );
            allJsons.put( splitObj );
          }
          split = this.getTopBottomDisturb( allJsons , selectedJson , null , false );
          removeSameJsons( allJsons , selectedJson );
          removeSameJsons( allJsons , split );
          split.put( selectedJson );
        }
        group = this.createDivJson( json , split ,"row" ,null, null );

        if( group.has("children") && group.getJSONArray( "children" ).length() > 1 ) {

          JSONArray currJson = group.getJSONArray("children");
          int currJsonLen = currJson.length();
          // In preview a child is identified by zcanvasId, or by componentid when zcanvasId is
          // missing. Outside preview every child needs a numeric componentid, or Long.parseLong
          // throws.
          if( isPreview ) {
            int preview_flag = 1;
            // A comparison happens only when canvas ids are saved and the group's size equals
            // their number, or their number plus the saved component ids.
            if( prevCanvasIdArray.size() > 0 && ( currJsonLen == prevCanvasIdArray.size() ||  (currJsonLen > prevCanvasIdArray.size() && currJsonLen == prevCanvasIdArray.size()+prevCompIdArray.size()))) {
              int previewId_cnt = 0;
              preview_flag = 0;
              for( int ind = 0 ; ind < currJsonLen ; ind++ ) {
                String previewId = null;
                int isSamePreviewId = -1;
                if( currJson.getJSONObject(ind).opt("zcanvasId")!=null ) {
                  previewId = currJson.getJSONObject(ind).get("zcanvasId").toString();
                  isSamePreviewId = prevCanvasIdArray.indexOf(previewId);
                }
                else if( currJson.getJSONObject(ind).opt("componentid")!=null ) {
                  Long compId = Long.parseLong(currJson.getJSONObject(ind).get("componentid").toString());
                  isSamePreviewId = prevCompIdArray.indexOf(compId);
                }

                if( isSamePreviewId == -1 ) {
                  preview_flag = 1;
                  break;
                }
                else {
                  previewId_cnt = previewId_cnt+1;
                }
              }
              // jsonCnt rises when the number of matched children, by either id, equals the number
              // of saved canvas ids.
              if( previewId_cnt == prevCanvasIdArray.size()) {
                jsonCnt = jsonCnt+1;
              }
              if( preview_flag == 1 ) {
                prevCanvasIdArray = new ArrayList<>();
              }

            }
            // On a mismatch, or when no comparison was made, this group's ids replace the saved
            // ones.
            if( preview_flag == 1 ) {
              prevCanvasIdArray = new ArrayList<>();
              prevCompIdArray = new ArrayList<>();
              for( int ind = 0 ; ind < currJsonLen ; ind++ ) {
                String previewId = null;
                if( currJson.getJSONObject(ind).opt("zcanvasId")!=null ) {
                  previewId = currJson.getJSONObject(ind).get("zcanvasId").toString();
                  prevCanvasIdArray.add(previewId);
                }
                else if( currJson.getJSONObject(ind).opt("componentid")!=null ) {
                  Long compId = Long.parseLong(currJson.getJSONObject(ind).get("componentid").toString());
                  prevCompIdArray.add(compId);
                }
              }
            }
          }
          else{
            int comp_flag = 1;
            // Outside preview, the comparison happens only when the group's size equals the number
            // of saved component ids.
            if( prevCompIdArray.size() > 0 && currJsonLen == prevCompIdArray.size() ) {
              int compId_cnt = 0;
              comp_flag = 0;
              for( int ind = 0 ; ind < currJsonLen ; ind++ ) {
                Long compId = Long.parseLong(currJson.getJSONObject(ind).get("componentid").toString());
                int isSameCompId = prevCompIdArray.indexOf(compId);
                if( isSameCompId == -1 ) {
                  comp_flag = 1;
                  break;
                }
                else {
                  compId_cnt = compId_cnt+1;
                }
              }
              if( compId_cnt == prevCompIdArray.size()) {
                jsonCnt = jsonCnt+1;
              }
              if( comp_flag == 1 ) {
                prevCompIdArray = new ArrayList<>();
              }

            }
            if( comp_flag == 1 ) {
              prevCompIdArray = new ArrayList<>();
              for( int ind = 0 ; ind < currJsonLen ; ind++ ) {
                Long compId = Long.parseLong(currJson.getJSONObject(ind).get("componentid").toString());
                prevCompIdArray.add(compId);
              }
            }
          }
          // More than two repeats stop the layout, and this group's position is kept as the
          // summary. Preview breaks out of the loop so that the summary is returned below;
          // otherwise a RuntimeException is thrown carrying the summary JSON as its message.
          if( jsonCnt > 2 ) {
            JSONObject pos = group.getJSONObject( "ui" ).getJSONObject( "value" ).getJSONObject( "position" );
            JSONObject extraDetails = new JSONObject();
            extraDetails.put("width", pos.get("width"));
            extraDetails.put("height", pos.get("height"));
            extraDetails.put("start_x", pos.get("start_x"));
            extraDetails.put("start_y", pos.get("start_y"));
            posDetails.put("position", extraDetails);
            LOGGER.log(Level.SEVERE, "Maximum CallStack Json : Error while parsing CanvasView JSON ::: {0}", unparsedJson );
            if( isPreview ) {
              break;
            }
            else {
              throw new RuntimeException(posDetails.toString());
            }
          }
          // Recurses along the other axis; in preview a stop found deeper is passed straight up.
          JSONObject innerChildrensOuter = this.createCanvasView( group, "column" );
          if( isPreview && jsonCnt > 2 ) {
            return innerChildrensOuter;
          }
          JSONArray innerChildrens = innerChildrensOuter.getJSONArray("children");
          // The inner groups are sorted by start_y before they replace the group's children.
          JSONArray innerChildOrder = this.sortPosition(  innerChildrens , y );

          group.put( "children" ,  new JSONArray() );
          this.pushChildren( innerChildOrder , group );

        } else {
          // A group with a single child gets it wrapped by overlapOuterJson, which also writes
          // style entries into the group.
          JSONObject node = group.getJSONArray("children").getJSONObject(0);
          JSONObject groupChild = this.overlapOuterJson( node , group );
          group.put("children",  new JSONArray().put( groupChild ));
        }

      } else {
        JSONObject rowSplit = new JSONObject();

        // The column pass mirrors the row pass, using vertical overlap.
        JSONArray split = this.getLeftRigthDisturbAll( allJsons , selectedJson );

        if(split.length() > 1){
          JSONArray splitclone = new JSONArray(split.toString());
          rowSplit = new JSONObject(this.decideAlgorithm(splitclone , "row"));
        }
        if(rowSplit.has("table") && rowSplit.getBoolean("table")){
          int splitlen = split.length();
          for(int ind=0 ; ind<splitlen ; ind++){
            JSONObject splitObj = split.getJSONObject(ind);
            allJsons.put( splitObj );
          }
          split = this.getLeftRightDisturb( allJsons , selectedJson , null , false );
          removeSameJsons( allJsons , selectedJson );
          removeSameJsons( allJsons , split );
          split.put(selectedJson);
        }
        group = this.createDivJson( json , split , "column" , null , null );
        if( group.has("children") && group.getJSONArray( "children" ).length() > 0 ) {
          JSONObject innerChildrensOuter = this.createCanvasView( group , "row" );
          if( isPreview && jsonCnt > 2 ){
            return innerChildrensOuter;
          }
          JSONArray innerChildrens = innerChildrensOuter.getJSONArray("children");
          // The inner groups are sorted by start_x before they replace the group's children.
          JSONArray innerChildOrder = this.sortPosition( innerChildrens, x );
          group.put("children", new JSONArray() );
          this.pushChildren( innerChildOrder , group );

        } else {
          JSONObject node = group.getJSONArray("children").getJSONObject(0);
          JSONObject groupChild = this.overlapOuterJson( node , group );
          group.put( "children" , new JSONArray( groupChild ));
        }
      }
      allDistrubNodes.put( group );
    }

    // positionSummaryReturned makes the position summary be returned only once. Outer calls then
    // fall through with their own children.
    if( isPreview && jsonCnt > 2 && positionSummaryReturned == 0 ){
      positionSummaryReturned = 1;
      return posDetails;
    }

    // Several groups are sorted by start_y when the first one is a column wrapper and by start_x
    // otherwise; setMargin relies on that order. A single group becomes json's only child.
    if(allDistrubNodes.length() > 1 ){
      outerjson = json;
      JSONArray sortedArray;
      JSONObject firstNode = allDistrubNodes.getJSONObject(0);
      if(firstNode != null && firstNode.optString("div_type").equals("column")){
        sortedArray = this.sortPosition(allDistrubNodes , y);
      }
      else {
        sortedArray = this.sortPosition(allDistrubNodes , x);
      }

      outerjson.put( "children" , new JSONArray());
      this.pushChildren( sortedArray , outerjson );
    } else {
      json.put("children" , allDistrubNodes );
      outerjson = json;
    }
    // viewType is json's own type, read before the layout began.
    this.setMargin( outerjson , viewType );

    return outerjson;
  }

  /**
   * Turns json's padding into four px entries in its default style and drops the shorthand. With
   * children present, left and top padding come from min_left and min_top. Right and bottom
   * padding are capped by the room beside and below the children.
   */
  public void setPaddingNew( JSONObject json ) {
    JSONObject nodeStyle = json.getJSONObject("ui").getJSONObject("value").getJSONObject("style");
    if( nodeStyle !=null && !nodeStyle.has("default")) {
      nodeStyle.put( "default" , new JSONObject() );
    }

    JSONArray childrenNodes = json.getJSONArray("children");
    JSONObject paddingval = this.splitStyle( nodeStyle.getJSONObject("default") , "padding" );

    if(childrenNodes.length() > 0) {
      int leftSpace = (int) (this.getPosition( json , "min_left") != null ? this.getPosition( json , "min_left") : 0f);
      int topSpace = (int) (this.getPosition( json , "min_top") != null ? this.getPosition( json , "min_top") : 0f);
      int rightSpace = 0;
      int bottomSpace = 0;

      // Every child needs end_x for this search.
      JSONObject rightMaxNode = this.getMax( childrenNodes , "end_x");

      if( paddingval.getInt("right") > 0 ) {
        if( rightMaxNode != null) {
          // Example: width 400 and a largest end_x of 380 leave 20 of room, and 20 is below a
          // requested right padding of 30, so padding_right becomes "20px".
          rightSpace =  (int) (this.getPosition(json , width) - this.getPosition(rightMaxNode , "end_x"));
        }

        int rightVal = 0;

        if(rightSpace < paddingval.getInt("right")) {
          rightVal = rightSpace;
        } else {
          rightVal = paddingval.getInt("right");
        }

        nodeStyle.getJSONObject("default").put("padding_right" , rightVal+"px");
      }

      if( paddingval.getInt("bottom") > 0 ) {
        // The bottom room is measured below the lowest child.
        JSONObject bottomMaxNode = this.getMax( childrenNodes , y , height );
        if( bottomMaxNode != null) {
          // Example: height 300 and a lowest bottom edge at 290 leave 10 of room, so a bottom
          // padding of 16 is written as "10px".
          bottomSpace = (int) (this.getPosition( json , height) - (this.getPosition( bottomMaxNode , y) + this.getPosition( bottomMaxNode , height)));
        }

        int bottomVal = 0;

        if(bottomSpace < paddingval.getInt("bottom") ){
          bottomVal = bottomSpace;
        } else {
          bottomVal = paddingval.getInt("bottom");
        }

        nodeStyle.getJSONObject("default").put("padding_bottom" , bottomVal+"px");
      }

      // Written whatever the padding asked for; min_left and min_top are truncated to ints and
      // default to 0.
      nodeStyle.getJSONObject("default").put("padding_left" , leftSpace+"px");
      nodeStyle.getJSONObject("default").put("padding_top" , topSpace+"px");
    } else {
      // Without children, the parsed values are written as they are.
      nodeStyle.getJSONObject("default").put("padding_left" , paddingval.getInt("left")+"px");
      nodeStyle.getJSONObject("default").put("padding_right" , paddingval.getInt("right")+"px");
      nodeStyle.getJSONObject("default").put("padding_top" , paddingval.getInt("top")+"px");
      nodeStyle.getJSONObject("default").put("padding_bottom" , paddingval.getInt("bottom")+"px");
    }

    if(nodeStyle.getJSONObject("default").has("padding")){
      nodeStyle.getJSONObject("default").remove("padding");
    }
  }

  /**
   * Reads a padding-like property into integer left, top, right and bottom values that default to
   * 0.
   */
  public JSONObject splitStyle( JSONObject style , String property ){
    JSONObject result = new JSONObject();
    result.put("left" ,  0);
    result.put("top" ,  0);
    result.put("right" , 0);
    result.put("bottom" , 0);
    String[] propArray = new String[]{"top", "right", "bottom", "left"};

    if(style.has(property)){
      // Values are separated by single spaces and must each be a whole number with an optional px,
      // or Integer.parseInt throws NumberFormatException. Example: "10px 20px" gives top 10, right
      // 20, bottom 10 and left 20.
      String[] split = style.getString(property).split(" ");

      // A multi-value shorthand is read in top, right, bottom, left order, as in CSS: a missing
      // bottom repeats top and a missing left repeats right.
      if(split.length > 1){
        result.put("top",Integer.parseInt(split[0].replaceAll("px","")));
        result.put("right",Integer.parseInt(split[1].replaceAll("px","")));
        result.put("bottom",Integer.parseInt(split[split.length > 2 ? 2 : 0].replaceAll("px","")));
        result.put("left",Integer.parseInt(split[split.length > 3 ? 3 : 1].replaceAll("px","")));
      }else{
        // A single value applies to all four sides.
        result.put("top", Integer.parseInt(split[0].replaceAll("px","")));
        result.put("right", Integer.parseInt(split[0].replaceAll("px","")));
        result.put("bottom", Integer.parseInt(split[0].replaceAll("px","")));
        result.put("left", Integer.parseInt(split[0].replaceAll("px","")));
      }
    }

    int propLen = propArray.length;
    // Per-side keys such as padding_right, as setPaddingNew writes them, override the shorthand.
    for(int i = 0 ; i < propLen ; i++){
      String propStr = property.concat("_").concat(propArray[i]);
      if(style.has(propStr)){
        result.put(propArray[i], Integer.parseInt(style.getString(propStr).replaceAll("px","")));
      }
    }
    return result;
  }

  /**
   * Collects the style blocks from a section's marked children into one tablestyles object,
   * wrapped under value with an empty position. datastylefields maps its children's ids to their
   * ui, and datastylerow lists its children's ui in order. datastylelayout and datastyletable each
   * take the first child's ui. A later child with the same marker replaces an earlier one.
   */
  public JSONObject translateSectionStyles(JSONObject json){
    JSONObject resultobject = new JSONObject();

    JSONArray childrens = json.optJSONArray(children);
    // json must hold a children array, since length() is called on the result of optJSONArray.
    int childlen = childrens.length();

    for(int i = 0 ; i < childlen ; i++){
      JSONObject currentchild = childrens.getJSONObject(i);
      if(currentchild != null){
        JSONObject currentchildui =  currentchild.optJSONObject("ui");
        if(currentchildui != null) {
          if(currentchildui.has("datastylefields")){
            JSONObject objfield = new JSONObject();
            JSONArray fields = currentchild.optJSONArray(children);
            if(fields != null){
              int fieldlen = fields.length();
              for(int k = 0 ; k < fieldlen ; k++ ){
                JSONObject fieldjson = fields.getJSONObject(k);
                objfield.put(fieldjson.optString("id"), fieldjson.optJSONObject("ui"));
              }
            }
            resultobject.put( "fields" , objfield );
          }

          if(currentchildui.has("datastylerow")){
            JSONArray objfield = new JSONArray();
            JSONArray rows = currentchild.optJSONArray(children);
            if(rows != null){
              int rowlen = rows.length();
              for(int k = 0 ; k < rowlen ; k++ ){
                JSONObject rowjson = rows.getJSONObject(k);
                objfield.put( rowjson.optJSONObject("ui"));
              }
            }
            resultobject.put( "rows" , objfield );
          }

          if(currentchildui.has("datastylelayout")){
            JSONArray layouts = currentchild.optJSONArray(children);
            if(layouts != null && layouts.length() > 0){
              resultobject.put( "layoutstyles" , layouts.getJSONObject(0).optJSONObject("ui"));
            }
          }

          if(currentchildui.has("datastyletable")){
            JSONArray tables = currentchild.optJSONArray(children);
            if(tables != null && tables.length() > 0){
              resultobject.put( "table" , tables.getJSONObject(0).optJSONObject("ui"));
            }
          }
        }
      }
    }

    JSONObject formatjson = new JSONObject();
    JSONObject tablejson = new JSONObject();
    tablejson.put("tablestyles",  resultobject);
    tablejson.put("position",   new JSONObject());
    formatjson.put("value",  tablejson);

    return formatjson;
  }

  /**
   * Moves section styles out of json's children into ui.allfieldstabstyle, keyed by section id,
   * and then empties the children. For each section, sectionstyle and titlesection are copied and
   * datastyle is converted by translateSectionStyles; a later child replaces an earlier value
   * under the same key. Sections without a children array are left out.
   */
  public void translateAllFields(JSONObject json){
    JSONArray allchildren = json.getJSONArray( children );
    JSONObject allfieldstabstyle = json.getJSONObject("ui").getJSONObject("allfieldstabstyle");
    int childlen = allchildren.length();
    for(int i=0;i<childlen;i++){
      JSONObject currentallchild = allchildren.optJSONObject(i);
      String sectionid = currentallchild.optString("id");

      JSONArray sectionchild = currentallchild.optJSONArray(children);
      if(sectionchild != null){
        JSONObject newsectionstyle = new JSONObject();
        int sectionchildlen = sectionchild.length();

        for( int j = 0 ; j < sectionchildlen ;j++ ){
          JSONObject currentsection = sectionchild.getJSONObject(j);
          JSONObject currentsectionui = currentsection.optJSONObject("ui");
          if(currentsectionui != null && currentsectionui.has("sectionstyle")){
            newsectionstyle.put("sectionstyle",currentsectionui.optJSONObject("sectionstyle"));
          }
          if(currentsectionui != null && currentsectionui.has("titlesection")){
            newsectionstyle.put("titlesection",currentsectionui.optJSONObject("titlesection"));
          }
          if(currentsectionui != null && currentsectionui.has("datastyle")){
            newsectionstyle.put("datastyle",translateSectionStyles(currentsection));
          }
        }
        allfieldstabstyle.put(sectionid,newsectionstyle);
      }
    }
    json.put( children, new JSONArray());
  }

  /**
   * Accepts a Number, or any value whose string form parses as a float, such as 12 or "12.5". A
   * missing key makes obj.get throw JSONException.
   */
  public Float getFloat( String key, JSONObject obj ) {
    Object object = obj.get( key );

    try {
      // A value that does not parse is reported as a JSONException that keeps the parse error as
      // its cause.
      return object instanceof Number ? ((Number) object).floatValue() : Float.parseFloat(object.toString());
    } catch (Exception e) {
      throw new JSONException("JSONObject[" + key + "] is not a number.", e);
    }
  }

}
