/*
 * A checked exception that carries a message and an underlying cause for configuration failures.
 */
package beldetia.marvin.uif.module;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
