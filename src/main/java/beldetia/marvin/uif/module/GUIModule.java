/*
 * Builds Swing menu bars, tool bars and popup menus from an XML configuration whose items name
 * action IDs; each action is made once through the subclass's createAction and shared everywhere
 * it appears. Named configurations are registered as URLs. Selecting one parses it, rebuilds the
 * menu bars and popups, refills the tool bars that are kept across loads, reapplies the hidden
 * menus and fires "guiRegistry". A properties file in the personalization directory remembers the
 * configuration name and the hidden menus and tool bars, so setPersonalizationDirectory must run
 * before that file is read or written.
 */
package beldetia.marvin.uif.module;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Menu bars, tool bars and popups built from an XML configuration (menubar, toolbar, popup, menu;
 * i: item with action ID a, key stroke k, label text; s: separator); the personal file keeps the
 * hidden menus and tool bars. "guiRegistry" fires when the menu bar changes.
 */
public abstract class GUIModule implements Serializable {
    private static final String PERSONAL_FILE = "gui.properties";

    /**
     * computeIfAbsent stores no null result, so an ID the subclass does not know is asked for
     * again on each request, while a known ID gets one shared action.
     */
    private final GUIActions actions = new GUIActions(this::createAction);
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Insertion order makes getConfigurationNames list the configurations as they were registered.
     */
    private final Map<String, URL> configurations = new LinkedHashMap<String, URL>();
    private final Map<String, JToolBar> toolBars = new LinkedHashMap<String, JToolBar>();
    /**
     * Hidden menu IDs outlive configurations and are reapplied to each new main menu bar's menus.
     */
    private final Set<String> hiddenMenus = new LinkedHashSet<String>();
    /**
     * These three maps are replaced as a whole by loadConfiguration, never edited in place.
     */
    private Map<String, JMenuBar> menuBars = new HashMap<String, JMenuBar>();
    private Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
    private Map<String, JPopupMenu> popups = new HashMap<String, JPopupMenu>();
    private String configurationName;
    private boolean configurationLoaded;
    private File personalDir;

    /** Returns the action of an ID, or null if the module has none. */
    protected abstract Action createAction(String id);

    public GUIActions getActions() {
        return actions;
    }

    public JMenuBar getMenuBar() {
        // Null until a configuration with a menubar whose id is "main" has loaded.
        return menuBars.get("main");
    }

    protected JMenuBar getMenuBar(String id) {
        return menuBars.get(id);
    }

    public boolean isConfigurationLoaded() {
        return configurationLoaded;
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        changes.addPropertyChangeListener(name, l);
    }

    protected void addConfiguration(String name, URL url) {
        configurations.put(name, url);
    }

    public String[] getConfigurationNames() {
        return configurations.keySet().toArray(new String[0]);
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public void selectConfiguration(String name) throws IOException {
        loadConfiguration(configurations.get(name));
        // The name is set only after a successful load, because loadConfiguration resets it to
        // null; a load that throws keeps the previous name.
        configurationName = name;
    }

    private void loadConfiguration(URL url) throws IOException {
        Element root;
        try (InputStream in = url.openStream()) {
            // Parser errors are wrapped so that callers handle one checked type, while I/O errors
            // pass through unchanged.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid GUI configuration " + url, e);
        }
        // Menu bars and popups are built in local maps and swapped in only at the end, so a load
        // failing midway, such as on an unknown action, keeps the old ones; the tool bars, though,
        // are already emptied and partly refilled.
        Map<String, JMenuBar> bars = new HashMap<String, JMenuBar>();
        Map<String, JMenu> tops = new LinkedHashMap<String, JMenu>();
        Map<String, JPopupMenu> pops = new HashMap<String, JPopupMenu>();
        for (JToolBar tb : toolBars.values()) {
            // Tool bars are reused, so they are emptied first; a tool bar the new configuration
            // omits stays empty.
            tb.removeAll();
        }
        for (Element e : children(root)) {
            String id = e.getAttribute("id");
            if (e.getTagName().equals("menubar")) {
                JMenuBar mb = new JMenuBar();
                for (Element m : children(e)) {
                    // add returns the menu it was given, and fill returns the same container, so
                    // the cast holds.
                    JMenu menu = (JMenu) mb.add(fill(new JMenu(m.getAttribute("label")), m));
                    // Only the menus of the "main" bar become top-level menus, so getMenuIDs,
                    // setMenuVisible and the hidden-menu handling concern that bar alone.
                    if (id.equals("main")) {
                        tops.put(m.getAttribute("id"), menu);
                    }
                }
                bars.put(id, mb);
            } else if (e.getTagName().equals("toolbar")) {
                // A tool bar keeps its object across configurations, so a dock holding it stays valid.
                if (!toolBars.containsKey(id)) {
                    toolBars.put(id, newToolBar(e.getAttribute("label")));
                }
                fill(toolBars.get(id), e);
            } else if (e.getTagName().equals("popup")) {
                pops.put(id, (JPopupMenu) fill(new JPopupMenu(), e));
            }
        }
        menuBars = bars;
        menus = tops;
        popups = pops;
        for (String id : hiddenMenus) {
            if (menus.containsKey(id)) {
                menus.get(id).setVisible(false);
            }
        }
        // The name is cleared so that a load through loadPersonalisation(String, String) leaves no
        // stale name; selectConfiguration sets it again afterwards.
        configurationName = null;
        // PropertyChangeSupport fires even with null old and new values, because it suppresses
        // only events whose values are equal and non-null.
        changes.firePropertyChange("guiRegistry", null, null);
    }

    private Container fill(Container c, Element e) throws IOException {
        // The container kind picks the separator and button class; tool bar buttons are not
        // focusable, so clicking one does not take keyboard focus.
        boolean bar = c instanceof JToolBar;
        for (Element x : children(e)) {
            if (x.getTagName().equals("s")) {
                c.add(bar ? new JToolBar.Separator() : new JPopupMenu.Separator());
            } else if (x.getTagName().equals("menu")) {
                c.add(fill(new JMenu(x.getAttribute("label")), x));
            } else {
                // Any element other than s or menu counts as an item; an item without an a
                // attribute asks for the empty ID.
                Action a = actions.getAction(x.getAttribute("a"));
                if (a == null) {
                    throw new IOException("Unknown action " + x.getAttribute("a"));
                }
                if (x.hasAttribute("k")) {
                    // The key stroke is set on the shared action, so it applies to every button
                    // using that action and to bindComponent; getKeyStroke gives null for text it
                    // cannot parse, which clears the accelerator.
                    a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(x.getAttribute("k")));
                }
                AbstractButton b = bar ? new JButton(a) : new JMenuItem(a);
                // The element's text replaces the action's name on this button only; e.g. an item
                // with action doSave and text Save is labelled "Save".
                b.setText(x.getTextContent());
                b.setFocusable(!bar);
                c.add(b);
            }
        }
        return c;
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only element nodes are kept, so whitespace text and comments between tags are
            // skipped.
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private JToolBar newToolBar(String label) {
        JToolBar tb = new JToolBar(label) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b);
                for (Component c : getComponents()) {
                    c.setEnabled(b);
                }
            }
        };
        return tb;
    }

    public Map<String, JToolBar> getToolBars() {
        // Returns the live map, the same tool bar objects that AloeDockHandler docks.
        return toolBars;
    }

    public Component getToolBarController(String id) {
        return toolBars.get(id);
    }

    public void setToolbarFloatable(boolean b) {
        for (JToolBar tb : toolBars.values()) {
            tb.setFloatable(b);
        }
    }

    public String[] getMenuIDs() {
        return menus.keySet().toArray(new String[0]);
    }

    public JMenu getMenu(String id) {
        return menus.get(id);
    }

    /**
     * The choice is recorded even when the current configuration lacks the menu, so it takes
     * effect once a later configuration defines that menu.
     */
    public void setMenuVisible(String id, boolean b) {
        if (b) {
            hiddenMenus.remove(id);
        } else {
            hiddenMenus.add(id);
        }
        if (menus.containsKey(id)) {
            menus.get(id).setVisible(b);
        }
        changes.firePropertyChange("guiRegistry", null, null);
    }

    public JPopupMenu showPopup(String id, MouseEvent e) {
        JPopupMenu pm = popups.get(id);
        // With a null event, the popup is returned without being shown, and a missing id returns
        // null.
        if (pm != null && e != null) {
            pm.show(e.getComponent(), e.getX(), e.getY());
        }
        return pm;
    }

    /** Binds the shortcut keys of the actions to the component and its children. */
    public void bindComponent(Component c) {
        // The bindings use a copy of the actions made so far, so actions created later are not
        // bound; a component that is not a JComponent gets nothing. Each action's ID links the
        // input map entry to the action map entry.
        for (Map.Entry<String, Action> e : actions.getActionMap().entrySet()) {
            KeyStroke ks = (KeyStroke) e.getValue().getValue(Action.ACCELERATOR_KEY);
            if (ks != null && c instanceof JComponent) {
                ((JComponent) c).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, e.getKey());
                ((JComponent) c).getActionMap().put(e.getKey(), e.getValue());
            }
        }
    }

    /** Puts the actions in the host's action map by ID. */
    public void setActionMap(ActionMap m) {
        if (m != null) {
            for (Map.Entry<String, Action> e : actions.getActionMap().entrySet()) {
                m.put(e.getKey(), e.getValue());
            }
        }
    }

    public void updateUI() {
        // Refreshes the look and feel of every menu bar, tool bar and popup, including ones not
        // currently showing.
        Stream.of(menuBars.values(), toolBars.values(), popups.values()).flatMap(Collection::stream)
                .forEach(SwingUtilities::updateComponentTreeUI);
    }

    public void dispose() {
        // Listeners added for a property name come back as proxies, and removing a proxy removes
        // the named registration, so every listener is dropped.
        for (PropertyChangeListener l : changes.getPropertyChangeListeners()) {
            changes.removePropertyChangeListener(l);
        }
    }

    public void setPersonalizationDirectory(String dir) throws IOException {
        // A null directory means ".sketch" in the user's home. A directory that does not exist yet
        // is accepted and is created by writePersonalisation.
        File d = dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".sketch");
        if (d.exists() && !d.isDirectory()) {
            throw new IOException(d + " is not a directory");
        }
        personalDir = d;
    }

    /** Applies the personal file of the personalization directory, if there is one. */
    public void loadPersonalisation() throws IOException {
        File f = new File(personalDir, PERSONAL_FILE);
        if (f.isFile()) {
            Properties p = read(f.toURI().toURL());
            // The saved configuration is applied only if its name is registered; a missing
            // property gives null, which no key matches.
            if (configurations.containsKey(p.getProperty("configuration"))) {
                selectConfiguration(p.getProperty("configuration"));
            }
            // This runs after the configuration load, so it hides menus of the configuration just
            // selected; an empty property splits into one empty ID that matches no menu. Each
            // hidden menu fires "guiRegistry".
            for (String id : p.getProperty("hiddenMenus", "").split(",")) {
                if (menus.containsKey(id)) {
                    setMenuVisible(id, false);
                }
            }
            for (String id : p.getProperty("hiddenToolbars", "").split(",")) {
                if (toolBars.containsKey(id)) {
                    toolBars.get(id).setVisible(false);
                }
            }
        }
        // The flag is set even when no personal file exists.
        configurationLoaded = true;
    }

    /** Loads a configuration and a shortcut file (action ID = key stroke, e.g. doSave=ctrl S). */
    public void loadPersonalisation(String configURL, String shortcutURL) throws IOException {
        if (configURL != null) {
            // Loading through loadConfiguration leaves configurationName null, so
            // writePersonalisation then stores no configuration.
            loadConfiguration(toURL(configURL));
        }
        if (shortcutURL != null) {
            Properties keys = read(toURL(shortcutURL));
            for (String id : keys.stringPropertyNames()) {
                Action a = actions.getAction(id);
                // Asking for an ID creates its action if the module knows it; IDs without an
                // action are skipped.
                if (a != null) {
                    a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keys.getProperty(id)));
                }
            }
        }
        configurationLoaded = true;
    }

    public void writePersonalisation() throws IOException {
        personalDir.mkdirs();
        Properties p = new Properties();
        if (configurationName != null) {
            p.setProperty("configuration", configurationName);
        }
        // Hidden menus are written as a comma list, e.g. "edit,view"; hidden tool bars are taken
        // from their current visibility, not from a kept set.
        p.setProperty("hiddenMenus", String.join(",", hiddenMenus));
        p.setProperty("hiddenToolbars", toolBars.keySet().stream()
                .filter(id -> !toolBars.get(id).isVisible()).collect(Collectors.joining(",")));
        try (OutputStream out = new FileOutputStream(new File(personalDir, PERSONAL_FILE))) {
            p.store(out, "GUI personalization");
        }
    }

    private static Properties read(URL url) throws IOException {
        Properties p = new Properties();
        try (InputStream in = url.openStream()) {
            p.load(in);
        }
        return p;
    }

    /** A URL, or else a file name. */
    private static URL toURL(String s) throws MalformedURLException {
        try {
            // Text with a URL scheme is used as it stands; anything the URL constructor rejects,
            // such as "conf/gui.xml", is treated as a file path relative to the working directory.
            return new URL(s);
        } catch (MalformedURLException e) {
            return new File(s).toURI().toURL();
        }
    }
}
