/*
 * Time unit labelled "Hour"; its constructor passes 3600000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Hour extends AbstractEntity {
   public Hour() {
      setVersion(3600000L);
   }

   @Override
   protected String getLabel() {
      return "Hour";
   }
}
