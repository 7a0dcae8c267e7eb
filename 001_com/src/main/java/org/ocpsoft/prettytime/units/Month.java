/*
 * Time unit labelled "Month"; its constructor passes 2629743830 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Month extends AbstractEntity {
   public Month() {
      setVersion(2629743830L);
   }

   @Override
   protected String getLabel() {
      return "Month";
   }
}
