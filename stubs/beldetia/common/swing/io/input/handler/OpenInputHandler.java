/* Stand-in for outside code that cannot be had here. */
package beldetia.common.swing.io.input.handler;


public class OpenInputHandler {
    public OpenInputHandler() {}
}
