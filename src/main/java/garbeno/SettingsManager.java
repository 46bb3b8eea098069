package garbeno;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SettingsManager
{
    // Kept in the working directory, so the program finds its settings where it was started.
    private static final File settingsFile = new File("settings.properties");
    /**
     * The one copy for the whole program. putSetting changes only memory, and the file changes
     * only when writeSettings runs.
     */
    private static final Properties settings = new Properties();

    /**
     * Returns null for a name that was never set, which SettingsDialog relies on to leave a field
     * as it is.
     */
    public static String getSetting(String name)
    {
        return settings.getProperty(name);
    }

    /**
     * Properties rejects a null name or value with a NullPointerException.
     */
    public static void putSetting(String name, String value)
    {
        settings.setProperty(name, value);
    }

    /**
     * Loads the settings file and returns whether it was there; without it the start forces the
     * settings dialog.
     */
    public static boolean readSettings()
    {
        // What the file holds replaces anything kept in memory, as on a fresh start.
        settings.clear();
        // A missing file gives no message and leaves the settings empty; only a file that exists
        // but can't be read is reported.
        if (!settingsFile.exists()) return false;
        try (InputStream in = new FileInputStream(settingsFile))
        {
            settings.load(in);
            return true;
        }
        catch (IOException e)
        {
            // An unreadable file counts as missing, so the forced dialog writes a new one.
            showError("Could not read the settings file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Called bare by SettingsDialog, so a failure is reported to the user instead of thrown.
     */
    public static void writeSettings()
    {
        try (OutputStream out = new FileOutputStream(settingsFile))
        {
            // A null comment only drops the header line; store still writes its timestamp line.
            settings.store(out, null);
        }
        catch (IOException e)
        {
            showError("Could not write the settings file: " + e.getMessage());
        }
    }

    private static void showError(String message)
    {
        // Before main sets app it is null, and JOptionPane then shows the message with no owner
        // frame.
        JOptionPane.showMessageDialog(T21Editor.app, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
