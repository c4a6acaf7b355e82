// Stand-in for the binder interface of the vendor barcode service (com.mellerix.clbarcodeservice) that
// ReaderManagerAPI binds. The stand-in service keeps the reader's active state and its soft trigger; it keeps no
// reader settings, so their calls answer Err_NotSupport.
package com.mellerix.barcodebase;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Decoders;
import com.mellerix.barcode.decoderparams.*;

public interface IBarcodeReaderServiceInterface {

    int NOT_SUPPORTED = ClResult.Err_NotSupport.ordinal();

    abstract class Stub extends Binder implements IBarcodeReaderServiceInterface {
        /**
         * The binder is cast directly, so this works only for a binder from the same process,
         * unlike an AIDL-generated asInterface, which calls queryLocalInterface and wraps a remote
         * binder in a proxy that marshals each call.
         */
        public static IBarcodeReaderServiceInterface asInterface(IBinder binder) {
            return (IBarcodeReaderServiceInterface) binder;
        }
    }

    void SetReaderActive(boolean active) throws RemoteException;

    boolean GetReaderActive() throws RemoteException;

    void SetSoftwareTriggerBool(boolean trigger) throws RemoteException;

    default int GetScannerType() throws RemoteException {
        return 0;
    }

    default String GetServiceVersion() throws RemoteException {
        return "";
    }

    default int ResetToDefault() throws RemoteException {
        return NOT_SUPPORTED;
    }

    default int ReadAustralianPostal(AustralianPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadAztec(Aztec settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadChinese2Of5(Chinese2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadCodabar(Codabar settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadCode11(Code11 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadCode128(Code128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadCode39(Code39 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadCode93(Code93 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadComposite(Composite settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadDataMatrix(DataMatrix settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadDecodersSettings(Decoders settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadDutchPostal(DutchPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadEan13(Ean13 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadEan8(Ean8 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadGS1128(GS1128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadGS1DataBar14(GS1DataBar14 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadGS1DataBarExpanded(GS1DataBarExpanded settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadGS1DataBarLimited(GS1DataBarLimited settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadISBT128(ISBT128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadIndustrial2Of5(Industrial2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadInterleaved2Of5(Interleaved2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadJapanPostal(JapanPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadKorean3Of5(Korean3Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadMatrix2Of5(Matrix2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadMaxiCode(MaxiCode settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadMicroPDF417(MicroPDF417 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadMicroQR(MicroQR settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadMsi(Msi settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadNotificationSettings(NotificationParams settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadOutputSettings(ReaderOutputConfiguration settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadPDF417(PDF417 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadQRCode(QRCode settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadTriopticCode39(TriopticCode39 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUKPostal(UKPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUPUFICSPostal(UPUFICSPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUSPSPostal(USPSPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUSPostal(USPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUccCoupon(UccCoupon settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUpcA(UpcA settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUpcE(UpcE settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUpcE1(UpcE1 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int ReadUserPreferenceSettings(UserPreference settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteAustralianPostal(AustralianPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteAztec(Aztec settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteChinese2Of5(Chinese2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteCodabar(Codabar settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteCode11(Code11 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteCode128(Code128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteCode39(Code39 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteCode93(Code93 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteComposite(Composite settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteDataMatrix(DataMatrix settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteDecodersSettings(Decoders settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteDutchPostal(DutchPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteEan13(Ean13 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteEan8(Ean8 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteGS1128(GS1128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteGS1DataBar14(GS1DataBar14 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteGS1DataBarExpanded(GS1DataBarExpanded settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteGS1DataBarLimited(GS1DataBarLimited settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteISBT128(ISBT128 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteIndustrial2Of5(Industrial2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteInterleaved2Of5(Interleaved2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteJapanPostal(JapanPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteKorean3Of5(Korean3Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteMatrix2Of5(Matrix2Of5 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteMaxiCode(MaxiCode settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteMicroPDF417(MicroPDF417 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteMicroQR(MicroQR settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteMsi(Msi settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteNotificationSettings(NotificationParams settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteOutputSettings(ReaderOutputConfiguration settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WritePDF417(PDF417 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteQRCode(QRCode settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteTriopticCode39(TriopticCode39 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUKPostal(UKPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUPUFICSPostal(UPUFICSPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUSPSPostal(USPSPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUSPostal(USPostal settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUccCoupon(UccCoupon settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUpcA(UpcA settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUpcE(UpcE settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUpcE1(UpcE1 settings) throws RemoteException { return NOT_SUPPORTED; }
    default int WriteUserPreferenceSettings(UserPreference settings) throws RemoteException { return NOT_SUPPORTED; }
}
