package zentatix.plugin.deployer.gui.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import zentatix.plugin.Intercom.GUI;
import zentatix.plugin.deployer.gui.actions.dialogs.pn_BinErr;
import zentatix.plugin.deployer.gui.actions.dialogs.pn_SvErr;
import zentatix.plugin.deployer.gui.pn_Checker;
import zentatix.plugin.utils.Connection;

import org.jdom.Element;

/**
 * Checks the checker's project and target: every VM's data file must load and every server must
 * take the connection and the login. Failures are shown in pn_BinErr or pn_SvErr and this thread
 * waits for the answer: "Check again" repeats the check, Ignore drops the failed entries from the
 * project or target, Abort goes back to the step before the checker.
 */
public class th_checkVMs extends Thread {

    private pn_Checker checker;

    public th_checkVMs(pn_Checker pChecker) {
        checker = pChecker;
    }

    @Override
    public void run() {
        // A lone VM or server is wrapped in a group, so Ignore can drop it like any other entry.
        checker.project = DeployData.asGroup(checker.project);
        checker.target = DeployData.asGroup(checker.target);

        if (!checkProject() || !checkTargets()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    GUI.loadPlugin(checker);
                    checker.goPrevious();
                }
            });
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                checker.showFinished();
                checker.setVisibleNext(true);
            }
        });
    }

    /**
     * @return false when the user aborts
     */
    private boolean checkProject() {
        while (true) {
            HashMap<String, String[]> errors = new HashMap<String, String[]>();
            ArrayList<Element> failed = new ArrayList<Element>();
            for (Element vm : DeployData.getLeaves(checker.project)) {
                setInfo("Loading VM data: " + vm.getAttributeValue("name"));
                try {
                    DeployData.loadVM(vm);
                } catch (Exception ex) {
                    errors.put(DeployData.getKey(checker.project, vm),
                            new String[]{vm.getAttributeValue("name"), "Error loading VM data: " + ex.getMessage()});
                    failed.add(vm);
                }
            }
            if (errors.isEmpty()) {
                return true;
            }

            final pn_BinErr question = (pn_BinErr) onEDT(() -> new pn_BinErr(errors));
            // The panel's monitor is held from before it shows until WaitAnswer waits, so a button
            // pressed at once still wakes this thread.
            synchronized (question) {
                show(question);
                question.WaitAnswer();
            }
            if (question.getAbort()) {
                return false;
            }
            show(checker);
            if (!question.getAnswer()) {
                for (Element vm : failed) {
                    vm.detach();
                }
                return true;
            }
        }
    }

    /**
     * @return false when the user aborts
     */
    private boolean checkTargets() {
        // The global keystore and user saved in Server Manager's settings, even when it was not opened.
        zentatix.plugin.servermanager.Config.loadConfig();
        while (true) {
            HashMap<String, String[]> errors = new HashMap<String, String[]>();
            for (Element server : DeployData.getLeaves(checker.target)) {
                String address = server.getAttributeValue("address");
                setInfo("Connecting to server: " + server.getAttributeValue("name") + " (" + address + ")");
                int status = new ServerLogin(server).check();
                if (status != Connection.OK) {
                    errors.put(DeployData.getKey(checker.target, server),
                            new String[]{server.getAttributeValue("name"), Connection.getErrorDescription(status), address});
                }
            }
            if (errors.isEmpty()) {
                return true;
            }

            final pn_SvErr question = (pn_SvErr) onEDT(() -> new pn_SvErr(errors, checker.target));
            synchronized (question) {
                show(question);
                question.WaitAnswer();
            }
            if (question.getAbort()) {
                return false;
            }
            show(checker);
            // Ignore has already removed the failed servers from the target.
            if (!question.getAnswer()) {
                return true;
            }
        }
    }

    private void setInfo(final String text) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                checker.setInfoText(text);
            }
        });
    }

    private void show(final JPanel panel) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                GUI.loadPlugin(panel);
                GUI.updateUI();
            }
        });
    }

    /** Builds a panel on the event thread; the panel is shown by show. */
    private JPanel onEDT(final Supplier<JPanel> builder) {
        final JPanel[] panel = new JPanel[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    panel[0] = builder.get();
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new IllegalStateException(ex);
        }
        return panel[0];
    }
}
