package garbeno;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class T21Editor extends JFrame
{
    // The main window; dialogs that have no other owner are shown over it.
    public static T21Editor app;

    public T21Editor()
    {
        initComponents();
    }

    private void initComponents()
    {
        // One modal dialog is built with the window and reused for every opening, so its fields
        // outlive a single showing.
        settingsDialog = new SettingsDialog(this, true);
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        settingsMenuItem = new JMenuItem();

        // Only the close box exits the JVM; dispose, as the tests' cleanup uses, just removes the
        // window.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("T21 Editor");
        setLocationByPlatform(true);
        setSize(640, 480);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");

        settingsMenuItem.setMnemonic('S');
        settingsMenuItem.setText("Settings...");
        settingsMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                settingsMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(settingsMenuItem);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);
    }

    private void settingsMenuItemActionPerformed(ActionEvent evt)
    {
        // Not forced: OK keeps the paths in SettingsManager, Cancel just hides the dialog.
        settingsDialog.setVisible(true);
    }

    public static void main(String[] args)
    {
        // The window and dialogs are built on the event thread, so main returns before any of them
        // exist.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // app is set before any dialog is shown, since forceSettings parents its message
                // on it.
                app = new T21Editor();
                // Shown first so that the forced dialog's message has a visible owner window.
                app.setVisible(true);
                // Without a settings file the directories are unknown, so they must be set
                // before the program goes on.
                if (!SettingsManager.readSettings())
                    app.settingsDialog.forceSettings();
            }
        });
    }

    private JMenu fileMenu;
    private JMenuBar menuBar;
    private SettingsDialog settingsDialog;
    private JMenuItem settingsMenuItem;
}
