/*
 * Tests run the editor end to end through its static entry points and the settings file in the
 * working directory. Each test calls T21Editor.main, polls the open windows for dialogs by title,
 * presses buttons on the event thread, and then checks fields, the settings file on disk, or
 * SettingsManager's memory. The settings file is deleted before each test and every window is
 * disposed after it, so every start sees a first run unless the test writes a file itself. The
 * helpers must be called in order: start, waitFor, then click.
 */
package garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the program as a user would: started through T21Editor.main in surefire's working
 * directory, where the settings file lives, with the modal dialogs found and pressed on screen.
 */
public class T21EditorTest
{
    /**
     * The relative path resolves to the same file SettingsManager uses, so the tests delete, read
     * and block exactly the file the program works on.
     */
    private static final File settingsFile = new File("settings.properties");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void removeSettingsFile()
    {
        // The result is ignored when there is no file; an empty directory left by the
        // unreadable-file test is removed by the same call.
        settingsFile.delete();
    }

    @After
    public void closeWindows() throws Exception
    {
        // Disposing on the event thread after each test keeps old dialogs from satisfying the next
        // test's waitFor.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                for (Window window : Window.getWindows())
                    window.dispose();
            }
        });
    }

    @Test
    public void firstStartShowsMessageOverMainWindowThenForcedDialog() throws Exception
    {
        // main only queues the startup and returns, so the dialogs it opens have to be polled for
        // instead of expected at once.
        T21Editor.main(new String[0]);
        JDialog message = waitFor("Settings not found");
        assertSame(T21Editor.app, message.getOwner());
        assertTrue(T21Editor.app.isShowing());
        assertEquals("Settings file not found, please set the SimCity 4 directories.",
            pane(message).getMessage());
        // Pressing this OK is what lets the forced settings dialog appear after the message.
        click(message, "OK", 0);
        assertTrue(waitFor("Settings").isModal());
    }

    @Test
    public void forcedDialogRefusesCancelAndCloseBox() throws Exception
    {
        JDialog settings = forcedDialog();
        click(settings, "Cancel", 0);
        JDialog error = waitFor("Error");
        assertEquals("Please set the Application and User paths before proceeding.",
            pane(error).getMessage());
        click(error, "OK", 0);
        assertTrue(settings.isShowing());

        // closeBox sends the same WINDOW_CLOSING event as the title bar's close button, which must
        // also be refused while forced.
        closeBox(settings);
        click(waitFor("Error"), "OK", 0);
        assertTrue(settings.isShowing());
    }

    @Test
    public void chooserTakesOnlyExistingDirectoriesAndStartsAtField() throws Exception
    {
        File dir = tmp.newFolder("app");
        JDialog settings = forcedDialog();
        choose(settings, 0, "Select SimCity App Directory", dir);
        assertEquals(dir.getPath(), field(settings, 0).getText());

        // The chooser is still approved, but the path does not exist, so the field keeps its
        // earlier value.
        choose(settings, 0, "Select SimCity App Directory", new File(dir, "missing"));
        assertEquals(dir.getPath(), field(settings, 0).getText());
        // The shared chooser was left at "missing"; the field's existing path takes over again.
        assertEquals(dir, choose(settings, 0, "Select SimCity App Directory", dir));
    }

    @Test
    public void okOnForcedDialogWritesBothPaths() throws Exception
    {
        File app = tmp.newFolder("app");
        File user = tmp.newFolder("plugins");
        JDialog settings = forcedDialog();
        choose(settings, 0, "Select SimCity App Directory", app);
        choose(settings, 1, "Select User Plugins Directory", user);
        click(settings, "OK", 0);
        assertFalse(settings.isShowing());

        // Reads the file freshly from disk, apart from SettingsManager's in-memory copy, so the
        // check proves OK on the forced dialog wrote the file.
        Properties written = load();
        assertEquals(app.getPath(), written.getProperty("appDir"));
        assertEquals(user.getPath(), written.getProperty("userPlugins"));
    }

    @Test
    public void laterStartReadsFileWithoutForcing() throws Exception
    {
        store("/games/sc4", "/home/me/Plugins");
        T21Editor.main(new String[0]);
        // The startup runnable was queued before sync's own runnable, so once sync returns,
        // startup has run and any forced dialog would already be visible.
        sync();
        for (Window window : Window.getWindows())
            assertFalse(window instanceof JDialog && window.isShowing());

        JDialog settings = openSettings();
        assertEquals("/games/sc4", field(settings, 0).getText());
        assertEquals("/home/me/Plugins", field(settings, 1).getText());
    }

    @Test
    public void unforcedOkKeepsPathsInMemoryAndCancelDropsEdits() throws Exception
    {
        File kept = tmp.newFolder("kept");
        File dropped = tmp.newFolder("dropped");
        store("/games/sc4", "/home/me/Plugins");
        T21Editor.main(new String[0]);
        sync();

        JDialog settings = openSettings();
        choose(settings, 0, "Select SimCity App Directory", kept);
        click(settings, "OK", 0);
        assertFalse(settings.isShowing());
        assertEquals(kept.getPath(), SettingsManager.getSetting("appDir"));
        // The file still holds the old value, because OK on an unforced dialog changes only
        // memory.
        assertEquals("/games/sc4", load().getProperty("appDir"));

        settings = openSettings();
        choose(settings, 0, "Select SimCity App Directory", dropped);
        click(settings, "Cancel", 0);
        assertFalse(settings.isShowing());
        // Reopening shows the value kept by the earlier OK rather than the cancelled pick.
        assertEquals(kept.getPath(), field(openSettings(), 0).getText());
        // settings still names the same dialog reopened just above, so this checks that the close
        // box hides an unforced dialog.
        closeBox(settings);
        assertFalse(settings.isShowing());
    }

    @Test
    public void unreadableAndUnwritableSettingsFileIsReported() throws Exception
    {
        // A directory in the file's place can be neither read nor written as a file.
        assertTrue(settingsFile.mkdir());
        // The read error appears first, then the not-found message, because a failed read is
        // treated like a missing file.
        T21Editor.main(new String[0]);
        JDialog error = waitFor("Error");
        assertTrue(pane(error).getMessage().toString().startsWith("Could not read the settings file"));
        click(error, "OK", 0);
        click(waitFor("Settings not found"), "OK", 0);

        JDialog settings = waitFor("Settings");
        click(settings, "OK", 0);
        error = waitFor("Error");
        assertTrue(pane(error).getMessage().toString().startsWith("Could not write the settings file"));
        click(error, "OK", 0);
        // The write failure is only reported, so OK still closes the dialog.
        assertFalse(settings.isShowing());
    }

    private static JDialog forcedDialog() throws Exception
    {
        // Handles the first-run sequence that several tests share and returns the modal dialog
        // that then holds the screen.
        T21Editor.main(new String[0]);
        click(waitFor("Settings not found"), "OK", 0);
        return waitFor("Settings");
    }

    private static JDialog openSettings() throws Exception
    {
        // Goes through the real menu item, the first item of the first menu, so this is the same
        // path a user takes.
        JMenuItem item = T21Editor.app.getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Settings...", item.getText());
        press(item);
        return waitFor("Settings");
    }

    /**
     * Presses the n-th "..." button, approves pick in the chooser it opens and returns the file
     * the chooser was showing when it opened.
     */
    private static File choose(JDialog settings, int n, String title, final File pick) throws Exception
    {
        click(settings, "...", n);
        // The title tells the app chooser apart from the user chooser, whose dialog is opened and
        // closed the same way.
        final JFileChooser chooser = find(waitFor(title), JFileChooser.class).get(0);
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        // Read before approving, so it records the file the chooser started at, not the one
        // picked.
        File shown = chooser.getSelectedFile();
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                chooser.setSelectedFile(pick);
                chooser.approveSelection();
            }
        });
        // Lets the dialog finish handling the approved choice before the caller inspects the
        // fields.
        sync();
        return shown;
    }

    private static JTextField field(JDialog settings, int n)
    {
        return find(settings, JTextField.class).get(n);
    }

    private static JOptionPane pane(JDialog dialog)
    {
        return find(dialog, JOptionPane.class).get(0);
    }

    private static void click(Container container, String text, int n) throws Exception
    {
        for (AbstractButton button : find(container, AbstractButton.class))
        {
            // Post-decrement skips the first n matches: with n = 1, the first OK turns n into 0
            // and is passed over, and the second one is pressed.
            if (text.equals(button.getText()) && n-- == 0)
            {
                press(button);
                return;
            }
        }
        fail("No button " + text);
    }

    /**
     * Clicks later on the event thread, since the click may open a modal dialog that blocks it.
     */
    private static void press(final AbstractButton button) throws Exception
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
        // The modal dialog keeps dispatching events, so this invokeAndWait still returns while the
        // dialog is open.
        sync();
    }

    private static void closeBox(final JDialog dialog) throws Exception
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
        sync();
    }

    /**
     * An empty runnable run by invokeAndWait waits until every event queued before it has been
     * handled.
     */
    private static void sync() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    private static JDialog waitFor(String title) throws Exception
    {
        // 100 tries at 50 ms each allow about five seconds before the test fails.
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
                if (window.isShowing() && window instanceof JDialog
                    && title.equals(((JDialog) window).getTitle()))
                    return (JDialog) window;
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog " + title);
    }

    private static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child)) found.add(type.cast(child));
            // Buttons and fields are Containers too, so the search goes depth first into
            // everything; the indexes used by field and click depend on this order.
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    private static void store(String appDir, String userPlugins)
    {
        SettingsManager.putSetting("appDir", appDir);
        SettingsManager.putSetting("userPlugins", userPlugins);
        // Written through the program's own code, so the file has the format readSettings expects.
        SettingsManager.writeSettings();
    }

    private static Properties load() throws Exception
    {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile))
        {
            settings.load(in);
        }
        return settings;
    }
}
