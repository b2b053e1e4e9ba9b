package beldetia.marvin.applet;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.Environment;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JApplet;

/**
 * The sketcher as an applet. Its parameters (getParameter, from the applet's stub) reach the
 * panel, which reads them on init. In button mode ("detach" with "show" or "hide") the applet
 * shows a button with the structure; a click on it shows or hides the sketcher window.
 */
public class JMSketch extends JApplet implements MouseListener {
    private SketchPanel panel;

    @Override
    public void init() {
        Environment.APPLET = true;
        panel = new SketchPanel(this, 2, getRootPane(), new UserSettings());
        setContentPane(panel);
        panel.init();
        panel.startPreload();
    }

    @Override
    public void start() {
        panel.startstop(false);
    }

    @Override
    public void stop() {
        panel.startstop(true);
    }

    @Override
    public void destroy() {
        panel.destroy();
    }

    public void mouseClicked(MouseEvent e) {
        panel.setWinmode(!panel.isDetached());
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
