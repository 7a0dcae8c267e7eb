/*
 * Adds no members to BaseSearchController and gives that contract its own type.
 */
package com.belrazo.sdk.chat.controller;

public interface ChatSearchController extends BaseSearchController {
}
