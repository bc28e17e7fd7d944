package CyvaVo;

import DCART.Data.Program.OpSpec_Sounding;
import DCART.Data.ScData.DFTDopplerDataWriter;
import DCART.Data.ScData.Preface.Preface;

import General.IllegalDataFieldException;
import General.TimeScale;
import General.Util;

import UniCart.Data.ScData.DopplerFreqData;
import UniCart.Data.ScData.UMSReader;
import UniCart.Data.UMSEntryData;
import UniCart.Data.UMSRecord;

import java.io.IOException;
import java.util.Objects;

public class Ums2Legacy {
    // converts UMSRecord to legacy DFT;
    // this is a convenience method that does a check first and
    // will show a message to the user if that check is failed
    public static DFTEntryData Ums2Dft(UMSRecord umsRecord) {
        String errMsg = checkConvertible2Dft(umsRecord);
        if (errMsg == null) { 
            // checked okay, was convertible 
            return Ums2DftNoCheck(umsRecord); // not check again
        } else { 
            // not convertible but give reason
            Util.showError("Conversion is faild due to:\n" + errMsg);
            return null; // indicate failure as the result
        }
    }

    // this method does NOT check if conversion IS possible
    // and allows conversion even if oblique mode (remote transmitter)
    public static DFTEntryData Ums2DftNoCheck(UMSRecord umsRecord) {
        try {
            // we need to access data of UMS
            umsRecord.read(); // may not be read yet
            final UMSReader reader = ((UMSEntryData) umsRecord.getData()).getUMSReader();
            // The first record is read before initialize because the writer is initialised from
            // it.
            DopplerFreqData dopplerFreqData = (DopplerFreqData)reader.readNext(); // single records!

            // standard conversion through the DFT writer
            final DFTDopplerDataWriter dftWriter = new DFTDopplerDataWriter();
            boolean errorOccurred = dftWriter.initialize(dopplerFreqData, null);

            // initialize returns true on error
            if (!errorOccurred) {
                // The loop ends when add refuses a record or the reader runs out. A refused record
                // is not retried, and finalizeData runs in both cases.
                while (dftWriter.add(dopplerFreqData)) {
                    // add records until the writer refuses one or the reader runs out
                    dopplerFreqData = (DopplerFreqData)reader.readNext();
                    if (dopplerFreqData == null) break;
                }
                // Its result replaces the initialize result and alone decides success.
                errorOccurred = dftWriter.finalizeData();
            } 

            if (errorOccurred) return null;

            // success so we can access the created DFT
            return dftWriter.getDftEntryData();
        } catch (IOException|IllegalDataFieldException ex) {
            Util.printThreadStackTrace(ex);
            return null;
        }
    }

    /**
     * Returns null when the record can be converted, otherwise a reason text; caught exceptions
     * are reported as their toString. A null record throws NullPointerException, which is not
     * caught here.
     */
    static String checkConvertible2Dft(UMSRecord umsRecord) {
        try {
            Objects.requireNonNull(umsRecord);
            final Station station = (Station) umsRecord.getStation();
            final TimeScale time = umsRecord.getTime();

            // we need to access data of UMS
            umsRecord.read(); // may not be read yet
            final UMSReader reader = ((UMSEntryData) umsRecord.getData()).getUMSReader();
            final Preface preface = (Preface) reader.getPreface().getUniPreface();
            if (!preface.isDopplerData()) {
                return "Not Doppler record: " + "station " + station.getUrsi() + 
                    ", time " + preface.getStartTime();
            }
            OpSpec_Sounding operation = (OpSpec_Sounding)preface.getOperation();
            if (operation.isSyncedToRemoteTransmitter()) {
                return "Oblique sounding D2D mode, " + "station " + 
                    station.getUrsi() + ", time " + time;
            }
            // A null result means the operation is compatible, so errMsg is returned either way.
            String errMsg = operation.checkCompatibilityWithDFTFormat();
            if (errMsg == null) {
                return null; // okay 
            } else {
                return errMsg; // reason failed
            }
        } catch ( IOException|IllegalDataFieldException|BadUddException ex ) {
            Util.printThreadStackTrace(ex);
            return ex.toString();
        }
    }
} // class Ums2Legacy
