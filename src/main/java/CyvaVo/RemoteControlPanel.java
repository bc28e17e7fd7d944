/*
 * Builds a Swing panel for choosing a command file. createPanel lays out the field and buttons and
 * wires them; Send and Cancel record a status and hide the owning dialog. The file text
 * round-trips through application properties under RemoteControlFile. Only startClearStatus resets
 * the status, so a caller reads getStatus after the dialog is hidden.
 */
package CyvaVo;

import General.ApplicationProperties;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Picks the command file to send to the sounder. Send, for an existing file, sets status 1 and
 * closes the dialog; Cancel sets status 0 and closes it.
 */
public class RemoteControlPanel extends JPanel {
    private final JDialog owner;
    private final JTextField file = new JTextField(24);
    private final JButton send = new JButton("Send"), cancel = new JButton("Cancel");
    private final JLabel statusLine = new JLabel(" ");
    private int status;

    public RemoteControlPanel(JDialog owner) {
        super(new BorderLayout(4, 4));
        this.owner = owner;
    }

    public void createPanel(JDialog dialog, Font font) {
        JLabel label = new JLabel("Command file:");
        JPanel south = new JPanel();
        for (JComponent c : new JComponent[] {label, file, send, cancel, statusLine}) c.setFont(font);
        south.add(send);
        south.add(cancel);
        south.add(statusLine);
        add(label, BorderLayout.WEST);
        add(file, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // Runs on every caret move, so Send stays disabled while the trimmed name is empty.
        file.addCaretListener(e -> checkButtonEnabled());
        send.addActionListener(e -> {
            // Only an existing regular file closes with status 1; otherwise the dialog stays open
            // showing a message.
            if (new File(getFileName()).isFile()) close(1);
            else statusLine.setText("No such file");
        });
        cancel.addActionListener(e -> close(0));
        // Enter in the dialog triggers Send.
        dialog.getRootPane().setDefaultButton(send);
    }

    private void close(int status) {
        this.status = status;
        // Hides rather than disposes, so the same dialog and panel can be shown again.
        owner.setVisible(false);
    }

    public void startClearStatus() {
        status = 0;
        statusLine.setText(" ");
    }

    public void checkButtonEnabled() {
        send.setEnabled(!getFileName().isEmpty());
    }

    public void loadFromProperties(ApplicationProperties ap) {
        file.setText(ap.get("RemoteControlFile", ""));
    }

    public void saveToProperties(ApplicationProperties ap) {
        ap.put("RemoteControlFile", getFileName());
    }

    public int getStatus() {
        return status;
    }

    public String getFileName() {
        // Trimmed, so blank text counts as empty and spaces around a path are ignored.
        return file.getText().trim();
    }
}
