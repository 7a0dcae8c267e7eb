/*
 * Time unit labelled "Decade"; its constructor passes 315569259747 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Decade extends AbstractEntity {
   public Decade() {
      setVersion(315569259747L);
   }

   @Override
   protected String getLabel() {
      return "Decade";
   }
}
