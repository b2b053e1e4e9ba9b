package beldetia.marvin.uif.module;


public class ConfigurationException extends Exception {

}
