/*
 * Looks up an Android resource id by reflection on a generated R class, by inner class name and
 * field name.
 */
package com.selleto.gtap.utils;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;

public class WidgetUtils implements Serializable{
	
	public static final String R_CLASS_ID="id";
	public static final String R_CLASS_LAYOUT="layout";
	public static final String R_CLASS_ATTR="attr";
	public static final String R_CLASS_STYLE="style";
	public static final String R_CLASS_STRING="string";
	public static final String R_CLASS_COLOR="color";
	public static final String R_CLASS_DRAWABLE="drawable";
	
	private static final long serialVersionUID = 1L;

	public static int getResourceValueFromRClass(Class<?> R, String className, String attrName) {
		Class<?> R_inner=null;
		
		// The inner class name is matched ignoring case, so "ID" finds R.id; the first match wins.
		for(int i=0;i<R.getDeclaredClasses().length;i++) 
			if(R.getDeclaredClasses()[i].getSimpleName().equalsIgnoreCase(className)) {
				R_inner=R.getDeclaredClasses()[i];
				break;
			}

		// Returns 0 when the field is missing; with no matching class, R_inner stays null and
		// getField throws inside the try.
		int attrId=0;
		try {
			Field f=R_inner.getField(attrName);
			attrId=f.getInt(null);
		} catch (Exception e) {
			Log.e("WidgetUtils", "ERRORE, RISORSA ["+attrName+"] NON TROVATA",e);
		}
		return attrId;
	}

}
