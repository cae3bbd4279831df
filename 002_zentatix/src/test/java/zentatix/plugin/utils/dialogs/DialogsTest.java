/*
 * Shows the KeyStore and username dialogs modally with no owner, answers each by clicking buttons
 * found by their text, then checks the dialog's getters and what Connection holds for the address.
 * The static block gives the class a temporary home when none is set, since "Remember for this
 * server" stores through Connection.
 */
package zentatix.plugin.utils.dialogs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import zentatix.plugin.utils.Connection;

/** The credential dialogs, shown modal and answered by clicking their buttons. */
class DialogsTest {

    static {
        try {
            if (System.getProperty("zentatix.home") == null) {
                System.setProperty("zentatix.home", Files.createTempDirectory("zhome").toString());
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Depth-first search by exact text; null when no button matches, so a wrong text fails
            // with NullPointerException inside the click task.
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Shows the modal dialog and, once open, clicks the buttons with these texts in order. */
    static void showAndClick(JDialog d, String... texts) {
        // setVisible blocks while a modal dialog is open, so the clicks are queued from
        // windowOpened; the last one must close the dialog or setVisible never returns.
        d.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                SwingUtilities.invokeLater(() -> {
                    for (String t : texts) button(d.getContentPane(), t).doClick();
                });
            }
        });
        d.setVisible(true);
    }

    @Test
    void keyStoreDialogReturnsTypedOrNull() {
        dg_KeyStore d = new dg_KeyStore(null, true, "127.0.0.9");
        d.setHeader("Check your KeyStore");
        d.setData("/home/me/ks.p12", "pw1".toCharArray());
        // Remember stores the typed keystore under the address given to the constructor.
        showAndClick(d, "Remember for this server", "OK");
        assertEquals("/home/me/ks.p12", d.getKeyStore());
        assertArrayEquals("pw1".toCharArray(), d.getPassword());
        assertEquals("/home/me/ks.p12", Connection.getKeyStore("127.0.0.9"));

        d = new dg_KeyStore(null, true, null);
        d.setData("/x", "y".toCharArray());
        // With no address and Cancel, the dialog returns null for the keystore.
        showAndClick(d, "Cancel");
        assertNull(d.getKeyStore());
    }

    @Test
    void usernameDialogReturnsTypedOrNull() {
        dg_Username d = new dg_Username(null, true, "127.0.0.8");
        d.setData("ana", "pw2".toCharArray());
        showAndClick(d, "OK");
        assertEquals("ana", d.getUserName());
        assertArrayEquals("pw2".toCharArray(), d.getPassword());
        assertFalse(d.isDNIe());
        // Without Remember, nothing is stored for the address.
        assertNull(Connection.getUserName("127.0.0.8"));

        d = new dg_Username(null, true, "127.0.0.8");
        d.setData("ana", "pin".toCharArray());
        // Choosing DNIe gives an empty user name, and with Remember the address is marked as DNIe.
        showAndClick(d, "Use DNIe", "Remember for this server", "OK");
        assertEquals("", d.getUserName());
        assertTrue(d.isDNIe());
        assertTrue(Connection.isDNIe("127.0.0.8"));

        d = new dg_Username(null, true, null);
        d.setData("  ", null);
        // A blank user name confirmed with OK gives null, as Cancel does.
        showAndClick(d, "OK");
        assertNull(d.getUserName());

        d = new dg_Username(null, true, null);
        d.setData("ana", "pw".toCharArray());
        showAndClick(d, "Cancel");
        assertNull(d.getUserName());
        assertNull(d.getPassword());
    }
}
