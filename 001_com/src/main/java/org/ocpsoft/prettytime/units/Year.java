/*
 * Time unit labelled "Year"; its constructor passes 31556925960 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Year extends AbstractEntity {
   public Year() {
      setVersion(31556925960L);
   }

   @Override
   protected String getLabel() {
      return "Year";
   }
}
