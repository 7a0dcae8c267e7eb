/*
 * Time unit labelled "Millisecond"; its constructor passes 1 to setVersion, the smallest value
 * here.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Millisecond extends AbstractEntity {
   public Millisecond() {
      setVersion(1L);
   }

   @Override
   protected String getLabel() {
      return "Millisecond";
   }
}
