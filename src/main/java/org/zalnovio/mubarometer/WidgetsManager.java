/*
 * Holds one shared array of all six widget classes, so callers can iterate over every widget type.
 */
package org.zalnovio.mubarometer;

abstract public class WidgetsManager {
    public static Class[] widgetClasses = { BaseBarometerAppWidget.class, DoubleBarometerAppWidget.class
            , CircleBarometerAppWidget.class, DoubleCircleBarometerAppWidget.class
            , DarkBarometerAppWidget.class, LightBarometerAppWidget.class};
}
