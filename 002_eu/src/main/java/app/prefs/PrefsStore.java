/*
 * Keeps the app's settings and working state in the default SharedPreferences, reached through one
 * shared instance from getInstance. Most accessors read or write a single key, and each write is
 * committed at once. A few values (fusion state, fusion and cooling timeouts, the error flag) are
 * cached in fields after the first read, so their setters must be used to keep cache and store in
 * step. Fusion and cooling timing is kept as a start timestamp string plus a timeout in seconds,
 * and the expiry, end and remaining-time methods rebuild dates from these two. Some flags live
 * only in memory and are lost when the process ends.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.ralvoza.mobiscan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrefsStore {


	private SharedPreferences prefs;
	/**
	 * Static, so the cached timeouts are shared across instances and outlive any one of them; null
	 * means the value has not yet been read from preferences.
	 */
	private static Integer cachedFusionTimeout, cachedCoolingTimeout;
    private static PrefsStore instance;

	/**
	 * Values stored under "isFusion": unset (0) lets isFusionActive decide from the fusion end
	 * time, while on (1) and off (2) force its answer.
	 */
	public static int unsetState = 0;

    public static int fusionOnState = 1;
    public static int fusionOffState = 2;

    /**
     * Null until isFusionActive first reads it; setFusionState updates it together with the stored
     * value.
     */
    private static Integer cachedFusionState;
    /**
     * Loaded lazily by isError; setError keeps it in step with the stored flag.
     */
    private Boolean cachedError = null;

    /**
     * These flags are held only in memory and never written to preferences, so each new instance
     * starts with them false.
     */
    private Boolean traceAppMode = false;
    private Boolean flagE = false;
    private Boolean flagF = false;
    private Boolean flagG = false;
    private Boolean flagH = false;

    private Context context;

    /**
     * Parsed start dates, cached by getFusionStart and getCoolingStart and replaced by startFusion
     * and startCooling.
     */
    private Date fusionStartDate = null;
    private Date coolingStartDate = null;
    /**
     * Whether appendTracForMsa is partway through a two-line entry; memory only, so it starts
     * false after a restart.
     */
    private boolean writingOpen = false;

    private PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }
    
    /**
     * commit() writes synchronously, so the value is saved by the time the method returns.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
    
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
    
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Shifts a date by whole seconds via Calendar; a negative count moves it back.
     */
    private static Date addSeconds(int seconds, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND,seconds);
        return cal.getTime();
    }

	private boolean getBoolean(String key, boolean f) {
		return prefs.getBoolean(key, f);
	}

	
    /**
     * Parses the stored cooling start once and caches it. If none is stored, the current time is
     * used and cached but not persisted, so the cooling window then counts from this first call. A
     * malformed stored string throws ParseException to the caller.
     */
    private Date getCoolingStart() throws ParseException {
        if (coolingStartDate == null) {
            String coolingStartStr = prefs.getString("coolingStart", null);
            if (coolingStartStr == null) coolingStartStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

            coolingStartDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(coolingStartStr);
        }
        return coolingStartDate;
    }

    /**
     * Same lazy load as getCoolingStart, applied to the fusion start.
     */
    private Date getFusionStart() throws ParseException {

        if (fusionStartDate == null) {
            String fusionStartStr = prefs.getString("fusionStart", null);
            if (fusionStartStr == null) fusionStartStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

            fusionStartDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(fusionStartStr);
        }
        return fusionStartDate;
    }

	private String getString(String key, String string) {
		return prefs.getString(key, string);
	}

    /**
     * Creates the single instance on the first call and keeps the context given then; contexts
     * passed on later calls are ignored.
     */
    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        } 
        return instance;
    }

    /**
     * True once the current time, cut to whole seconds by the format-and-parse round trip, is
     * after start plus timeout plus a 3-second margin. Example: start 10:00:00 and timeout 60 give
     * an end of 10:01:03, so 10:01:03 is not expired and 10:01:04 is. Any parse failure yields
     * false.
     */
    public boolean isCoolingExpired() {
        try {
            Date coolingEnd = addSeconds(getCoolingTimeout() + 3, getCoolingStart());
            String currDateStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            try {
                Date currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(currDateStr);
                return currentDate.after(coolingEnd);
            } catch (ParseException e) {}
        } catch (ParseException e) {}
        return false;
    }

	public void setBarcodeOperatorOriginal(String barcodeOperatorOriginal) {
		synchronized (this) {
            putString("barcodeOperatorOriginal", barcodeOperatorOriginal);
		}
	}

	/**
	 * Same test as isCoolingExpired using the fusion start and timeout, including the 3-second
	 * margin that getFusionEnd does not add.
	 */
	public boolean isFusionExpired() {
        try {
            Date fusionEnd = addSeconds(getFusionTimeout() + 3, getFusionStart());
            String currDateStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            try {
                Date currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(currDateStr);
                return currentDate.after(fusionEnd);
            } catch (ParseException e) {}
		} catch (ParseException e) {}
        return false;
	}

	public void setIdFirstTracTranslated(String id_first_trac_translated) {
		synchronized (this) {
            putString("idFirstTracTranslated", id_first_trac_translated);
		}
	}
	
	public boolean isError() {
		synchronized (this) {
            if (cachedError == null) {
                cachedError = prefs.getBoolean("isError", false);
            }
			return cachedError;
		}
	}

    /**
     * Blanks the per-fusion keys, clears the aligner and pipe flags and closes any open TRAC entry
     * so the next appendTracForMsa starts fresh; operator and job keys are kept.
     */
    public void resetFusionIds() {
        synchronized (this) {
            putString("idFusion", "");
            putString("fittingOriginal", "");
            putString("idTracForMSA", "");
            putString("idFirstTracTranslated", "");
            putString("idSecondTracTranslated", "");
            putString("last_fusion_barcode_trac", "");
            putString("last_fusion_barcode_trac_original", "");
            putString("trac_msa_1", "");
            putString("trac_msa_2", "");
            putString("trac_msa_3", "");

            setAligner(false);
            setPipe(false);

            writingOpen=false;
        }
    }

    /**
     * Blanks the operator and job keys plus every key resetFusionIds blanks, but leaves the
     * aligner and pipe flags as they are.
     */
    public void resetOperatorIds() {
        synchronized (this) {
            putString("barcodeOperatorOriginal", "");
            putString("idOperator", "");
            putString("idJob", "");
            putString("idJobOriginal", "");
            putString("idFusion", "");
            putString("fittingOriginal", "");
            putString("idTracForMSA", "");
            putString("idFirstTracTranslated", "");
            putString("idSecondTracTranslated", "");
            putString("last_fusion_barcode_trac", "");
            putString("last_fusion_barcode_trac_original", "");
            putString("trac_msa_1", "");
            putString("trac_msa_2", "");
            putString("trac_msa_3", "");

            writingOpen=false;
		}
	}

	public void setIdSecondTracTranslated(String idSecondTracTranslated) {
		synchronized (this) {
            putString("idSecondTracTranslated", idSecondTracTranslated);
		}
	}

	/**
	 * Flags such as this are stored as the strings "1" and "0"; a missing key or any other value
	 * reads as false.
	 */
	public boolean isExtension() {
		synchronized (this) {
            return getString("isExtension", "0").equals("1");
        }
	}

    /**
     * Stores the start as a seconds-precision string and caches the parsed form of that same
     * string, so cached and stored starts agree; if parsing fails, the raw current time is cached
     * instead.
     */
    public void startCooling() {
        try {
            String coolingStart = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            putString("coolingStart", coolingStart);
            
            coolingStartDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(coolingStart);
        } catch (ParseException e) {
            coolingStartDate = new Date();
        }
    }

	public void setIdTrac(String idTrac) {
		synchronized (this) {
            putString("idTrac", idTrac);
		}
	}

    /**
     * An explicit on or off state answers directly. With the state unset, a fusion timeout of -1
     * means inactive; otherwise the fusion is active while now is before start plus timeout, and
     * once it is not, the off state is persisted so later calls answer from the cache. Example:
     * start 10:00:00, timeout 90, now 10:01:30 gives false and stores off.
     */
    public boolean isFusionActive() {
        synchronized (this) {
            if (cachedFusionState == null) {
                try {
                    // getInt throws if the key holds another type; that case is treated as unset.
                    cachedFusionState = prefs.getInt("isFusion", PrefsStore.unsetState);
                } catch (Exception e) {
                    cachedFusionState = PrefsStore.unsetState;
                }
            }
            if (cachedFusionState == PrefsStore.fusionOnState) {
                return true;
            }
            if (cachedFusionState == PrefsStore.fusionOffState) {
                return false;
            }
            // Fills the timeout cache so the -1 comparison below has a value to unbox.
            if (cachedFusionTimeout==null) getFusionTimeout();

            if (cachedFusionTimeout == -1) return false;

            String currDateStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            try {
                Date currDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(currDateStr);
                Date fusionEnd = getFusionEnd();
                boolean before = currDate.before(fusionEnd);
                if (!before) setFusionState(PrefsStore.fusionOffState);
                return before;
            } catch (ParseException e) {
            }
            return false;
        }
    }

	/**
	 * Writes both the store and the static cache so later getCoolingTimeout calls see the new
	 * value.
	 */
	public void setCoolingTimeout(int seconds) {
        putInt("coolingTimeout", seconds);
        cachedCoolingTimeout = seconds;
	}

    public void setMaxPage(int maxPage) {
        putInt("maxPage", maxPage);
    }

    public boolean isFlagG() {
        return flagG;
    }

    public void setCoolingCurrentMinutes(int i) {
        putInt("coolingCurrentMinutes", i);
    }

    public void setIdConfigVal(String idConfigVal) {
        synchronized (this) {
            putString("idConfigVal", idConfigVal);

        }
    }

    public boolean isFlagF() {
        return flagF;
    }

    public void setCoolingCmUpdate(int i) {
        putInt("coolingCMupdate", i);
    }

    public void setRestartActivity(boolean b) {
        putBoolean("restartActivity", b);
    }

    public boolean isFlagE() {
        return flagE;
    }

    public void setCurrentPage(int i) {
        putInt("currentPage", i);
    }

    public void setTracMsa2(String trac_msa_2) {
        synchronized (this) {
            putString("trac_msa_2", trac_msa_2);
        }
    }

    public boolean isFlagH() {
        return flagH;
    }

    public void setIsMachineOrCnc(String msaOrCNC) {
        synchronized (this) {
            putString("is_MSA_or_CNC", msaOrCNC);
        }
    }

    public void setTopChangeOver(String top_changeOver) {
        synchronized (this) {
            putString("top_changeOver", top_changeOver);
        }
    }

    public boolean isJcDaily() {
        return getBoolean("jcDaily", false);
    }

    public void setMultipleProtocols(String multiple_protocols) {
        synchronized (this) {
            putString("multipleProtocols", multiple_protocols);
        }
    }

    /**
     * Strips every square bracket before storing, e.g. "[12, 34]" becomes "12, 34".
     */
    public void setTopValue(String top_value) {
        synchronized (this) {
            top_value=top_value.replace("]", "");
            top_value=top_value.replace("[", "");
            putString("top_value", top_value);
        }
    }

    public String getMachineType() {
        synchronized (this) {
            return prefs.getString("isMachineType", "MSA");
        }
    }

    public void setMultipleProtocolsCnc(String multiple_protocols_cnc) {
        synchronized (this) {
            putString("multipleProtocolsCNC", multiple_protocols_cnc);
        }
    }

    public void setTracMsa3(String trac_msa_3) {
        synchronized (this) {
            putString("trac_msa_3", trac_msa_3);
        }
    }

    public boolean isOpDaily() {
        return getBoolean("opDaily", false);
    }

    public void setMultipleProtocolsManipulated(String multiple_protocols_manipulated) {
        synchronized (this) {
            putString("multipleProtocolsManipulated", multiple_protocols_manipulated);
        }
    }

    /**
     * Builds an entry of at most two lines. The first call after a reset, or after a two-line
     * entry, replaces the stored value and opens writing; the next call appends after a newline.
     * Example: with writing closed, "A" stores "A"; then "B" stores "A\nB"; then "C" sees two
     * lines and stores "C".
     */
    public void appendTracForMsa(String idTracForMSA) {
        synchronized (this) {
            Log.i("development", "openWriting " + writingOpen);
            Log.i("development", "getLastTracForCNC() " + getTracForMsa().toString());

            // An empty stored value still splits into one element, so it never counts as two
            // lines.
            String[] split=getTracForMsa().split("\n");
            Log.i("development", "split setTracForCNC " + split.length);
            if (split.length >= 2) {
                writingOpen=false;
            }
            if (!writingOpen) {
                writingOpen=true;
            } else {
                idTracForMSA=getTracForMsa()+"\n"+idTracForMSA;
            }
            Log.i("development","result "+ idTracForMSA);
            putString("idTracForMSA", idTracForMSA);
        }
    }

    public boolean isPipe() {
        synchronized (this) {
            return getString("isPipe", "0").equals("1");
        }
    }

    public void setMultipleProtocolsManipulatedCnc(String multiple_protocols_manipulated_cnc) {
        synchronized (this) {
            putString("multipleProtocolsManipulatedCNC", multiple_protocols_manipulated_cnc);
        }
    }

    public void setProtocolTrace(String protocol_trace) {
        putString("protocol_trace", protocol_trace);
    }

    public boolean isTraceAppMode() {
        return traceAppMode;
    }

    public void setDebugWeldingCounter(int count) {
        synchronized (this) {
            putInt("debug_welding_counter", count);
        }
    }

    public void setFileNameId(String fileNameId) {
        putString("fileNameId", fileNameId);
    }

    public boolean isTraceAppModeProtocol() {
        return getString("isTraceAppModeProtocol", "0").equals("1");
    }

    public void setTracMsa1(String trac_msa_1) {
        synchronized (this) {
            putString("trac_msa_1", trac_msa_1);
        }
    }

    public void setNrWelding(String nr) {
        putString("nrWelding", nr);
    }

    public boolean isAligner() {
        synchronized (this) {
            return getString("isAligner", "0").equals("1");
        }
    }

    /**
     * Same pattern as startCooling: the persisted string and the cached date carry the same
     * seconds-precision start.
     */
    public void startFusion() {
        try {
            String fusionStart = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            putString("fusionStart", fusionStart);
            
            fusionStartDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(fusionStart);
        } catch (ParseException e) {
            fusionStartDate = new Date();
        }
    }

    public void setWeldingNumber(String nextNrWelding) {
        putString("nrWelding", nextNrWelding);
    }

    public String getBarcodeOperator() {
        synchronized (this) {
            return prefs.getString("barcodeOperator", "");
		}
	}

	/**
	 * Writes both the store and the static cache, which isFusionActive and the fusion end and
	 * expiry methods read.
	 */
	public void setFusionTimeout(int seconds) {
        putInt("fusionTimeout", seconds);
        cachedFusionTimeout = seconds;
	}

	/**
	 * Prefixes the separator string resource to the stored id, using "000000" when none is stored.
	 */
	public String getIdDailyJcDate() {
        return context.getString(R.string.id_separator) + prefs.getString("idDailyJcDate", "000000");
	}
	
	/**
	 * Also sets the restart-activity flag in the same call.
	 */
	public void setIdLanguage(String idLanguage) {
        putString("idLanguage", idLanguage);
        setRestartActivity(true);
	}

	public String getOpDailyId() {
        return context.getString(R.string.id_separator) + prefs.getString("idDailyOpDate", "000000");
	}

    public void set2dScanned(boolean boolResult) {
        synchronized (this) {
            putBoolean("2d_scanned", boolResult);
        }
    }

    public String getLastError() {
        return prefs.getString("lastError", "");
    }

    /**
     * Stored as the string "1" or "0", which isAndroid11 compares against.
     */
    public void setAndroid11(boolean trueOrFalse) {
        synchronized (this) {
            putString("isAndroid11", trueOrFalse ? "1" : "0");
        }
    }

    public String getLastErrorDescr() {
        return prefs.getString("lastErrorDescr", "");
    }

    public void setDatamatrixScanned(boolean boolResult) {
        synchronized (this) {
            putBoolean("datamatrix_scanned", boolResult);
        }
    }

    public String getLastErrorType() {
        return prefs.getString("lastErrorType", "");
    }

    public void setConfiguratorEnabled(boolean configurator_enabled) {
        synchronized (this) {
            putBoolean("configuratorEn", configurator_enabled);
        }
    }

    public String getFittingOriginal() {
        synchronized (this) {
            return prefs.getString("fittingOriginal", "");
        }
    }

    public void setSmartcableEnabled(boolean smartcableEnabled) {
        synchronized (this) {
            putBoolean("smartcableEn", smartcableEnabled);
        }
    }

    public String getIdFusion() {
		synchronized (this) {
			return prefs.getString("idFusion", "");
		}
	}

	/**
	 * Writes both the store and the cached flag that isError returns.
	 */
	public void setError(boolean isError) {
        putBoolean("isError", isError);
        cachedError = isError;
	}

	public String getLastFusionBarcodeTracOriginal() {
		synchronized (this) {
			return prefs.getString("last_fusion_barcode_trac_original", "");
		}
	}

	public void setExtension(boolean b) {
		synchronized (this) {
            putString("isExtension", (b ? "1" : "0"));
		}
	}

	/**
	 * Concatenates the date id and the time id, each carrying its own separator prefix.
	 */
	public String getFullId() {
		return getDateId() + getTimeId();
	}

	/**
	 * Expects unsetState, fusionOnState or fusionOffState; writes the store and the static cache
	 * together.
	 */
	public void setFusionState(int isFusion) {
        putInt("isFusion", isFusion);
        cachedFusionState = isFusion;
	}

    public String getDateId() {
        return context.getString(R.string.id_separator) + prefs.getString("idDate", "000000");
	}

	public void setFlagG(boolean b) {
        flagG = b;
	}

	public String getTimeId() {
        return context.getString(R.string.id_separator) + prefs.getString("idTime", "000000");
	}

	public void setFlagF(boolean b) {
        flagF = b;
	}

	public String getIdJob() {
		synchronized (this) {
			return prefs.getString("idJob", "");
		}
	}

	public void setFlagE(boolean b) {
        flagE = b;
	}

	/**
	 * Reads the timeout in seconds once (0 when absent) and then serves the static cache.
	 */
	public int getCoolingTimeout() {
		synchronized (this) {
            if (cachedCoolingTimeout == null) {
                cachedCoolingTimeout = prefs.getInt("coolingTimeout", 0);
            }

			return cachedCoolingTimeout;
		}
	}

	public String getSaveLastJobcode() {
		synchronized (this) {
			return getString("save_last_jobcode", "");
		}
	}

	public void setFlagH(boolean b) {
        flagH = b;
	}

	public int getCoolingCurrentMinutes() {
		synchronized (this) {
			return prefs.getInt("coolingCurrentMinutes", 0);
		}
	}

	public String getIdJobOriginal() {
		synchronized (this) {
			return prefs.getString("idJobOriginal", "");
		}
	}

	public void setJcDaily(boolean jcDaily) {
        putBoolean("jcDaily", jcDaily);
	}

	public int getCoolingCmUpdate() {
		synchronized (this) {
			return prefs.getInt("coolingCMupdate", 0);
		}
	}

	public String getIdOperator() {
		synchronized (this) {
			return prefs.getString("idOperator", "");
		}
	}

	/**
	 * Normalises the input to MSA, CNC or TOP; anything else stores MSA, and a null argument
	 * throws from the string switch.
	 */
	public void setMachineType(String machineType) {
		synchronized (this) {
			String theValue="MSA";
			switch (machineType) {
			case "MSA":
				theValue="MSA";
				break;
			case "CNC":
				theValue="CNC";
				break;
			case "TOP":
				theValue="TOP";
				break;
			default:
				theValue="MSA";
			}
            putString("isMachineType", theValue);
		}
	}

	public int getCurrentPage() {
		synchronized (this) {
			return prefs.getInt("currentPage", 0);
		}
	}

	public String getBarcodeOperatorOriginal() {
		synchronized (this) {
			return prefs.getString("barcodeOperatorOriginal", "");
		}
	}

	public void setOpDaily(boolean b) {
        putBoolean("opDaily", b);
	}

	public String getIsMachineOrCnc() {
		synchronized (this) {
			return getString("is_MSA_or_CNC", "");
		}
	}

	public String getIdFirstTracTranslated() {
		synchronized (this) {
			return prefs.getString("idFirstTracTranslated", "");
		}
	}

	public void setPipe(boolean isPipe) {
		synchronized (this) {
            putString("isPipe", (isPipe ? "1" : "0"));
		}
	}

	public String getMultipleProtocols() {
		synchronized (this) {
			return getString("multipleProtocols", "");
		}
	}

	/**
	 * Returns the raw entry built by appendTracForMsa, with its lines separated by newlines.
	 */
	public String getTracForMsa() {
		synchronized (this) {
			return prefs.getString("idTracForMSA", "");
		}
	}

	/**
	 * Memory only; not written to preferences.
	 */
	public void setTraceAppMode(boolean b) {
        traceAppMode = b;
	}

	public String getMultipleProtocolsCnc() {
		synchronized (this) {
			return getString("multipleProtocolsCNC", "");
		}
	}

	/**
	 * Reads the same key as getTracForMsa.
	 */
	public String getTracForMsaValue() {
		synchronized (this) {
			return prefs.getString("idTracForMSA", "");
		}
	}

	public void setTraceAppModeProtocol(boolean b) {
		synchronized (this) {
            putString("isTraceAppModeProtocol", (b ? "1" : "0"));
		}
	}

	public String getMultipleProtocolsManipulated() {
		synchronized (this) {
			return getString("multipleProtocolsManipulated", "");
		}
	}

	public String getIdSecondTracTranslated() {
		synchronized (this) {
			return prefs.getString("idSecondTracTranslated", "");
		}
	}

	public void setAligner(boolean isAligner) {
		synchronized (this) {
            putString("isAligner",(isAligner ? "1" : "0"));
		}
	}

	public String getMultipleProtocolsManipulatedCnc() {
		synchronized (this) {
			return getString("multipleProtocolsManipulatedCNC", "");
		}
	}

	public int getMaxPage() {
		synchronized (this) {
			return prefs.getInt("maxPage", 1);
		}
	}

	public void setBarcodeOperator(String barcodeOperator) {
		synchronized (this) {
            putString("barcodeOperator", barcodeOperator);
		}
	}

	public int getDebugWeldingCounter() {
		synchronized (this) {
            return prefs.getInt("debug_welding_counter", 1);
		}
	}

	public String getIdConfigVal() {
		synchronized (this) {
			return prefs.getString("idConfigVal", "");
		}
	}

	public void setIdDailyJcDate(String newId) {
        putString("idDailyJcDate", newId);
	}

	/**
	 * Start plus timeout, without the 3-second margin used by isCoolingExpired; on a parse failure
	 * it returns the current time.
	 */
	public Date getCoolingEnd() {
		try {
			return addSeconds(getCoolingTimeout(), getCoolingStart());
		} catch (ParseException e) {}
        return new Date();
	}

	/**
	 * Returns the stored number plus one, zero-padded to four digits: "0007" gives "0008", and
	 * with nothing stored "0000" gives "0001". The result is not stored; a non-numeric stored
	 * value throws NumberFormatException.
	 */
	public String getNextNrWelding() {
		return String.format("%04d", Integer.parseInt(prefs.getString("nrWelding", "0000"))+1);
	}

	public void setIdDailyOpDate(String newId) {
        putString("idDailyOpDate", newId);
	}

	/**
	 * Start plus timeout, without the 3-second margin used by isFusionExpired; isFusionActive
	 * compares against this value, and a parse failure returns the current time.
	 */
	public Date getFusionEnd() {
		try {
			return addSeconds(getFusionTimeout(), getFusionStart());
		} catch (ParseException e) {}
        return new Date();
	}

	public String getTracMsa2() {
		synchronized (this) {
			return prefs.getString("trac_msa_2", "");
		}
	}

	public void setLastError(String string) {
        putString("lastError", string);
	}

	public String getTracMsa1() {
		synchronized (this) {
			return prefs.getString("trac_msa_1", "");
		}
	}

	public void setLastErrorDescr(String string) {
        putString("lastErrorDescr", string);
	}

	/**
	 * Seconds left until start plus timeout, negative once that time has passed. Example: start
	 * 10:00:00, timeout 120, now 10:00:30 gives 30000 - 120000 = -90000 ms, which negated and
	 * divided gives 90. A parse failure returns 0.
	 */
	public int getFusionRemainingSeconds() {
		Date fusionStart = null;
		try {
			fusionStart = getFusionStart();
		} catch (ParseException e) {
			return 0;
		}
		String currDateStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
		try {
			Date currDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(currDateStr);
			// The cast applies to the bracketed millisecond difference, then negation, then
			// integer division by 1000, which truncates toward zero.
			return -(int)(currDate.getTime()-fusionStart.getTime() - getFusionTimeout()*1000)/1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	public void setLastErrorType(String string) {
        putString("lastErrorType", string);
	}

	/**
	 * Reads the timeout in seconds once (0 when absent) and then serves the static cache.
	 */
	public int getFusionTimeout() {
		synchronized (this) {
            if (cachedFusionTimeout == null) {
                cachedFusionTimeout = prefs.getInt("fusionTimeout", 0);
			}
			return cachedFusionTimeout;
		}
	}

	public void setFittingOriginal(String string) {
		synchronized (this) {
            putString("fittingOriginal", string);
		}
	}

	public String getIdLanguage() {
        return prefs.getString("idLanguage", "en");
	}

	public String getTopChangeOver() {
		synchronized (this) {
			return getString("top_changeOver", "");
		}
	}

	public void setIdFusion(String string) {
		synchronized (this) {
            putString("idFusion", string);
		}
	}

	public String getTopValue() {
		synchronized (this) {
            return getString("top_value", "");
		}
	}

	public void setLastFusionBarcodeTracOriginal(String string) {
		synchronized (this) {
            Log.i("barcode", "setLastFusionBarcodeTracOriginal");
            putString("last_fusion_barcode_trac_original", string);
		}
	}

	public boolean is2dScanned() {
		synchronized (this) {
			return prefs.getBoolean("2d_scanned", false);
		}
	}

	public String getTracMsa3() {
		synchronized (this) {
			return prefs.getString("trac_msa_3", "");
		}
	}

	/**
	 * An empty id is stored as "000000", the same default that getDateId falls back to.
	 */
	public void setIdDate(String newId) {
        if (newId.equals("")) newId = "000000";
        putString("idDate", newId);
	}

	public boolean isAndroid11() {
		synchronized (this) {
			return getString("isAndroid11", "0").equals("1");
		}
	}

	public String getProtocolTrace() {
        return prefs.getString("protocol_trace", "");
	}

	/**
	 * An empty id is stored as "000000", the same default that getTimeId falls back to.
	 */
	public void setIdTime(String newId) {
        if (newId.equals("")) newId = "000000";
        putString("idTime", newId);
	}

	/**
	 * Always returns true.
	 */
	public boolean isReady() {
		synchronized (this) {
            return true;
		}
	}

	public String getFileNameId() {
        return prefs.getString("fileNameId", "");
	}

	public void setIdJob(String idJob) {
		synchronized (this) {
            putString("idJob", idJob);
		}
	}

	public boolean isDatamatrixScanned() {
		synchronized (this) {
			return prefs.getBoolean("datamatrix_scanned", false);
		}
	}

	/**
	 * The default "0001" here differs from the "0000" that getNextNrWelding counts up from.
	 */
	public String getNrWelding() {
        return prefs.getString("nrWelding", "0001");
	}

	public void setSaveLastJobcode(String jobCode) {
		synchronized (this) {
            putString("save_last_jobcode", jobCode);
		}
	}

	public boolean isConfiguratorEnabled() {
		synchronized (this) {
			return prefs.getBoolean("configuratorEn", false);
		}
	}

	public boolean isRestartActivity() {
		synchronized (this) {
            return prefs.getBoolean("restartActivity", false);
		}
	}

	public void setIdJobOriginal(String string) {
		synchronized (this) {
            putString("idJobOriginal", string);
		}
	}

	public boolean isSmartcableEnabled() {
		synchronized (this) {
			return prefs.getBoolean("smartcableEn", false);
		}
	}

	public void setLastOperator(String barcodeOperator) {
		synchronized (this) {
            Log.i("development", "setLastOperator " + barcodeOperator);
            putString("idOperator", barcodeOperator);
		}
	}

	/**
	 * The scan mode treated as default; shouldResetScanMode compares the stored mode against it.
	 */
	public static final int DEFAULT_SCAN_MODE = 0;

	/** The last scan, as ViewPagerActivity hands it on: whether it was a 2D code. */
	public String getStoredScanType() {
		return String.valueOf(is2dScanned());
	}

	/**
	 * Returns the stored fitting original, the key that resetFusionIds and resetOperatorIds blank.
	 */
	public String getStoredScanValue() {
		return getFittingOriginal();
	}

	public void setScanMode(int scanMode) {
		synchronized (this) {
			putInt("scanMode", scanMode);
		}
	}

	public void setScanModeChanged(boolean changed) {
		synchronized (this) {
			putBoolean("scanModeChanged", changed);
		}
	}

	/**
	 * True only when a scan mode other than the default is stored; with no scanMode key the
	 * default is compared with itself and the result is false.
	 */
	public boolean shouldResetScanMode() {
		synchronized (this) {
			return prefs.getInt("scanMode", DEFAULT_SCAN_MODE) != DEFAULT_SCAN_MODE;
		}
	}
}
