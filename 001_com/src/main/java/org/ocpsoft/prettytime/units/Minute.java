/*
 * Time unit labelled "Minute"; its constructor passes 60000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Minute extends AbstractEntity {
   public Minute() {
      setVersion(60000L);
   }

   @Override
   protected String getLabel() {
      return "Minute";
   }
}
