/*
 * Reads one ionogram entry from an open file into the Scalings and Ionogram of a SourcesList. It
 * returns 0 on success and 3 when the scanner finds no entry or a non-ionogram one. Mode 0 only
 * scans for the next entry and copies its start time and station. Any other mode parses the entry
 * with a reader, fills operation data and feeds each frequency record to the ionogram. Preface,
 * UDD and data-field exceptions are rethrown as BadDigisondeFileException.
 */
package CyvaVo;

import DCART.Data.ScData.Preface.Preface;

import General.FileRW;
import General.IllegalDataFieldException;
import General.ReadOptions;

import UniCart.ClnUniCart_ControlPar;
import UniCart.Const;
import UniCart.Control.GenGlobalProcessingParameters;
import UniCart.Data.ScData.IonogramFreqData;
import UniCart.Data.ScData.Preface.UniPreface;
import UniCart.Data.ScData.UMSReader;
import UniCart.Data.UMSEntryLocAndIdent;
import UniCart.Data.UMSScanner;
import UniCart.UniCart_ControlPar;

import java.io.IOException;

public class IngFile {

    private UMSScanner scanner = new UMSScanner();
    private ReadOptions readOptions = new ReadOptions();
    public int read(SourcesList sourcesList, byte[] block, FileRW fin, int mode) throws
        IOException, BadDigisondeFileException {

        Scalings sc = sourcesList.SC;
        Ionogram ion = sourcesList.II;
        UniCart_ControlPar<Station> cp = Const.getCP();
        ClnUniCart_ControlPar<Station> clnCP = cp.getClnCP();

        try {
            // Cleared first so that a return of 3 or a thrown exception leaves the ionogram marked
            // not good.
            ion.good = false;
            // non-strict parsing
            if (mode == 0) {
                UMSEntryLocAndIdent umsLocation = scanner.scan(fin, readOptions);
                if (umsLocation == null) return 3;
                UniPreface uniPreface = (UniPreface) umsLocation.preface;
                if (uniPreface == null || !uniPreface.isIonogramData())
                    return 3;
                sc.DP.ts = uniPreface.getStartTime();
                sc.DP.station = (Station) uniPreface.getStation();
                // The station's system is set to whatever getSys returns for this entry's start
                // time, not left as it was for an earlier entry.
                sc.DP.station.setSys(sc.DP.station.getSys(uniPreface.getStartTime()));
                ion.good = true;
                return 0;
            }
            // try/with block structured strict reading
            try (UMSReader reader = new UMSReader(fin, fin.getFilePointer())) {
                UniPreface uniPreface = reader.getPreface().getUniPreface();
                // override global processing parameters for offline application
                if (clnCP != null) {
                    final GenGlobalProcessingParameters gpp = clnCP.getOfflineGlobalProcessingParameters();
                    // Applied only when both the client parameters and their offline parameters
                    // exist; otherwise the preface keeps its own global parameters.
                    if (gpp != null) {
                        final GenGlobalProcessingParameters globalParams = (GenGlobalProcessingParameters)gpp.clone();
                        uniPreface.setGlobalParamsForOffline(globalParams);
                    }
                }
                // load operation data
                sc.DP.fillFrom((Preface) uniPreface);

                sourcesList.PZAD = PZADtoColor.get(sc.DP.getPZADFilename());
                // Memory is sized from the operation data filled just above, so fillFrom must run
                // first.
                ion.allocate_memory(sc.DP);
                // The record count excludes the fine steps, so 200 groups with 8 fine steps gives
                // 192 readNext calls.
                int numberOfRecords = (((int)uniPreface.getNumberOfGroups()) - uniPreface.getNumberOfFineSteps());
                ion.setZenithThreshold_deg(15.0);
                for (int i = 0; i < numberOfRecords; ++i) {
                    IonogramFreqData<Station> ifd = (IonogramFreqData<Station>) reader.readNext();
                    ion.fillFreqData(ifd, sourcesList.PZAD);
                }
                // Runs only once all frequency records are in, and the ionogram is marked good
                // after it.
                ion.fillUsingMPA();
                ion.good = true;
                return 0;
            }
        } catch (BadPrefaceException ex) {
            throw new BadDigisondeFileException(ex);
        } catch (BadUddException ex) {
            throw new BadDigisondeFileException(ex);
        } catch (IllegalDataFieldException ex) {
            throw new BadDigisondeFileException(ex);
        }
    }

}
