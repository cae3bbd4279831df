package zentatix.plugin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import zentatix.plugin.Intercom.ODR;

/**
 * The plug-ins' XML trees: $PLUGINDIR/&lt;dir&gt;/&lt;file&gt;.xml.
 */
public class XML {

    private static File getFile(String dir, String file) {
        return new File((String) ODR.getValue("$PLUGINDIR") + File.separator + dir
                + File.separator + file + ".xml");
    }

    /**
     * Parses the file afresh on every call; a missing or unreadable file gives an empty root.
     */
    public static Element getRoot(String dir, String file) {
        File f = getFile(dir, file);
        if (f.isFile()) {
            try {
                return new SAXBuilder().build(f).detachRootElement();
            } catch (JDOMException | IOException ex) {
                zentatix.util.Error.console("XML.getRoot", ex.getMessage());
            }
        }
        return new Element("root");
    }

    /**
     * "/" is the root itself; "/a/b" follows the children named a, then b. Null when one is missing.
     */
    public static Element getElementOnPath(String path, Element root) {
        Element current = root;
        for (String step : path.split("/")) {
            if (step.isEmpty()) continue;
            if (current == null) return null;
            current = current.getChild(step);
        }
        return current;
    }

    /**
     * Only alphanumeric and spaces. Name can not start with a number.
     */
    public static boolean isCorrectName(String name) {
        return name != null && name.trim().matches("[A-Za-z][A-Za-z0-9 ]*");
    }

    /**
     * The element name of a display name (spaces become '_'); null when the name is invalid.
     * An adapted name adapts to itself.
     */
    public static String adaptName(String name) {
        if (name == null || !name.trim().matches("[A-Za-z][A-Za-z0-9 _]*")) return null;
        return name.trim().replace(' ', '_');
    }

    public static void RemoveElement(String path, Element root, String childName) {
        getElementOnPath(path, root).removeChild(childName);
    }

    public static boolean Save(String dir, String file, Element root) {
        File f = getFile(dir, file);
        f.getParentFile().mkdirs();
        Document doc = root.getDocument();
        if (doc == null) {
            doc = new Document(root);
        }
        try (OutputStream out = new FileOutputStream(f)) {
            new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
            return true;
        } catch (IOException ex) {
            zentatix.util.Error.console("XML.Save", ex.getMessage());
            return false;
        }
    }
}
