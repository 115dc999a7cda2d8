/*
 * Resolves a resource id by reflection on the nested R class whose name is built from a package
 * name and a resource type.
 */
package com.lorvarex.togoapp.utils;

import java.lang.reflect.Field;

/**
 * Looks resources up by name in the R class of a package, so code can name its resources without
 * importing that R.
 */
public class CustomR {

	/**
	 * Returns the id of resource name of the given type (layout, id, string, style, color,
	 * drawable, anim...) in packageName's R, or 0 when there is no such resource.
	 */
	public static int getResourceIdByName(String packageName, String type, String name) {
		try {
			// For packageName "com.lorvarex.togoapp", type "id" and name "grabFrame" this loads
			// com.lorvarex.togoapp.R$id and reads its static field grabFrame; a missing class or
			// field lands in the catch and gives 0.
			Class<?> r = Class.forName(packageName + ".R$" + type);
			Field field = r.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			DebugLog.e("No resource " + type + "/" + name + " in " + packageName, e);
			return 0;
		}
	}
}
