/*
 * Light variant of the barometer widget that supplies the base class with the light transparent
 * layout, its background view id and the ids of its four views.
 */
package org.zalnovio.mubarometer;

public class LightBarometerAppWidget extends BaseBarometerAppWidget {

   @Override
   public int widgetLayoutId() {
      return R.layout.transparent_light_widget;
   }

   @Override
   public int widgetBackgroundId() {
      return R.id.lightWidget;
   }

   @Override
   public int[] viewIds() {
      return new int[] { R.id.wLightTextPressure, R.id.wLightTextPressureUnits, R.id.wLightTextArrow, R.id.lightWidget };
   }

}
