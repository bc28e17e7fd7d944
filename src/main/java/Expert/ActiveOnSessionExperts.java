/*
 * Narrows the expert list inherited from Experts to those with at least one rate row for a given
 * session, keeping for each an ident and its position in the inherited snapshot. The pairs are
 * read from the database in ascending ident order. A stored reference to the inherited EXPERTS_RPI
 * list lets getQty and getEnum detect that the parent list was replaced and rebuild. If the
 * database names an expert missing from the snapshot, the parent list is reloaded and the query
 * rerun.
 */
package Expert;

import General.DBUtil;

import GalroRen.RPI_ControlPar;

import edu.uml.ssl.db.fb.DBConnect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ActiveOnSessionExperts extends Experts {

    /***
     * Make sure this is up to the updated version of EXPERTS_RPI in Experts
     * class
     */
    private Experts REF_EXPERTS_RPI = null;
    private int sessionIdent = -1;
    private int qtyOfActiveExperts = -1;
    /**
     * Each element is {ident, index in the experts snapshot}, sorted by ident; null after a failed
     * read.
     */
    private Vector<int[]> identsOfActiveOnSessionExperts;
    private boolean expertListObsolete;

    public ActiveOnSessionExperts(RPI_ControlPar cp, int sessionIdent) {
        super(cp, true);
        // If the first read failed because an ident was unknown to the snapshot, one reload of the
        // parent list and a second read are tried; an SQL failure is not retried.
        if (!setupExpertsForSession(sessionIdent)) {
            if (expertListObsolete)
                reload(sessionIdent);
        }
    }

    public void reload() {
        reload(sessionIdent);
    }

    private void reload(int sessionIdent) {
        // Nonpositive session idents are ignored, so reloadIfNecessary does nothing while the
        // field still holds its initial -1.
        if (sessionIdent > 0) {
            super.reload();
            REF_EXPERTS_RPI = null;
            setupExpertsForSession(sessionIdent);
        }
    }

    public int getQty() {
        reloadIfNecessary();
        return qtyOfActiveExperts;
    }

    @Override
    public ExpertsEnumeration getEnum() {
        reloadIfNecessary();
        return new ActiveOnSessionExpertsEnumeration(this);
    }

    private void reloadIfNecessary() {
        if (REF_EXPERTS_RPI != EXPERTS_RPI)
            reload();
    }

    private boolean setupExpertsForSession(int sessionIdent) {
        boolean result = false;
        if (readActiveOnSessionExpertsFromDB(sessionIdent)) {
            this.sessionIdent = sessionIdent;
            REF_EXPERTS_RPI = EXPERTS_RPI;
            result = true;
        }
        return result;
    }

    private boolean readActiveOnSessionExpertsFromDB(int sessionIdent) {
        boolean result = true;
        Statement st = null;
        expertListObsolete = false;
        String table;
        if (connect.isExpert()) {
            table = "ALLRATES";
        } else {
            table = "RATE";
        }
        try {
            qtyOfActiveExperts = 0;
            identsOfActiveOnSessionExperts = new Vector<int[]>(10, 10);
            String queryStr = "SELECT IDENT FROM EXPERT E" + " WHERE EXISTS"
                    + " (SELECT * FROM " + table + " R"
                    + " WHERE SESSION_ID = " + sessionIdent
                    + " AND EXPERT_ID = E.IDENT" + ")"
                    + " ORDER BY IDENT";
            st = connect.createStatement();
            ResultSet rs = st.executeQuery(queryStr);
            int id, i;
            Expert[] expertArr = getSnapshotOfExperts();
            while (rs.next()) {
                id = rs.getInt(1);
                i = getIndex(expertArr, id);
                if (i < 0) {
                    result = false;
                    expertListObsolete = true;
                    break;
                }
                identsOfActiveOnSessionExperts.addElement(new int[] { id, i });
                qtyOfActiveExperts++;
            }
        } catch (SQLException e) {
            result = false;
            DBUtil.showSQLError(e, "Unable to read information about experts from RPI database");
        } finally {
            DBConnect.close(st);
        }
        // On any failure the count becomes -1 and the list null, which getIndex and the
        // enumeration treat as no active experts.
        if (!result) {
            qtyOfActiveExperts = -1;
            identsOfActiveOnSessionExperts = null;
        }
        return result;
    }

    protected int getIndex(int ident) {
        int index = -1;
        int[] idInd;
        if ((qtyOfActiveExperts > 0) && (EXPERTS_RPI != null)) {
            for (int i = 0; i < identsOfActiveOnSessionExperts.size(); i++) {
                idInd = identsOfActiveOnSessionExperts.elementAt(i);
                // Stops at the first ident not below the target, relying on the ascending order:
                // with idents 3, 7, 9, looking up 5 stops at 7 and returns -1.
                if (idInd[0] >= ident) {
                    if (idInd[0] == ident)
                        index = idInd[1];
                    break;
                }
            }
        }
        return index;
    }

    class ActiveOnSessionExpertsEnumeration extends ExpertsEnumeration {
        private ActiveOnSessionExperts experts;
        private int nextActive = -1;

        public ActiveOnSessionExpertsEnumeration(ActiveOnSessionExperts activeExperts) {
            super();
            experts = activeExperts;
            next = -1;
            setNextActive();
        }

        public Expert nextElement() {
            Expert nextExpert = null;
            if (hasMoreElements()) {
                nextExpert = super.nextElement();
                setNextActive();
            }
            return nextExpert;
        }

        private void setNextActive() {
            // getQty may reload first; with a count of -1 or 0 no index is taken and next goes
            // straight past the end.
            if (nextActive < (experts.getQty() - 1)) {
                next = experts.identsOfActiveOnSessionExperts.elementAt(++nextActive)[1];
            } else {
                // past the last active expert
                next = 1000000000;
            }
        }

    }

}
