/*
 * Contract for components that set themselves up from a ConfigNode tree.
 */
package device.config;

public interface Configurer {
    void configure(ConfigNode configRoot) throws ConfigException;
}
