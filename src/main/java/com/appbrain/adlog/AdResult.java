/*
 * Lists ad outcomes numbered 1 to 6; AdEvent stores getNumber() in result_ and parses the same
 * numbers back.
 */
package com.appbrain.adlog;

import com.appbrain.e.n;

public enum AdResult {
   SHOWN(1),
   ADAPTER_NOT_FOUND(2),
   NO_FILL(3),
   ERROR(4),
   TIMEOUT(5),
   LOADED(6);

   public static final n.b INTERNAL_VALUE_MAP = new n.b() {};
   public final int number;

   private AdResult(int number) {
      this.number = number;
   }

   public final int getNumber() {
      return this.number;
   }
}
