package com.belrazo.binder.ui.transfer;

/**
 * The transfer browser over a desktop's files, reached through its agent (DesktopAgentFilesManager is
 * the current source). Folders are shown and can be opened; files are imported.
 */
public class AgentFilesFragment extends TransferFileBrowserFragment {
}
