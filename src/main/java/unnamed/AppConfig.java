/*
 * Holds the sampling config JSON together with the rate and rules read from it, and decides
 * whether an event name is sampled out.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * The event sampling config: the config JSON it was read from, the sampling rate, and the rules
 * an event name is checked against.
 */
public final class AppConfig {
    private final JSONObject configData;
    private final int samplingRate;
    private final List<SamplingRule> rules;

    AppConfig(JSONObject configData, int samplingRate, List<SamplingRule> rules) {
        this.configData = configData;
        this.samplingRate = samplingRate;
        this.rules = rules;
    }

    public JSONObject getConfigData() {
        return configData;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    List<SamplingRule> getRules() {
        return rules;
    }

    /** Whether the event is sampled out: a rule that covers its name does not allow it. */
    public boolean matches(UserInfo info, String name, String subType) {
        // Scans every rule: one that covers the name but allows the user does not end the loop, so
        // a later covering rule can still sample it out; with no rules nothing is.
        for (SamplingRule rule : rules) {
            if (rule.covers(name) && !rule.isAllowed(info)) {
                return true;
            }
        }
        return false;
    }
}
