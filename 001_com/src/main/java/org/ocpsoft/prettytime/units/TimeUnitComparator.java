/*
 * Orders time units by getMillisPerUnit with the smaller value first, so sorting gives ascending
 * unit size. compare casts both raw arguments to TimeUnit, so any other type throws
 * ClassCastException.
 */
package org.ocpsoft.prettytime.units;

import java.io.Serializable;
import java.util.Comparator;

import time.TimeUnit;

public class TimeUnitComparator implements Comparator, Serializable {
   public int compareUnits(TimeUnit o1, TimeUnit o2) {
      if (o1.getMillisPerUnit() < o2.getMillisPerUnit()) {
         return -1;
      } else if (o1.getMillisPerUnit() > o2.getMillisPerUnit()) {
         return 1;
      } else {
         return 0;
      }
   }

   @Override
   public int compare(Object o1, Object o2) {
      return this.compareUnits((TimeUnit)o1, (TimeUnit)o2);
   }
}
