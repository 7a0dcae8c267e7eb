/*
 * Time unit labelled "Century"; its constructor passes 3155692597470 to setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class Century extends AbstractEntity {
   public Century() {
      setVersion(3155692597470L);
   }

   @Override
   protected String getLabel() {
      return "Century";
   }
}
