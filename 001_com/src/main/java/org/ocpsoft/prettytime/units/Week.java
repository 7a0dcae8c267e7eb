/*
 * Time unit labelled "Week"; its constructor passes 604800000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Week extends AbstractEntity {
   public Week() {
      setVersion(604800000L);
   }

   @Override
   protected String getLabel() {
      return "Week";
   }
}
