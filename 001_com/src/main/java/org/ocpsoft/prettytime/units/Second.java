/*
 * Time unit labelled "Second"; its constructor passes 1000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Second extends AbstractEntity {
   public Second() {
      setVersion(1000L);
   }

   @Override
   protected String getLabel() {
      return "Second";
   }
}
