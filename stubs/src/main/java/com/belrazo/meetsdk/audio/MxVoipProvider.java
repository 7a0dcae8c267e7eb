/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The VoIP audio of a session.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.VoipProvider;

public interface MxVoipProvider extends VoipProvider {
}
