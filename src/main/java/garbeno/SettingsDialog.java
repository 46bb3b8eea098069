/*
 * A settings dialog where the user picks the SimCity app directory and the user plugins directory
 * with one shared directory-only file chooser; OK stores both paths through SettingsManager. Each
 * call to setVisible, whether showing or hiding, reloads the two read-only path fields from the
 * stored settings. forceSettings turns on a mode in which Cancel and the window close button only
 * show an error, so OK is the only way out. In that mode OK also calls
 * SettingsManager.writeSettings and then clears the mode.
 */
package garbeno;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class SettingsDialog extends JDialog
{
    // When set, the dialog cannot be dismissed without confirming the paths
    private boolean force = false;

    /**
     * initComponents must run first because okButton must exist before it becomes the root pane's
     * default button, which lets Enter trigger OK. The modal argument reaches JDialog, but
     * initComponents then sets application modality, so the dialog is modal either way.
     */
    public SettingsDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        this.getRootPane().setDefaultButton(okButton);
    }

    private void initComponents()
    {
        dirFileChooser = new JFileChooser();
        appDirLabel = new JLabel();
        appDirText = new JTextField();
        appDirButton = new JButton();
        userDirButton = new JButton();
        userDirText = new JTextField();
        userDirLabel = new JLabel();
        cancelButton = new JButton();
        okButton = new JButton();

        // Both browse buttons share this chooser, so when a field is empty the chooser opens
        // wherever the last selection left it.
        dirFileChooser.setAcceptAllFileFilterUsed(false);
        dirFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Closing is not automatic, so the close button goes through formWindowClosing and cancel,
        // which can refuse to hide the dialog in forced mode.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Settings");
        setLocationByPlatform(true);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        appDirLabel.setText("SimCity App Directory:");
        appDirLabel.setPreferredSize(new Dimension(109, 14));

        // The field is read-only, so a path can come only from the chooser or from stored
        // settings; the white background keeps it looking like an input.
        appDirText.setBackground(Color.WHITE);
        appDirText.setEditable(false);
        appDirText.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        appDirButton.setText("...");
        appDirButton.setMargin(new Insets(2, 2, 2, 2));
        appDirButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                appDirButtonActionPerformed(evt);
            }
        });
        userDirButton.setText("...");
        userDirButton.setMargin(new Insets(2, 2, 2, 2));
        userDirButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                userDirButtonActionPerformed(evt);
            }
        });

        userDirText.setBackground(Color.WHITE);
        userDirText.setEditable(false);
        userDirText.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        userDirLabel.setText("User Plugins Directory:");

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.setToolTipText("");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.setMargin(new Insets(2, 19, 2, 19));
        okButton.setMaximumSize(new Dimension(67, 23));
        okButton.setMinimumSize(new Dimension(67, 23));
        okButton.setPreferredSize(new Dimension(67, 23));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, two rows each hold a label, a path field fixed at 309 pixels and a browse
        // button, with OK and Cancel aligned to the trailing edge below them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(appDirLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(appDirText, GroupLayout.PREFERRED_SIZE, 309, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(appDirButton))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(userDirLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(userDirText, GroupLayout.PREFERRED_SIZE, 309, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(userDirButton))))
                .addContainerGap(19, Short.MAX_VALUE))
        );
        // Vertically, the two directory rows and the button row are each baseline-aligned, with an
        // 18-pixel gap above the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(appDirLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(appDirText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(appDirButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userDirLabel)
                    .addComponent(userDirText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userDirButton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        // Sizes the dialog to its preferred layout; because it is not resizable, this size is
        // final.
        pack();
    }

    /**
     * Seeds the chooser with the current path only when that path names an existing directory.
     * After approval it checks again, so a typed name that does not exist leaves the field
     * unchanged.
     */
    private void appDirButtonActionPerformed(ActionEvent evt)
    {
        File appDir;
        int result;

        if (!appDirText.getText().equals(""))
        {
            appDir = new File(appDirText.getText());
            if (appDir.exists() && appDir.isDirectory())
                dirFileChooser.setSelectedFile(appDir);
        }

        result = dirFileChooser.showDialog(this, "Select SimCity App Directory");
        if (result == JFileChooser.APPROVE_OPTION)
        {
            appDir = dirFileChooser.getSelectedFile();
            if (appDir.exists() && appDir.isDirectory())
                appDirText.setText(appDir.getPath());
        }
    }

    /**
     * Works the same way as the app directory handler but fills the user plugins field through the
     * same shared chooser.
     */
    private void userDirButtonActionPerformed(ActionEvent evt)
    {
        File userDir;
        int result;

        if (!userDirText.getText().equals(""))
        {
            userDir = new File(userDirText.getText());
            if (userDir.exists() && userDir.isDirectory())
                dirFileChooser.setSelectedFile(userDir);
        }

        result = dirFileChooser.showDialog(this, "Select User Plugins Directory");
        if (result == JFileChooser.APPROVE_OPTION)
        {
            userDir = dirFileChooser.getSelectedFile();
            if (userDir.exists() && userDir.isDirectory())
                userDirText.setText(userDir.getPath());
        }
    }

    /**
     * Stores the text of both fields under "appDir" and "userPlugins", including empty text if
     * nothing was chosen. force is cleared before hiding, so a later Cancel hides the dialog
     * normally.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        SettingsManager.putSetting("appDir", appDirText.getText());
        SettingsManager.putSetting("userPlugins", userDirText.getText());
        // Only the forced first-run path calls writeSettings here; in the normal path this method
        // only calls putSetting.
        if (force) SettingsManager.writeSettings();
        force = false;
        this.setVisible(false);
    }

    /**
     * Cancel and the window close button share one path, so forced mode blocks both.
     */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        cancel();
    }

    private void formWindowClosing(WindowEvent evt)
    {
        cancel();
    }

    /**
     * The message is parented to T21Editor.app and shows before the dialog appears. Because the
     * dialog is application-modal, the setVisible call blocks until the dialog hides, and in
     * forced mode only OK hides it.
     */
    public void forceSettings()
    {
        force = true;
        JOptionPane.showMessageDialog(T21Editor.app,
            "Settings file not found, please set the SimCity 4 directories.",
            "Settings not found", JOptionPane.INFORMATION_MESSAGE);
        setVisible(true);
    }

    /**
     * In forced mode the dialog stays open and only shows an error; otherwise it hides, and
     * setVisible restores the stored paths.
     */
    private void cancel()
    {
        if (!force) setVisible(false);
        else JOptionPane.showMessageDialog(this,
                "Please set the Application and User paths before proceeding.",
                "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs before every show and hide, so paths picked but not confirmed are replaced by stored
     * values. For example, if the stored appDir is A and the user picks B and then cancels, hiding
     * resets the field to A. A setting that is null leaves the field's current text in place, so B
     * would survive if nothing had been stored.
     */
    public void setVisible(boolean visible)
    {
        String value;
        if ((value = SettingsManager.getSetting("appDir")) != null)
            appDirText.setText(value);
        if ((value = SettingsManager.getSetting("userPlugins")) != null)
            userDirText.setText(value);
        super.setVisible(visible);
    }

    /**
     * Components are created in initComponents; the two text fields hold the chosen paths until OK
     * stores them.
     */
    private JButton appDirButton;
    private JLabel appDirLabel;
    private JTextField appDirText;
    private JButton cancelButton;
    private JFileChooser dirFileChooser;
    private JButton okButton;
    private JButton userDirButton;
    private JLabel userDirLabel;
    private JTextField userDirText;
}
