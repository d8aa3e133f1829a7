// Stand-in for gotev uploadservice 4.x RetryPolicyConfig: how often and how long apart a failed upload is tried again.
package net.gotev.uploadservice.data;

public class RetryPolicyConfig {
    public final int initialWaitTimeSeconds;
    public final int maxWaitTimeSeconds;
    public final int multiplier;
    public final int defaultMaxRetries;

    public RetryPolicyConfig(int initialWaitTimeSeconds, int maxWaitTimeSeconds, int multiplier, int defaultMaxRetries) {
        this.initialWaitTimeSeconds = initialWaitTimeSeconds;
        this.maxWaitTimeSeconds = maxWaitTimeSeconds;
        this.multiplier = multiplier;
        this.defaultMaxRetries = defaultMaxRetries;
    }

}
