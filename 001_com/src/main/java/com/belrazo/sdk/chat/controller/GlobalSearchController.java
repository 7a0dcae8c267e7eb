/*
 * Adds no members; it is BaseSearchController under a separate type name.
 */
package com.belrazo.sdk.chat.controller;

public interface GlobalSearchController extends BaseSearchController {
}
