/*
 * Maps a scanned barcode to a ScanCodeType from its symbology, length and an I2OF5 check digit,
 * then pulls the payload out with the Code128 or ITF decoder or by slicing QR query text. classify
 * needs getType() and getValue() to be non-null. extractCode takes the type chosen by classify,
 * and any type it does not handle returns the raw value unchanged.
 */
package eu.ralvoza.mobiscan.ui.barcodescan;

import android.util.Log;

import codec.barcode.BarcodeChecker;
import codec.barcode.Code128Decoder;
import codec.barcode.ItfDecoder;

public class BarcodeClassifier {

	public ScanCodeType classify(BarcodeData data) {
		ScanCodeType scanCode = ScanCodeType.CODICE_NON_IDENTIFICATO;

		
		// CODE128 values of up to 16 characters are order codes. Values of 26 or more go to
		// BarcodeChecker, which picks fitting or pipe traceability. Lengths 17 to 25 stay
		// unidentified.
		if (data.getType().equals("CODE128")) {
			if (data.getValue().length() <= 16) {
				scanCode = ScanCodeType.CODICE_COMMESSA;
			} else if (data.getValue().length() >=26) {
				BarcodeChecker checker = new BarcodeChecker(data.getValue());
				if (checker.isFittingTrace()) {
					scanCode = ScanCodeType.RINTRACCIABILITA_MANICOTTO;
				} else {
					scanCode = ScanCodeType.RINTRACCIABILITA_TUBO;
				}
			}
		} else if (data.getType().equals("I2OF5") && data.getValue().length() == 28) {
			scanCode = ScanCodeType.CODICE_OPERATORE_FREE;
		} else if (data.getType().equals("I2OF5")) {
			int evenPosition = 0;
			int oddPosition = 0;
			for (int count = 0; count  < data.getValue().length()-1; count++) {
				int val = Character.getNumericValue(data.getValue().charAt(count));
				if (val == -1 || val == -2) { // not a digit
					// This early return skips the log line below. An empty value never enters the
					// loop and throws StringIndexOutOfBoundsException when the check digit is
					// read.
					return scanCode;
				} else {
					if (count % 2 == 0) {
						// even
						evenPosition += Character.getNumericValue(data.getValue().charAt(count));
					} else if (count % 2 == 1) {
						// odd
						oddPosition += Character.getNumericValue(data.getValue().charAt(count));
					}					
				}
			}
			int checkDigit = Character.getNumericValue(data.getValue().charAt(data.getValue().length()-1));
			if((10 - (oddPosition + evenPosition*3) % 10) % 10 == checkDigit){

				scanCode = ScanCodeType.BARCODE_MANICOTTO;
			
			} else if ((10 - (oddPosition + evenPosition*3) % 10 + 2) % 10 == checkDigit){

				scanCode = ScanCodeType.CODICE_OPERATORE;
			
			} 
			
		} else if (data.getType().equals("QRCODE")) {
			scanCode = ScanCodeType.QRCODE;
		}

		Log.i("barcode","barcode " + scanCode.toString()) ;
		
		return scanCode;
	}

	public String extractCode(ScanCodeType type, BarcodeData data) {
		String code = null;
		
		switch (type) {
			case CODICE_COMMESSA:
				code = (new Code128Decoder(data.getValue())).decode();
				break;
			case RINTRACCIABILITA_MANICOTTO_QR:
				// The FU1= field runs up to the next '&' or the end. Without FU1= it
				// starts at index 0.
				int start = 0;
				if(data.getValue().contains("FU1=")){
					 start = data.getValue().indexOf("FU1=") + 4;
				}

				int end = data.getValue().length();
				if (data.getValue().substring(start).contains("&")) {
					end = data.getValue().indexOf("&", start);
				}
				

				String codeFormatted = data.getValue().substring(start, end);
				code = (new Code128Decoder(codeFormatted)).decode();
				break;
			case RINTRACCIABILITA_TUBO:
				code = (new Code128Decoder(data.getValue())).decode();
				break;
			case RINTRACCIABILITA_MANICOTTO:
				code = (new Code128Decoder(data.getValue())).decode();
				break;
			case BARCODE_MANICOTTO:
				code = (new Code128Decoder(data.getValue())).decode();
				break;
			case CODICE_OPERATORE:
				code = (new ItfDecoder(data.getValue())).decode();
				break;
			case CODICE_OPERATORE_FREE:
				code = (new ItfDecoder(data.getValue())).decode();
				break;
			case QRCODE:
				// All three keys must be present. Each value runs from its first "KEY=" to the
				// next '&' or the end, and the values are joined in TR1, BAT, TR2 order, so
				// "?TR1=AB&BAT=C&TR2=D" decodes "ABCD".
				if (data.getValue().contains("TR1=") && data.getValue().contains("TR2=") && data.getValue().contains("BAT=")) {
					// joins the TR1, BAT and TR2 values and decodes them
					int tr1Start = 0;
					if (data.getValue().contains("TR1=")) {
						tr1Start = data.getValue().indexOf("TR1=") + 4;
					}
					int tr1End = data.getValue().length();
					if (data.getValue().substring(tr1Start).contains("&")) {
						tr1End = data.getValue().indexOf("&", tr1Start);
					}
					int batStart = 0;
					if (data.getValue().contains("BAT=")) {
						batStart = data.getValue().indexOf("BAT=") + 4;
					}
					int batEnd = data.getValue().length();
					if (data.getValue().substring(batStart).contains("&")) {
						batEnd = data.getValue().indexOf("&", batStart);
					}
					int tr2Start = 0;
					if (data.getValue().contains("TR2=")) {
						tr2Start = data.getValue().indexOf("TR2=") + 4;
					}
					int tr2End = data.getValue().length();
					if (data.getValue().substring(tr2Start).contains("&")) {
						tr2End = data.getValue().indexOf("&", tr2Start);
					}
					String qrFormatted = data.getValue().substring(tr1Start, tr1End)
							+ data.getValue().substring(batStart, batEnd)
							+ data.getValue().substring(tr2Start, tr2End);
					code = (new Code128Decoder(qrFormatted)).decode();
				}
				else {					
					// Other QR codes yield the text between the first '?' and the next '&'.
					int queryStart = 0;
							
					if(data.getValue().contains("?")){
						queryStart = data.getValue().indexOf("?") + 1;
					} else {
						// Without a '?', the slice starts at the last character, so "ABC" yields
						// "C"; an empty value makes the start -1 and substring throws.
						queryStart = data.getValue().length() - 1;
					}
	
					int queryEnd = data.getValue().length();
					if (data.getValue().indexOf("&", queryStart) != -1) {
						queryEnd = data.getValue().indexOf("&", queryStart);
					}
					
					code = data.getValue().substring(queryStart, queryEnd);
				}
				break;
				default:
					return data.getValue();
		}
		// Decoder output can carry the Unicode replacement character; every occurrence becomes
		// "T". The default case returns before reaching this step.
		code = code.replace("\uFFFD","T");
		
		return code;
	}

	
}
