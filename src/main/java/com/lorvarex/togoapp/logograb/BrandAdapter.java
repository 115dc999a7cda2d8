/*
 * Renders each JSON item of the list as a brand row through LogoGrabUtils, passing the old view on
 * for reuse.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * List adapter showing brand rows.
 */
public class BrandAdapter extends LogograbAdapter {

   /**
    * Fixed at construction and passed to every row to decide whether the favourite control is
    * shown.
    */
   private boolean isFavouriteVisible;

   /**
    * Create a new adapter.
    */
   public BrandAdapter(Context context, boolean isFavouriteVisible) {
      super(context);

      this.isFavouriteVisible = isFavouriteVisible;
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   public View getView(int index, View oldView, ViewGroup parent) {
      return LogoGrabUtils.getBrandRowView(context, (JSONObject) getItem(index), oldView, isFavouriteVisible);
   }
}
