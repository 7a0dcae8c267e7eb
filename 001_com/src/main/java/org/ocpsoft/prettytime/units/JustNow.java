/*
 * Time unit labelled "JustNow"; its constructor passes 60000 to setId, not setVersion.
 */
package org.ocpsoft.prettytime.units;

import entity.AbstractEntity;

public class JustNow extends AbstractEntity {
   public JustNow() {
      setId(60000L);
   }

   @Override
   protected String getLabel() {
      return "JustNow";
   }
}
