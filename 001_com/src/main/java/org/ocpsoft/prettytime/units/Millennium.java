/*
 * Time unit labelled "Millennium"; its constructor passes 31556926000000 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Millennium extends AbstractEntity {
   public Millennium() {
      setVersion(31556926000000L);
   }

   @Override
   protected String getLabel() {
      return "Millennium";
   }
}
