package beldetia.marvin.util;


public class ErrorDisplay {
    public void firewallError(SecurityException e, String msg) {}
    public void error(Throwable t) {}
    public void error(String msg, Throwable t) {}
}
