package cysalin;

import com.belrazo.binder.model.entity.DesktopAgent;

/**
 * Static checks on an agent's OS type code.
 */
public abstract class AgentOsUtils {

    /**
     * Check if the agent's OS type is supported.
     *
     * @param agent
     * @return False if the parameter is null, otherwise true only for
     * the OS types 20, 30, 10 and 0.
     */
    public static boolean isSupportedOs(DesktopAgent agent) {
        if (agent == null) {
            return false;
        }
        // Any code not listed is unsupported, including 100. isSupportedOs and isLegacyOs never
        // both return true for the same agent.
        switch (agent.getOsType()) {
            case 20:
            case 30:
            case 10:
            case 0:
                return true;
            default:
                return false;
        }
    }

    /***
     *
     * @param agent
     * @return True if the agent's OS type is the legacy type 100.
     */
    public static boolean isLegacyOs(DesktopAgent agent){
        if (agent == null) {
            return false;
        }
        if (agent.getOsType() == 100) {
            return true;
        }
        return false;
    }
}
