/*
 * Names the CrmViewComponents table and its six columns, pairing each column name string with an
 * int position numbered 1 to 6 in declaration order.
 */
package com.zoho.canvas;

public final class CRMVIEWCOMPONENTS
{
	/**
	 * The private constructor stops instantiation, so the class only holds constants.
	 */
	private CRMVIEWCOMPONENTS(){}

	public static final String TABLE="CrmViewComponents";
	public static final String CONFIGID="CONFIGID"; //NO I18N
	public static final int CONFIGID_IDX=1;
	public static final String VIEWCOMPONENTID="VIEWCOMPONENTID"; //NO I18N
	public static final int VIEWCOMPONENTID_IDX=2;
	public static final String PARENTCOMPONENTID="PARENTCOMPONENTID"; //NO I18N
	public static final int PARENTCOMPONENTID_IDX=3;
	public static final String CRMCOMPONENTID="CRMCOMPONENTID"; //NO I18N
	public static final int CRMCOMPONENTID_IDX=4;
	public static final String COMPONENTTYPE="COMPONENTTYPE"; //NO I18N
	public static final int COMPONENTTYPE_IDX=5;
	public static final String PROPERTIES="PROPERTIES"; //NO I18N
	public static final int PROPERTIES_IDX=6;
}
