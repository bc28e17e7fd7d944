/*
 * Builds a month-by-month report comparing the V1 expert's plasmagram ratings with human ratings
 * and writes it to LordeliaStat.txt. The constructor connects to the database, resolves the V1
 * expert ident and writes a column legend. For each month it then sets the time range on a shared
 * RPIQueryOptions. Four counts are taken by tuning that shared object and running calc, which
 * loads it into a QueryDialog and counts the rows of the resulting query. Confusion-matrix cells
 * and percentages derived from those counts are written as one comma-separated line per month,
 * after which the JVM exits.
 */
package ZendeTix;

import Expert.ArrayOfExperts;
import Expert.Experts;

import General.FC;
import General.TimeScale;

import GalroRen.RPIConnect;
import GalroRen.RPIQueryOptions;
import GalroRen.RPI_ControlPar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Writes a per-period confusion-matrix report for the V1 expert against human ratings to
 * LordeliaStat.txt, then exits the JVM.
 */
public class TraceStat {
    private String databaseURL = "jdbc:firebirdsql://203.0.113.10/rpi";
    private RPI_ControlPar cp = new RPI_ControlPar();
    private RPIConnect connect = cp.getDbConnect();
    private TimeScale startTime = new TimeScale("2000.08.01");
    private TimeScale endTime = new TimeScale("2001.11.01");
    private RPIQueryOptions queryOptions;
    private QueryDialog qd;
    private Experts experts;
    /**
     * Ident of the V1 expert, looked up once and reused by the V1 query tunings.
     */
    private int lordeliaIdent;
    /**
     * Counts for the current month; the loop overwrites each of them on every pass.
     */
    private int totalPlasmagrams;
    private int humanRatedPlasmagrams;
    private int lordeliaExclusiveRatedPlasmagrams;
    private int lordeliaRatedPlasmagrams;
    /**
     * Kept as a field so the finally block in calc can close the statement.
     */
    private Statement statement;
    private ResultSet rs;

    public TraceStat() {
        File lordeliaStat = new File("LordeliaStat.txt");
        BufferedWriter bw = null;

        // One QueryDialog is reused for every count; calc loads it with queryOptions before each
        // query.
        qd = new QueryDialog(cp, null, "", true);
        queryOptions = new RPIQueryOptions();

        try {
            bw = new BufferedWriter(new FileWriter(lordeliaStat));

            // A failed connection throws a RuntimeException, which the catch blocks below do not
            // handle. The finally block closes the writer, and the exception leaves the
            // constructor before System.exit is reached.
            if (!connect.connectRPIExpert(databaseURL, "DB_USER", "DB_PASSWORD"))
                throw new RuntimeException("Can not connect to RPI database");

            experts = new Experts(cp, true);
            lordeliaIdent = experts.getIdent("V1");

            // This fixed filter applies to all four counts, since the tune methods change only the
            // rating settings.
            queryOptions.setWhereClause("OpMode_ID = 3 AND Antenna_ID <> 1 AND Waveform_ID <> 2");

            TimeScale sTime = startTime;

            bw.write("Period covered:\n");
            bw.write("    " + startTime + " - " + endTime + "\n");
            bw.write("Columns:\n");
            bw.write("    0. Time\n");
            bw.write("    1. TotalPlasmagrams\n");
            bw.write("    2. GroundTruthPositive\n");
            bw.write("    3. GroundTruthNegative = 1 - 2\n");
            bw.write("    4. FP (LORDELIA Exclusive)\n");
            bw.write("    5. LordeliaPositiveTotal\n");
            bw.write("    6. TP = 5 - 4\n");
            bw.write("    7. FN = 2 - 6\n");
            bw.write("    8. TN = 1 - 5 - 7 in %\n");
            bw.write("    9. Accuracy = (6 + 8) / (6 + 8 + 7 + 4) in %\n");
            bw.write("    10.Sensitivity = 6 / (6 + 7 ) in %\n");
            bw.write("    11.Specificity = 8 / (4 + 8) in %\n");
            bw.write("    12.PPV = 6 / (6 + 4 ) in %\n");
            bw.write("    13.NPV = 8 / (7 + 8) in %\n");
            bw.write("    14.Prevalence = 2 / 1 in %\n");

            // The loop runs while the month start is not after endTime and advances one month per
            // pass at the bottom of the loop.
            while (!endTime.before(sTime)) {
                TimeScale eTime = new TimeScale(startTime.getTimeInMinutes());
                eTime.add(Calendar.MONTH, 1);

                queryOptions.setMinTime(sTime);
                queryOptions.setMaxTime(eTime);

                // The counts run in this order because each tune call overwrites rating settings
                // in the shared queryOptions that the next calc reads.
                totalPlasmagrams = calcTotalPlasmagrams();
                humanRatedPlasmagrams = calcHumanRatedPlasmagrams();
                lordeliaExclusiveRatedPlasmagrams = calcLordeliaExclusiveRatedPlasmagrams();
                lordeliaRatedPlasmagrams = calcLordeliaRatedPlasmagrams();

                // True positives are the V1 positives less those only V1 rated, and false
                // negatives are the human positives left unmatched. True negatives are what
                // remains of the total after the V1 positives and false negatives. For total 100,
                // human 20, V1-only 5 and V1 15, this gives tp 10, fn 10 and tn 75.
                int tp = lordeliaRatedPlasmagrams - lordeliaExclusiveRatedPlasmagrams;
                int fn = humanRatedPlasmagrams - tp;
                int tn = totalPlasmagrams - lordeliaRatedPlasmagrams - fn;

                // With those counts, accuracy is 85/100 = 85.00, sensitivity 10/20 = 50.00,
                // specificity 75/80 = 93.75, PPV 10/15 = 66.67, NPV 75/85 = 88.24 and prevalence
                // 20/100 = 20.00. The double cast keeps the fractions; a zero denominator gives
                // NaN or Infinity rather than an exception.
                double accuracy = 100 * (tp+tn)/(double)(tp+tn+fn+lordeliaExclusiveRatedPlasmagrams);
                double sensitivity = 100 * tp /(double)(tp+fn);
                double specificity = 100 * tn /(double)(lordeliaExclusiveRatedPlasmagrams+tn);
                double ppv = 100 * tp / (double)(tp+lordeliaExclusiveRatedPlasmagrams);
                double npv = 100 * tn /(double)(fn+tn);
                double prevalence = 100 * humanRatedPlasmagrams/(double)totalPlasmagrams;

                // Field order follows legend columns 0 to 14, with column 3 computed inline as the
                // total minus the human-rated count.
                bw.write(sTime.toShortDateUT() + ", " +
                        FC.IntegerToString(totalPlasmagrams, 4) + ", " +
                        FC.IntegerToString(humanRatedPlasmagrams, 4) + ", " +
                        FC.IntegerToString(totalPlasmagrams - humanRatedPlasmagrams, 4) + ", " +
                        FC.IntegerToString(lordeliaExclusiveRatedPlasmagrams, 4) + ", " +
                        FC.IntegerToString(lordeliaRatedPlasmagrams, 4) + ", " +
                        FC.IntegerToString(tp, 4) + ", " +
                        FC.IntegerToString(fn, 4) + ", " +
                        FC.IntegerToString(tn, 4) + ", " +
                        FC.DoubleToString(accuracy, 6, 2) + ", " +
                        FC.DoubleToString(sensitivity, 6, 2) + ", " +
                        FC.DoubleToString(specificity, 6, 2) + ", " +
                        FC.DoubleToString(ppv, 6, 2) + ", " +
                        FC.DoubleToString(npv, 6, 2) + ", " +
                        FC.DoubleToString(prevalence, 6, 2) + "\n");

                sTime.add(Calendar.MONTH, 1);
            }
            // Setting bw to null after closing it stops the finally block from closing it a second
            // time.
            bw.close();
            bw = null;
        } catch (SQLException e) {
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    System.out.println(e.toString());
                }
                bw = null;
            }
        }
        // The JVM exits here even after a caught SQL or I/O error, which is only printed to the
        // console.
        System.exit(0);
    }


    public static void main(String[] args) {
        new TraceStat();
    }

    /**
     * Counts every plasmagram that matches the base filter and time range, with rating search
     * switched off.
     */
    private int calcTotalPlasmagrams() throws SQLException {
        tuneForTotalPlasmagrams();
        return calc();
    }

    private int calcHumanRatedPlasmagrams() throws SQLException {
        tuneForHumanRatedPlasmagrams();
        return calc();
    }

    /**
     * Counts plasmagrams that V1 rated with TRA > 0 while manually rated ones are excluded; the
     * constructor treats these as false positives.
     */
    private int calcLordeliaExclusiveRatedPlasmagrams() throws SQLException {
        tuneForLordeliaExclusiveRatedPlasmagrams();
        return calc();
    }

    private int calcLordeliaRatedPlasmagrams() throws SQLException {
        tuneForLordeliaRatedPlasmagrams();
        return calc();
    }

    private void tuneForTotalPlasmagrams() {
        queryOptions.setSearchOnRatedEnabled(false);
        queryOptions.setOnRatedWhereClause("");
        queryOptions.setExcludeRatedManuallyEnabled(false);
    }

    /**
     * Any human expert rating with TRA > 0 makes a plasmagram a ground-truth positive.
     */
    private void tuneForHumanRatedPlasmagrams() {
        queryOptions.setSearchOnRatedEnabled(true);
        queryOptions.setExpertIdent(ArrayOfExperts.ANY_HUMAN_EXPERT);
        queryOptions.setOnRatedWhereClause("TRA > 0");
        queryOptions.setExcludeRatedManuallyEnabled(false);
    }

    private void tuneForLordeliaExclusiveRatedPlasmagrams() {
        queryOptions.setSearchOnRatedEnabled(true);
        queryOptions.setExpertIdent(lordeliaIdent);
        queryOptions.setOnRatedWhereClause("TRA > 0");
        queryOptions.setExcludeRatedManuallyEnabled(true);
    }

    /**
     * Same as the exclusive tuning but without excluding manual ratings, so it counts all V1
     * positives.
     */
    private void tuneForLordeliaRatedPlasmagrams() {
        queryOptions.setSearchOnRatedEnabled(true);
        queryOptions.setExpertIdent(lordeliaIdent);
        queryOptions.setOnRatedWhereClause("TRA > 0");
        queryOptions.setExcludeRatedManuallyEnabled(false);
    }

    /**
     * Counts by stepping through the whole result set one row at a time, so the cost grows with
     * the number of matching rows.
     */
    private int calc() throws SQLException {
        int count = 0;

        // The dialog builds its query from queryOptions, so the tuning must already be done when
        // calc runs.
        qd.setFields(queryOptions);
        qd.run();

        try {
            statement = connect.createStatement();
            rs = statement.executeQuery(qd.getQuery());
            while (rs.next()) count++;

        } finally {
            // Errors from closing the statement are printed and do not replace the returned count.
            try {
                if (statement != null) statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        System.out.println("" + count);
        return count;
    }
}
