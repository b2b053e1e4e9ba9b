package beldetia.marvin.uif.module;

/** A GUI configuration that cannot be read or names an unknown action. */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
