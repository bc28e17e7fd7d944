/*
 * Shows one session's comment in a word-wrapped scroll pane under a title bar that holds a hidden
 * "public domain" checkbox, with a SessionComment object loading and saving the text. setup finds
 * the session from its time and loads the comment and published flag. The checkbox is shown only
 * when the connected user is an expert and is the comment's author, and editing also needs the
 * enabled argument. On the first setup the text area is hidden until a one-shot 3-second timer
 * scrolls the view to the top and shows it. isModified compares the trimmed text and checkbox with
 * the stored values, and save writes only when that reports a change.
 */
package Expert;

import General.Stuff;

import GalroRen.QueryUtil;
import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class SessionCommentPanel
  extends JPanel
{
    private RPI_ControlPar cp;
    private RPIConnect connect;
    private SessionComment sessionComment;
    private Timer columnScrollTimer = null;
    private JTextArea textAreaComment;
    private JScrollPane scrollPaneComment = new JScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER,20,1);
    private JPanel pnlTitle = new JPanel();
    private JLabel lblComment = new JLabel();
    private JPanel pnlCheckBox = new JPanel();
    private JCheckBox ckbPublished = new JCheckBox();
    
    public SessionCommentPanel(RPI_ControlPar cp)
    {
        this.cp = cp;
        this.connect = cp.getDbConnect();
        jbInit();
    }
    
    private void jbInit()
    {
        // The SessionComment is created before the text area because the area's first text is
        // taken from it, before setup has picked any session.
        this.sessionComment = new SessionComment(this.cp);
        this.textAreaComment = new JTextArea(this.sessionComment.getComment());
        this.lblComment.setText("Comments:");
        this.lblComment.setForeground(SystemColor.textHighlightText);
        this.ckbPublished.setBorder(new EmptyBorder(Stuff.buttonInsets));
        this.ckbPublished.setText("public domain");
        this.ckbPublished.setForeground(SystemColor.textHighlightText);
        this.ckbPublished.setBackground(SystemColor.controlShadow);
        // Stays hidden until setup finds that the viewer owns this comment.
        this.ckbPublished.setVisible(false);
        this.pnlCheckBox.setLayout(this.flowLayout);
        this.pnlCheckBox.setBackground(SystemColor.controlShadow);
        this.pnlCheckBox.add(this.ckbPublished, null);
        this.pnlTitle.setBackground(SystemColor.controlShadow);
        this.pnlTitle.setLayout(this.borderLayout2);
        this.pnlTitle.add(this.lblComment, BorderLayout.WEST);
        this.pnlTitle.add(this.pnlCheckBox, BorderLayout.CENTER);
        // Read-only by default, and isModified reports false for any read-only area, so save does
        // nothing until setup grants editing.
        this.textAreaComment.setEditable(false);
        this.textAreaComment.setLineWrap(true);
        this.textAreaComment.setWrapStyleWord(true);
        this.scrollPaneComment.getViewport().add(this.textAreaComment, null);
        this.setLayout(this.borderLayout1);
        this.add(this.pnlTitle, BorderLayout.NORTH);
        this.add(this.scrollPaneComment, BorderLayout.CENTER);
    }
    
    public boolean setup(long time_of_session_in_met, int expertIdent, boolean enabled)
    {
        boolean result = false;
        int sessionIdent = QueryUtil.getSessionIdent(this.connect, time_of_session_in_met);
        // A session ident of -1 means no session matched the time, so the panel keeps its previous
        // content and false is returned.
        if (sessionIdent != -1)
        {
            this.sessionComment.setup(expertIdent, sessionIdent);
            this.ckbPublished.setSelected(this.sessionComment.getPublished());
            // Visibility depends only on ownership, not on the enabled argument, so an owner can
            // see the flag even when editing is turned off.
            if ((this.connect.isExpert())&&(expertIdent == this.connect.getExpertIdent()))
                this.ckbPublished.setVisible(true);
            else
                this.ckbPublished.setVisible(false);
            if (((enabled)&&(this.connect.isExpert()))
                &&(expertIdent == this.connect.getExpertIdent()))
            {
                this.textAreaComment.setEditable(true);
                this.textAreaComment.setBackground(Color.white);
            }
            else
            {
                this.textAreaComment.setEditable(false);
                this.textAreaComment.setBackground(Color.lightGray);
            }
            // A new timer is made only when none is pending, so repeated setup calls within the 3
            // seconds share one timer and one hide/show cycle.
            if (this.columnScrollTimer == null)
            {
                this.textAreaComment.setVisible(false);
                this.columnScrollTimer = new Timer(3000, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        columnScrollTimerListener_actionPerformed(e);
                    }
                });
                this.columnScrollTimer.start();
            }
            // The comment text is set after the editable and background state, so each setup call
            // shows the loaded comment in the right mode.
            this.textAreaComment.setText(this.sessionComment.getComment());
            result = true;
        }
        return result;
    }
    
    public void setComment(String comment)
    {
        this.textAreaComment.setText(comment);
    }
    
    public void save() throws SQLException
    {
        if (this.isModified())
        {
            String newComment = this.textAreaComment.getText().trim();
            this.sessionComment.save(newComment, this.ckbPublished.isSelected());
        }
    }
    
    public boolean isModified()
    {
        boolean result = false;
        if (this.textAreaComment.isEditable())
        {
            String newComment = this.textAreaComment.getText().trim();
            // Text is trimmed before comparing, so a stored "abc" against a typed "abc  " counts
            // as unchanged. A checkbox change counts only when the trimmed text is non-empty, so
            // toggling it on an empty comment is ignored.
            result = (!this.sessionComment.getComment().equals(newComment))
                || ((newComment.length() > 0)&&(this.sessionComment.getPublished() != this.ckbPublished.isSelected()));
        }
        return result;
    }
    
    public void setPublished(boolean published)
    {
        if (this.ckbPublished.isSelected() != published)
        {
            this.ckbPublished.setSelected(published);  
        }
    }

    /**
     * Runs once on the event thread. It resets the view to the top-left, then stops the timer and
     * clears the field so that a later setup can start a fresh cycle, and only then shows the text
     * area.
     */
    void columnScrollTimerListener_actionPerformed(ActionEvent e)
    {
        this.scrollPaneComment.getViewport().setViewPosition(new Point(0,0));
        this.columnScrollTimer.stop();
        this.columnScrollTimer = null;
        this.textAreaComment.setVisible(true);
    }
}
