/*
 * Caches passcodes for passcode-protected desktop agents, with a five-minute idle expiry and a
 * verified flag. The entry list is static, so all manager instances share it, and each instance
 * looks up the entry for its own agent id. Callers cache a passcode after it is entered, touch it
 * on each use to restart the window, and set verified as listings succeed or fail.
 */
package cysalin;

import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.DesktopAgentInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PasscodeManager {

    private final static String TAG = "c";
    /**
     * Created lazily by cachePasscode; each method that calls findEntry first checks it is
     * non-null, since findEntry iterates it directly.
     */
    private static List entries;
    private DesktopAgent agent;
    private DesktopAgentInteractor interactor;

    public PasscodeManager(DesktopAgent agent, DesktopAgentInteractor interactor) {
        this.agent = agent;
        this.interactor = interactor;
    }

    /**
     * Returns false for an unprotected agent. For a protected agent with a missing or expired
     * passcode, it clears the passcode on the interactor, drops the cached entry and returns true.
     * A still-valid passcode is reapplied, its timestamp refreshed, and false is returned.
     */
    public boolean tryUnlock() {
        if (!agent.isPasswordProtected()) {
            return false;
        }
        String passcode = getValidPasscode();
        DesktopAgent agent = this.agent;
        if (agent != null) {
            if (StringUtils.isEmpty(passcode)) {
                interactor.clearPasscode(this.agent);
                cachePasscode(null);
                return true;
            } else {
                interactor.setPasscode(this.agent, passcode);
                touchEntry();
                return false;
            }
        } else {
            interactor.clearPasscode(agent);
            cachePasscode(null);
            return true;
        }
    }

    /**
     * Returns null when nothing is cached, when the agent is unprotected, or when the entry is
     * older than 300000 ms (5 * 60 * 1000). For example, an entry stamped 301000 ms ago gives
     * null, while one stamped 120000 ms ago gives its passcode. Expired entries are not removed
     * here.
     */
    public String getValidPasscode() {
        if (entries == null || agent == null) {
            return null;
        }
        if (agent != null && !agent.isPasswordProtected()) {
            return null;
        } else {
            PasscodeCacheEntry entry = findEntry();
            if (entry == null) {
                return null;
            } else {
                long timestamp = entry.getTimestamp();
                long now = System.currentTimeMillis() - timestamp;
                Log.d(TAG, now + " millsencond past since last operation");
                if (now > 5 * 60 * 1000) {
                    return null;
                } else {
                    return entry.getPasscode();
                }
            }
        }
    }

    /**
     * Linear scan by agent id that returns the first match or null; it requires entries to be
     * non-null.
     */
    public PasscodeCacheEntry findEntry() {
        String agentId = agent.getAgentId();
        PasscodeCacheEntry target = null;
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            PasscodeCacheEntry entry = (PasscodeCacheEntry) it.next();
            if (entry.getAgentId().equals(agentId)) {
                target = entry;
                break;
            }
        }

        return target;
    }

    /**
     * A null or empty passcode removes this agent's entry. Any other value updates the existing
     * entry, or appends a new one, and restamps it with the current time. An existing entry keeps
     * its verified flag, and a new one starts unverified.
     */
    public void cachePasscode(String passCode) {
        if (agent == null || !agent.isPasswordProtected()) {
            return;
        }
        if (entries == null) {
            entries = new ArrayList();
        }

        String agentId = agent.getAgentId();
        PasscodeCacheEntry target = findEntry();
        if (StringUtils.isEmpty(passCode)) {
            if (target != null) {
                entries.remove(target);
            }
        } else {
            if (target == null) {
                target = new PasscodeCacheEntry();
                entries.add(target);
            }
            target.setAgentId(agentId);
            target.setPasscode(passCode);
            target.setTimestamp(System.currentTimeMillis());
        }
    }

    public void touchEntry() {
        if (entries == null || agent == null || !agent.isPasswordProtected()) {
            return;
        }
        PasscodeCacheEntry entry = findEntry();
        if (entry != null) {
            entry.setTimestamp(System.currentTimeMillis());
        }
    }

    public void setVerified(boolean verified) {
        if (entries == null || agent == null || !agent.isPasswordProtected()) {
            return;
        }
        PasscodeCacheEntry entry = findEntry();
        if (entry != null) {
            // Replaces the entry instead of editing it, which also restamps it and moves it to the
            // end of the list.
            PasscodeCacheEntry newEntry = new PasscodeCacheEntry();
            newEntry.setAgentId(entry.getAgentId());
            newEntry.setTimestamp(System.currentTimeMillis());
            newEntry.setPasscode(entry.getPasscode());
            newEntry.setVerified(verified);
            entries.remove(entry);
            entries.add(newEntry);
        }
    }

    /**
     * Unprotected agents count as verified, but only once the shared list exists; with no cache at
     * all the result is false.
     */
    public boolean isVerified() {
        boolean verified = false;
        if (entries == null || agent == null) {
            return false;
        } else if (!agent.isPasswordProtected()) {
            return true;
        } else {
            PasscodeCacheEntry entry = findEntry();
            if (entry == null) {
                verified = false;
            } else {
                verified = entry.isVerified();
            }

            return verified;
        }
    }
}
