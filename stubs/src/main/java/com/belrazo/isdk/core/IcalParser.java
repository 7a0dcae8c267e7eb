/*
 * Stand-in for the maker's core SDK (calendar (iCal) parser hook); not the real SDK.
 */
package com.belrazo.isdk.core;

public interface IcalParser {
}
