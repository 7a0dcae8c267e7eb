package com.belrazo.binder.ui.app;

/**
 * Receives the upgrade choice; only the normal-upgrade callback carries a url.
 */
public interface ForceUpgradingDialog$OnForceUpgradingListener {
    void onVersionUpgradeNow();
    void onNormalVersionUpgradeNow(String url);
    void onVersionUpgradeLater();
}
