/*
 * Names the CrmViewSettings table and its twelve columns, pairing each column name string with an
 * int position running 1 to 12 in declaration order; CONFIGID sits at index 1 here as in
 * CrmViewComponents.
 */
package com.zoho.canvas;

public final class CRMVIEWSETTINGS
{
	/**
	 * The private constructor stops instantiation, so the class only holds constants.
	 */
	private CRMVIEWSETTINGS(){}
	/**
	 * The table name is mixed case, while each column constant's value is the upper-case text of
	 * its own name.
	 */
	public static final String TABLE="CrmViewSettings";
	public static final String CONFIGID="CONFIGID"; //NO I18N
	public static final int CONFIGID_IDX=1;
	public static final String TABID="TABID"; //NO I18N
	public static final int TABID_IDX=2;
	public static final String TYPE="TYPE"; //NO I18N
	public static final int TYPE_IDX=3;
	public static final String CONFIGPROPS="CONFIGPROPS"; //NO I18N
	public static final int CONFIGPROPS_IDX=4;
	public static final String VIEWNAME="VIEWNAME"; //NO I18N
	public static final int VIEWNAME_IDX=5;
	public static final String STATUS="STATUS"; //NO I18N
	public static final int STATUS_IDX=6;
	public static final String RELATIONID="RELATIONID"; //NO I18N
	public static final int RELATIONID_IDX=7;
	public static final String LASTMODIFIEDBY="LASTMODIFIEDBY"; //NO I18N
	public static final int LASTMODIFIEDBY_IDX=8;
	public static final String LASTMODIFIEDTIME="LASTMODIFIEDTIME"; //NO I18N
	public static final int LASTMODIFIEDTIME_IDX=9;
	public static final String CREATEDBY="CREATEDBY"; //NO I18N
	public static final int CREATEDBY_IDX=10;
	public static final String CREATEDTIME="CREATEDTIME"; //NO I18N
	public static final int CREATEDTIME_IDX=11;
	public static final String SOURCE="SOURCE"; //NO I18N
	/**
	 * At 12, SOURCE_IDX is the highest index and equals the column count.
	 */
	public static final int SOURCE_IDX=12;
}
