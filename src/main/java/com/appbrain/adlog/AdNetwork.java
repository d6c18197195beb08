/*
 * Lists ad networks with fixed numbers 0 to 6; forNumber maps a number back to its constant.
 */
package com.appbrain.adlog;

import com.appbrain.e.n;

public enum AdNetwork {
   UNKNOWN(0),
   APPBRAIN(1),
   ADMOB(2),
   FACEBOOK(3),
   CHARTBOOST(4),
   INMOBI(5),
   MOPUB(6);

   public static final n.b INTERNAL_VALUE_MAP = new n.b() {};
   public final int number;

   private AdNetwork(int number) {
      this.number = number;
   }

   /**
    * Returns null for numbers outside 0 to 6, such as 7; AdSource turns that null into UNKNOWN or
    * keeps the number out of network_.
    */
   public static AdNetwork forNumber(int value) {
      switch(value) {
      case 0:
         return UNKNOWN;
      case 1:
         return APPBRAIN;
      case 2:
         return ADMOB;
      case 3:
         return FACEBOOK;
      case 4:
         return CHARTBOOST;
      case 5:
         return INMOBI;
      case 6:
         return MOPUB;
      default:
         return null;
      }
   }
}
