package app.wire.stream;

/**
 * The HTTP proxy a connection goes through: host and port, the login as label (user) and path
 * (password), and whether the proxy is switched off. The five flags tell which of the fields an
 * editor shows: host, port, login, password and the on/off selector.
 */
public class RouteInfo {
    public final String host;
    public final int port;
    public final String label;
    public final String path;
    public final String user;
    public final String password;
    public final boolean disabled;
    public final boolean secure;
    public final boolean verified;
    public final boolean cached;
    public final boolean logged;
    public final boolean temporary;

    public RouteInfo(String host, int port, String label, String path, boolean disabled, boolean secure,
            boolean verified, boolean cached, boolean logged, boolean temporary) {
        this.host = host;
        this.port = port;
        this.label = label;
        this.path = path;
        this.user = label;
        this.password = path;
        this.disabled = disabled;
        this.secure = secure;
        this.verified = verified;
        this.cached = cached;
        this.logged = logged;
        this.temporary = temporary;
    }

    /**
     * A proxy is used when it is switched on and names a host.
     */
    public boolean isUsable() {
        return !disabled && host != null && host.trim().length() > 0;
    }

    public boolean hasLabel() {
        return label != null && label.length() > 0;
    }

    public boolean hasCredentials() {
        return hasLabel() && path != null;
    }

    /**
     * The proxy asks for a login when it is in use and its editor shows the login fields.
     */
    public boolean isAuthenticationEnabled() {
        return isUsable() && cached && logged;
    }

    public String toString() {
        return "RouteInfo[" + host + ":" + port + (disabled ? ", off" : "") + "]";
    }
}
