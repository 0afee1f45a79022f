package itm.nr.util;

/**
 * Structure that holds a server's name and host together with a count of
 * attempts.
 */
public class ServerEntry {

    private String name;
    private String host;
    private int attempts;

    public ServerEntry(final String name, final String host, final int attempts) {
        this.name = name;
        this.host = host;
        this.attempts = attempts;
    }

    public void setAttempts(final int attempts) {
        this.attempts = attempts;
    }
    public int getAttempts() {
        return attempts;
    }

    public void setName(final String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setHost(final String host) {
        this.host = host;
    }
    public String getHost() {
        return host;
    }

/**
 * Tells whether fewer than 3 attempts have been counted.
 */
    public boolean isUnderLimit() {
        // True for 0, 1 or 2 attempts.
        return attempts < 3;
    }

/**
 * Tells whether more than one attempt has been counted.
 */
    public boolean isRepeated() {
        // True from 2 attempts upward; attempts changes only through the constructor and
        // setAttempts.
        return attempts > 1;
    }

}
