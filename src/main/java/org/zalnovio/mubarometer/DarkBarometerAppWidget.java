/*
 * Dark variant of the barometer widget that supplies the base class with the dark transparent
 * layout, its background view id and the ids of its four views.
 */
package org.zalnovio.mubarometer;

public class DarkBarometerAppWidget extends BaseBarometerAppWidget {

   @Override
   public int widgetLayoutId() {
      return R.layout.transparent_dark_widget;
   }

   @Override
   public int widgetBackgroundId() {
      return R.id.darkWidget;
   }

   @Override
   public int[] viewIds() {
      return new int[] { R.id.wDarkTextPressure, R.id.wDarkTextPressureUnits, R.id.wDarkTextArrow, R.id.darkWidget };
   }

}
