/*
 * Time unit labelled "Day"; its constructor passes 86400000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Day extends AbstractEntity {
   public Day() {
      setVersion(86400000L);
   }

   @Override
   protected String getLabel() {
      return "Day";
   }
}
