package org.zalnovio.mubarometer;

public class LightBarometerAppWidget extends BaseBarometerAppWidget {

   @Override
   protected int widgetLayoutId() {
      return R.layout.transparent_light_widget;
   }

   @Override
   protected int widgetBackgroundId() {
      return R.id.lightWidget;
   }

   @Override
   protected int[] viewIds() {
      // The light layout uses its own ids; the last entry matches the root from
      // widgetBackgroundId.
      return new int[] { R.id.wLightTextPressure, R.id.wLightTextPressureUnits, R.id.wLightTextArrow, R.id.lightWidget };
   }

}
