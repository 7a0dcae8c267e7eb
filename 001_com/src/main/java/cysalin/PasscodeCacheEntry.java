/*
 * Plain holder for one agent's cached passcode: the agent id it belongs to, the passcode, when it
 * was last used, and whether a listing succeeded with it.
 */
package cysalin;

public class PasscodeCacheEntry {

    private boolean verified;
    private String agentId;
    private String passcode;
    /**
     * Milliseconds since the epoch; PasscodeManager treats entries older than five minutes as
     * expired.
     */
    private long timestamp;

    public PasscodeCacheEntry() {

    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
