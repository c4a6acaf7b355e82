/*
 * Builds the keyed text entries of a welding protocol report from two sources: the latest stored
 * welding record and a raw data-log string. The constructor first calls readXml, which resets the
 * fields and fills them from the latest welding's data file. It then calls fillHashMap, which
 * converts the raw log into pressure and temperature samples, stores the converted log through
 * PrefsStore, and runs AnalysisResult on the nominal parameters plus that log. It finally fills
 * the map with localized labels, nominal values, measured ranges and warning flags. Converting
 * each sample also updates the min/max trackers. Callers read the finished entries through
 * getValue.
 */
package app.fitting.label;

import android.content.Context;
import android.util.Log;

import app.prefs.FileManager;
import app.prefs.PrefsStore;
import app.sdr.AnalysisResult;
import app.sdr.WeldingDataFinder;

import eu.ralvoza.mobiscan.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProtocolReport {
	/**
	 * Parsed from the wall element only when that element is non-empty; otherwise it keeps the
	 * float default of 0. clearFields does not touch it. It is passed to the cooling time 2 and
	 * cooling pressure 2 formatters.
	 */
	float wallThicknessValue;
	private Context context;
	private PrefsStore dataSource;
	private FileManager configStore;
    /**
     * Formats the dimension suffix, the split cooling time 1 text and the cooling 2 rows, and
     * converts the measured cooling times.
     */
    private FittingLabelDecoder calculator;
	
	private String installDate;
	private String installTime;
	private String machineModel;
	private String diameter;
	private String standard;
	private String dimensionValue;
	private String sdr;
	private String operatorName;
	private String wallThickness;
	
	private String jobCode;
	private String weldingNumber;
	private String gps;
	private String heaterTemperature;
	private String dragPressure;
	private String equalizationPressure;
	private String soakPressure;
	private String soakTime;
	private String changeOverTime;
	private String dwellTime;
	private String coolingPressure1;
	private String coolingPressure2;
	private String coolingTime2;
	private String coolingTime1;
	
	private String coolTimeMin15;
	private String coolTimeMin25;
	private String coolTimeMin40;
	/**
	 * Each text is set together with its int counterpart by the trackers, so it stays null until a
	 * first sample reaches it.
	 */
	private String minCoolingTempText;
	private String maxCoolingTempText;
	private String minPressureText;
	private String maxPressureText;
	
	private String measureUnit;
	private String offset;
	private String writtenValues;
	private String serialNumber;
    /**
     * The minimum starts at 10000 and the maximum at 0, so the first temperature sets the minimum,
     * while the maximum only moves for readings above 0.
     */
    private int minCoolingTemp = 10000;
    private int maxCoolingTemp = 0;

    /**
     * Converted pressures are clamped to at least 0, so with a maximum starting at -100 the first
     * sample always sets both ends.
     */
    private int minPressure = 10000;
    private int maxPressure = -100;
	
	/**
	 * Taken from getTopChangeOver split on ";". It is used only when it has exactly three parts
	 * and a non-blank third part, which is compared against each record's first field.
	 */
	private String[] changeOverValues;
	/**
	 * Only numbers the temperature log lines; it affects no output.
	 */
	private int sequenceNumberInt = 1;
	/**
	 * The output map read by getValue. Keys are added only when their condition holds, so an
	 * absent key means that row does not apply to this report.
	 */
	private Map<String,String> values;
	
	/**
	 * readXml must run before fillHashMap. clearFields leaves offset at "0" and standard at "", so
	 * the later parseInt(offset) and standard.contains calls work even when no welding is stored.
	 * The calculator must also exist before fillHashMap uses it. The marker is stored unchanged
	 * under "marker".
	 */
	public ProtocolReport(String result, Context c, String marker, PrefsStore dataSource, FileManager configStore) {
		this.values = new HashMap<>();
		this.context = c;
		this.dataSource = dataSource;
		this.configStore = configStore;
	    this.calculator = new FittingLabelDecoder(c);
		this.readXml();
		
		fillHashMap(result, marker);
	}

    /**
     * Uses strict comparisons, so a repeated extreme value keeps the first text recorded for it.
     */
    private void trackPressure(int pressure) {
        if(pressure < this.minPressure) {
            minPressure = pressure;
            minPressureText = String.valueOf(pressure);
        }
        if(pressure > this.maxPressure) {
            maxPressure = pressure;
            maxPressureText = String.valueOf(pressure);
        }
    }

    /**
     * Applies raw * 0.075 - 50.569, clamps negatives to 0 and rounds half up. Example: raw 1000
     * gives 24.431, so "24"; raw 600 gives -5.569, so "0". A non-integer input throws
     * NumberFormatException.
     */
    private String convertPressure(String pressure) {
        double realPressure = (Integer.parseInt(pressure) * 0.075 - 50.569);
        if(realPressure < 0) {
            realPressure = 0;
        }

        String output = String.valueOf((int) Math.round(realPressure));

        // The rounded value, not the unrounded one, feeds the tracker, so the recorded range
        // matches the displayed samples.
        trackPressure(Integer.parseInt(output));

        return output;
    }

    /*
        Temperature values:
        TTOP = (Temperature recorded in data log * 0.0899 - 22.134)
        TOFFSET = (Compensation value in data log * (-0.2494) + 361.29)

        T[°C] = TTOP - TOFFSET + offset
     */
    private String computeTemperature(String temp, String compensation) {
        // The (int) cast truncates toward zero instead of rounding as the pressure does. Example:
        // temp 3000 gives 269.7 - 22.134 = 247.566, so 247.
        int realTemp = (int)(Integer.parseInt(temp) * 0.0899 - 22.134);
        // Example: compensation 1000 gives -249.4 + 361.29 = 111.89, so 111. With offset "0", temp
        // 3000 then yields 247 - 111 = 136.
        int compen = (int)(Integer.parseInt(compensation) * -0.2494 + 361.29);
        // The offset comes from the offset element, or "0" from clearFields, and must be an
        // integer string.
        int output = realTemp - compen + Integer.parseInt(offset);

        Log.i("development", sequenceNumberInt + ") tempTOP " + Integer.parseInt(temp) + "| temp calc: " + realTemp + " | offsetTop " + Integer.parseInt(compensation) + " | comp calc: " + compen);
        sequenceNumberInt ++;

        // Every computed temperature widens the heater temperature range shown in the report.
        trackTemperature(output);

        return String.valueOf(output);
    }
	
	/**
	 * This method riscrive la  stringa raw e la converte in stringa da visualizzare/plottare gestendo eventualmente l'aggiunta del change over point
	 * @param raw
	 */
	private void writeValuesToArray(String raw) {

        Log.i("pdf", "changeOverValues " + dataSource.getTopChangeOver());
        // The changeover record is considered only when the stored changeover has exactly three
        // parts and a non-blank third part.
        boolean addChangeOver =
                changeOverValues != null &&
                changeOverValues.length == 3 &&
                changeOverValues[2] != null &&
                changeOverValues[2].trim().length() > 0;


        Log.i("pdf", "entro in writeValueToArray");
        String output;
        // dividiamo i dati presenti nella stringa raw utilizzando il carattere di separazione ";"
        String[] values = raw.trim().split(";");

        int length = values.length;
        String[] tempArray;

		// Reset so that the output holds only this call's samples.
		writtenValues = "";

		// inizio popolamento array con nuovi valori
        // leggiamo tutti i singoli dati e separiamo i valori sfruttando la virgola
        for (int i1 = 0; i1 < values.length; i1++) {
            // Each record needs at least four comma-separated integer fields: the compared first
            // field, raw pressure, raw temperature and compensation. Fewer fields throw
            // ArrayIndexOutOfBoundsException.
            tempArray = values[i1].split(",");

            // inseriamo change over point se è il caso
            if(addChangeOver && Integer.parseInt(changeOverValues[2].trim()) < Integer.parseInt(tempArray[0].trim())) {
                writtenValues += "*" + changeOverValues[2] + "," + changeOverValues[0] + "," + changeOverValues[1] + ";";
                addChangeOver = false;
            }

            // Parsing and re-stringifying normalizes the field, so "007" becomes "7".
            output = String.valueOf(Integer.parseInt(tempArray[0].trim()));
            output += "," + convertPressure(tempArray[1].trim());
            output += "," + computeTemperature(tempArray[2].trim(), tempArray[3].trim());
            // chiudiamo la stringa con il carattere di separazione riga

			writtenValues += output + ";";


        }

        // Persisted so that fillHashMap can read the log back through getTopValue, stripping the
        // "*" before analysis.
        dataSource.setTopValue(writtenValues);
        Log.i("pdf", "leggo: " + writtenValues);
        Log.i("bthelper", " termino writeValueToArray + lunghezza array " + length);

	}
	
	/**
	 * Public, but computeTemperature also calls it, so any outside call widens the same range
	 * shown as the heater temperature.
	 */
	public void trackTemperature(int value){
    	if(value < minCoolingTemp)
    	{
    		minCoolingTemp = value;
            minCoolingTempText = String.valueOf(value);
    	}
    	if(value > maxCoolingTemp)
    	{
    		maxCoolingTemp = value;
            maxCoolingTempText = String.valueOf(value);
    	}
    }

	
	private void fillHashMap(String flow, String marker){
		Log.i("pdf", "fillHasMap");
        // This must be loaded before writeValuesToArray, which decides from it whether to insert
        // the changeover record.
        this.changeOverValues = dataSource.getTopChangeOver().split(";");
		
		
		Log.i("pdf", "data "+flow);
		
		writeValuesToArray(flow);

		// For any standard containing "DVS", the three minimum cooling times are joined, e.g.
		// "10", "12", "15" become "10/12/15". Any other standard passes cooling time 1 unchanged.
		String coolingTime15_25_40 = coolingTime1;

		if(standard.contains("DVS")) {
			coolingTime15_25_40 = coolTimeMin15 + "/" + coolTimeMin25 + "/" + coolTimeMin40;
		}

		int numberOfDLParameterMismatchs = 0;
		AnalysisResult result = null;
		try{
            Log.i("pdf", "getCP2 " + coolingPressure2);
            // AnalysisResult reads this array by position: an empty first slot, the nominal
            // values, the standard, the starless log, the diameter and a final "30". Reordering
            // the entries changes what is analysed.
            String[] my_list_param={"",
					/*Temperatura caldaia*/ heaterTemperature,
					/*Tempo RED introduzione*/ soakTime,
					/*Changeover time*/ changeOverTime,
					/*Dwell time*/ dwellTime,
					/*Cooling time 1 */ coolingTime15_25_40,
					/*Cooling time 2 */ coolingTime2,
					/*Pressione equalizzazione */ equalizationPressure,
					/*Pressione soak */ soakPressure,
					/*Pressione cool 1*/ coolingPressure1,
					/*Pressione cool 2 */ coolingPressure2,
					/*drag pressure*/dragPressure,
					/*standard*/standard,
					/*valori registrati*/dataSource.getTopValue().replace("*",""),
					/*diametro*/ diameter,
					"30"};
            result=new AnalysisResult(my_list_param);
            Log.i("pdf", "warnings " + result.warnings);
            Log.i("pdf", "warningsList " + result.warningsList);
            Log.i("pdf", "warningType " + result.warningType);
            Log.i("pdf", "minEqualizationPressure "+result.minEqualizationPressure);
            Log.i("pdf", "maxEqualizationPressure "+result.maxEqualizationPressure);
            Log.i("pdf", "minSoakPressure "+result.minSoakPressure);
            Log.i("pdf", "maxSoakPressure "+result.maxSoakPressure);
            Log.i("pdf", "soakTimeMeas "+result.soakTimeMeas);
            Log.i("pdf", "changeOverTimeMeas "+result.changeOverTimeMeas);
            Log.i("pdf", "dwellTimeMeas "+result.dwellTimeMeas);
            Log.i("pdf", "minCool1Pressure "+result.minCool1Pressure);
            Log.i("pdf", "maxCool1Pressure "+result.maxCool1Pressure);
            Log.i("pdf", "minCool2Pressure "+result.minCool2Pressure);
            Log.i("pdf", "maxCool2Pressure "+result.maxCool2Pressure);
            Log.i("pdf", "cool1TimeMeas "+result.cool1TimeMeas);
            Log.i("pdf", "cool2TimeMeas "+result.cool2TimeMeas);


        }catch(Exception e){
            // Any exception, including one from AnalysisResult itself, leaves result null. The
            // report then keeps its labels and nominal values but gets no warning texts, err flags
            // or analysis-based measured values.
            String error=(e.getMessage()!=null)?e.getMessage():e.toString();
            Log.i("pdf", "DLAnalysis exception " + error);
            result = null;
		}
		
		/*
		 * PROTOCOLLO TOP
		 */

			
			Log.i("pdf", "inizio scrittura protocollo TOP");



			values.put("general_label", context.getString(R.string.generalLabel));
			values.put("err_label",context.getString(R.string.warningLabel));

			values.put("operator_identity_label", context.getString(R.string.PDF_CNC2));
			values.put("operator_identity_value", operatorName);
			values.put("job_code_label", context.getString(R.string.param1_job_code));
			values.put("job_code_value", jobCode);
			values.put("date_of_installation_label", context.getString(R.string.PDF_CNC3));
			values.put("date_of_installation_value", installDate + " " + installTime);
			values.put("fusion_number_label", context.getString(R.string.PDF_CNC4));
			values.put("fusion_number_value", weldingNumber);
				
			
			values.put("pipedata_label", context.getString(R.string.pipeDataLabel));
			values.put("standard_label", context.getString(R.string.param1_machine_standard));
			values.put("standard_value", standard);
			values.put("dimension_label", context.getString(R.string.PDF_CNC8).trim());
			values.put("dimension_value", diameter + " " + measureUnit + calculator.formatSlashUnit(dimensionValue));
			values.put("sdr_label", context.getString(R.string.PDF_CNC9));
			values.put("sdr_value", sdr);

			values.put("fusiondata_label", context.getString(R.string.fusionDataLabel));
			values.put("NOM_label", context.getString(R.string.PDF_CNC35));
			values.put("REAL_label", context.getString(R.string.PDF_CNC36));
			values.put("heater_temperature_label", context.getString(R.string.PDF_CNC33));
			values.put("heater_temperature_nom", heaterTemperature + " "+ context.getString(R.string.UOM1));
			// Comes from the sample trackers rather than AnalysisResult, so this entry and the
			// recorded pressure range are filled even when the analysis failed.
			values.put("heater_temperature_act", minCoolingTempText + " " + context.getString(R.string.UOM1) + " / " + maxCoolingTempText + " " + context.getString(R.string.UOM1));
			values.put("pressure_recorded_label", context.getString(R.string.pressureRecorded));
			values.put("pressure_recorded_act", minPressureText + " " + context.getString(R.string.UOM3) + " / " + maxPressureText + " " + context.getString(R.string.UOM3));
			values.put("draging_pressure_label", context.getString(R.string.PDF_CNC13));
			values.put("draging_pressure_nom", dragPressure + " " + context.getString(R.string.UOM3));


			// For standards containing "NBN" both equalization pressure keys are omitted, and
			// getValue returns null for them.
			if(!standard.contains("NBN"))
			{
				values.put("equalization_pressure_label", context.getString(R.string.PDF_CNC14));
				values.put("equalization_pressure_nom", equalizationPressure + " " + context.getString(R.string.UOM3));
			}

			values.put("soak_pressure_label", context.getString(R.string.PDF_CNC15));
			values.put("soak_pressure_nom", context.getString(R.string.PDF_CNC38) + " " +  soakPressure + " " + context.getString(R.string.UOM3));
			values.put("soak_time_label", context.getString(R.string.PDF_CNC19));
			values.put("soak_time_nom", soakTime + " " + context.getString(R.string.UOM2));
			values.put("changeover_time_label", context.getString(R.string.PDF_CNC20));
			values.put("changeover_time_nom", changeOverTime + " " + context.getString(R.string.UOM2));
			values.put("dwell_time_label", context.getString(R.string.PDF_CNC39));
			values.put("dwell_time_nom", dwellTime + " " + context.getString(R.string.UOM2));
			values.put("cooling_time_1_label", context.getString(R.string.PDF_CNC21));

			// The returned text uses "%" to separate the main cooling time 1 display from a second
			// part.
			String reduced_time = calculator.formatTemperatureInfo(coolingTime1, standard, coolTimeMin40, coolTimeMin25, coolTimeMin15, coolingTime1, diameter, wallThickness);
			String[] coolingTimeParts = reduced_time.split("%");

			// Without "%", the whole text becomes the nominal value and the second part is "".
			// Text made only of "%" characters splits into an empty array, so the raw cooling time
			// 1 is used instead.
			String time1String = (coolingTimeParts != null && coolingTimeParts.length>0) ? coolingTimeParts[0] : coolingTime1;

			values.put("cooling_time_1_nom", time1String);

			String time1String_raw2 = (coolingTimeParts != null && coolingTimeParts.length>1) ? coolingTimeParts[1] : "";

			values.put("cooling_time_1_nom_raw2", time1String_raw2);

			values.put("cooling_pressure_1_label", context.getString(R.string.PDF_CNC16));
			values.put("cooling_pressure_1_nom", coolingPressure1 + " " + context.getString(R.string.UOM3));
			values.put("cooling_time_2_label", context.getString(R.string.PDF_CNC22));
            // When the wall element was empty, the formatter receives a wall thickness of 0.
            values.put("cooling_time_2_nom", calculator.formatLengthUom10(coolingTime2, standard, wallThicknessValue));

            values.put("cooling_pressure_2_label",context.getString(R.string.PDF_CNC17));
            values.put("cooling_pressure_2_nom", calculator.formatLengthUom3(coolingPressure2, standard, wallThicknessValue));

			values.put("gps_label", context.getString(R.string.PDF_CNC37));
			values.put("gps_value", gps);
			values.put("controlunit_label", context.getString(R.string.controlUnitLabel));
			values.put("model_label", context.getString(R.string.PDF_CNC27));
			values.put("model_value", machineModel);
			values.put("serial_number_label", context.getString(R.string.PDF_CNC28));
			values.put("serial_number_value", serialNumber);
			values.put("marker", marker);
			
			if(result!=null){
				boolean errori = false;
				// Warnings count as present whenever the list text is non-empty, whatever it
				// contains.
				boolean hasWarnings = result.warningsList.length() > 0;


					if(hasWarnings)
					{
						// contains is a substring test, so a code matches wherever its digits
						// appear in the list text. Paired codes set the same err key, but each
						// match increments the count: with "12" and "13" both present, the heater
						// flag is set once and the count becomes 2.
						if(result.warningsList.contains("12"))
						{
							errori=true;
                            values.put("heater_temperature_err", "W");
							++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("13"))
						{
							errori=true;
                            values.put("heater_temperature_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("15"))
						{
							errori=true;
                            values.put("equalization_pressure_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("16"))
						{
							errori=true;
                            values.put("equalization_pressure_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("18"))
						{
							errori=true;
                            values.put("soak_pressure_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("19"))
						{
							errori=true;
                            values.put("cooling_pressure_1_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("20"))
						{
							errori=true;
                            values.put("cooling_pressure_1_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("21"))
						{
							errori=true;
                            values.put("cooling_pressure_2_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("22"))
						{
							errori=true;
                            values.put("cooling_pressure_2_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("23"))
						{
							errori=true;
                            values.put("equalization_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}

						if(result.warningsList.contains("24"))
						{
							errori=true;
                            values.put("equalization_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("25"))
						{
							errori=true;
                            values.put("soak_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("26"))
						{
							errori=true;
                            values.put("soak_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("27"))
						{
							errori=true;
                            values.put("changeover_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("29"))
						{
							errori=true;
                            values.put("dwell_time_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("30"))
						{
							errori=true;
                            values.put("cooling_time_1_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("31"))
						{
							errori=true;
                            values.put("cooling_time_1_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("32"))
						{
							errori=true;
                            values.put("cooling_time_2_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						if(result.warningsList.contains("33"))
						{
							errori=true;
                            values.put("cooling_time_2_err", "W");
                            ++numberOfDLParameterMismatchs;

						}
						// qualsiasi warning nella lista attiva l'avviso, anche senza codici riconosciuti
						errori = true;
					}
				// These three keys are written whenever the analysis succeeded, holding "" when no
				// warning applies.
				String doubleErr = "";
				String doubleNom = "";
				String warningText = "";
				if(errori)
				{
					doubleNom = "";
					doubleErr = "";
					warningText = context.getString(R.string.PDF_CNC41);
					doubleErr = context.getString(R.string.PDF_CNC42);
					// PDF_CNC43 is chosen only when exactly one recognized code matched. Otherwise
					// PDF_CNC44 is used, including a count of 0 when the list held only
					// unrecognized codes. Example: "12,30" gives a count of 2, so PDF_CNC44.
					doubleNom = (numberOfDLParameterMismatchs == 1) ? context.getString(R.string.PDF_CNC43) : context.getString(R.string.PDF_CNC44);
				}

                values.put("warning_label", warningText);
                values.put("double_check_nom", doubleNom);
                values.put("double_check_err", doubleErr);

				// Each measured range is written only when both its minimum and maximum are
				// non-empty; otherwise the key stays absent.
				if(result.minEqualizationPressure.length() > 0 && result.maxEqualizationPressure.length() > 0){
                    values.put("equalization_pressure_act", result.minEqualizationPressure + " " + context.getString(R.string.UOM3) + "/" + result.maxEqualizationPressure + " " + context.getString(R.string.UOM3));
				}
				if(result.minSoakPressure.length() > 0 && result.maxSoakPressure.length() > 0)
                    values.put("soak_pressure_act", result.minSoakPressure + " " + context.getString(R.string.UOM3) + "/" + result.maxSoakPressure + " " + context.getString(R.string.UOM3));

                // Measured times carry a "~" prefix, while nominal times are plain.
                if(result.soakTimeMeas.length() > 0) {
                    values.put("soak_time_act", "~" + result.soakTimeMeas + " " + context.getString(R.string.UOM2));
                }

				if(result.changeOverTimeMeas.length() > 0) {
                    values.put("changeover_time_act", "~" + result.changeOverTimeMeas + " " + context.getString(R.string.UOM2));
                }

				if(result.dwellTimeMeas.length() > 0){
                    values.put("dwell_time_act", "~" + result.dwellTimeMeas + " " + context.getString(R.string.UOM2));
                }

				if(result.cool1TimeMeas.length() > 0) {
                    // Measured cooling times go through hexMinutesToTime and use UOM6, whereas the
                    // other times use UOM2.
                    values.put("cooling_time_1_act", "~" + calculator.hexMinutesToTime(result.cool1TimeMeas) + " " + context.getString(R.string.UOM6));
                }

				if(result.minCool1Pressure.length() > 0 && result.maxCool1Pressure.length() > 0){
                    values.put("cooling_pressure_1_act", result.minCool1Pressure + " " + context.getString(R.string.UOM3) + "/" + result.maxCool1Pressure + " " +  context.getString(R.string.UOM3));
                }

				if(result.cool2TimeMeas.length() > 0) {
                    values.put("cooling_time_2_act", "~" + calculator.hexMinutesToTime(result.cool2TimeMeas) + " " + context.getString(R.string.UOM6));
                }

				if(result.minCool2Pressure.length() > 0 && result.maxCool2Pressure.length() > 0){
                    values.put("cooling_pressure_2_act", result.minCool2Pressure + " " +  context.getString(R.string.UOM3) + "/" + result.maxCool2Pressure + " " + context.getString(R.string.UOM3));
                }

			}
			
		//FINE PROTOCOLLO TOP	
			Log.d("Protocol_DL", "fillHashMap completed: " + values.toString());

	}
	
	/**
	 * Fills the report fields from the latest welding's data file by matching each line against
	 * element tags.
	 */
	private void readXml(){


		this.clearFields();
		WeldingDataFinder finder = new WeldingDataFinder();
		// Without a latest welding, every field keeps its cleared value and nothing is read.
		if(finder.hasLatestWelding(this.configStore, this.context, true)) {

			installDate = finder.lastDate;
			installTime = finder.lastTime;


            // Lines are matched with startsWith on the untrimmed text, so an indented element is
            // ignored. A later line with the same tag overwrites an earlier one. Tags such as
            // "<cool_pr>" and "<cool_pr2>" do not collide, because the character after "pr"
            // differs.
            try (BufferedReader br = new BufferedReader(new FileReader(finder.dataXmlFile))) {
				String myDataLine;
				Log.i("filesmanager", "pathDataXML " + finder.dataXmlFile);
				while ((myDataLine = br.readLine()) != null) {
					Log.i("filesmanager", "leggo " + myDataLine);
					if (myDataLine.startsWith("<machine_model>")){
						machineModel = myDataLine.replace("<machine_model>", "");
						machineModel = machineModel.replace("</machine_model>", "").trim();
					}

					if (myDataLine.startsWith("<measure>")){
						measureUnit = myDataLine.replace("<measure>", "");
						measureUnit = measureUnit.replace("</measure>", "").trim();
					}
					if (myDataLine.startsWith("<sdr>")){
						sdr = myDataLine.replace("<sdr>", "");
						sdr = sdr.replace("</sdr>", "").trim();
					}
					if (myDataLine.startsWith("<drag_pressure>")){
						dragPressure = myDataLine.replace("<drag_pressure>", "");
						dragPressure = dragPressure.replace("</drag_pressure>", "").trim();

					}
					if (myDataLine.startsWith("<op_name>")){
						operatorName = myDataLine.replace("<op_name>", "");
						operatorName = operatorName.replace("</op_name>", "").trim();
					}
					if (myDataLine.startsWith("<job_code>")){
						jobCode = myDataLine.replace("<job_code>", "");
						jobCode = jobCode.replace("</job_code>", "").trim();
					}
					if (myDataLine.startsWith("<serial_nr>")){
						serialNumber = myDataLine.replace("<serial_nr>", "");
						serialNumber = serialNumber.replace("</serial_nr>", "").trim();
					}
					if (myDataLine.startsWith("<welding_nr>")){
						weldingNumber = myDataLine.replace("<welding_nr>", "");
						weldingNumber = weldingNumber.replace("</welding_nr>", "").trim();
					}
					if (myDataLine.startsWith("<he_temp>")){
						heaterTemperature = myDataLine.replace("<he_temp>", "");
						heaterTemperature = heaterTemperature.replace("</he_temp>", "").trim();
					}
					if (myDataLine.startsWith("<eq_pr>")){
						equalizationPressure = myDataLine.replace("<eq_pr>", "");
						equalizationPressure = equalizationPressure.replace("</eq_pr>", "").trim();
					}
					if (myDataLine.startsWith("<soak_pr>")){
						soakPressure = myDataLine.replace("<soak_pr>", "");
						soakPressure = soakPressure.replace("</soak_pr>", "").trim();
					}
					if (myDataLine.startsWith("<soak_time>")){
						soakTime = myDataLine.replace("<soak_time>", "");
						soakTime = soakTime.replace("</soak_time>", "").trim();
					}
					if (myDataLine.startsWith("<changeover>")){
						changeOverTime = myDataLine.replace("<changeover>", "");
						changeOverTime = changeOverTime.replace("</changeover>", "").trim();
					}
					if (myDataLine.startsWith("<dwell>")){
						dwellTime = myDataLine.replace("<dwell>", "");
						dwellTime = dwellTime.replace("</dwell>", "").trim();
					}
					if (myDataLine.startsWith("<cool_pr>")){
						coolingPressure1 = myDataLine.replace("<cool_pr>", "");
						coolingPressure1 = coolingPressure1.replace("</cool_pr>", "").trim();
					}
					if (myDataLine.startsWith("<cool_pr2>")){
						coolingPressure2 = myDataLine.replace("<cool_pr2>", "");
						coolingPressure2 = coolingPressure2.replace("</cool_pr2>", "").trim();
					}
					if (myDataLine.startsWith("<cool_time>")){
						coolingTime1 = myDataLine.replace("<cool_time>", "");
						coolingTime1 = coolingTime1.replace("</cool_time>", "").trim();

					}
					if (myDataLine.startsWith("<cool_time2>")){
						coolingTime2 = myDataLine.replace("<cool_time2>", "");
						coolingTime2 = coolingTime2.replace("</cool_time2>", "").trim();
					}

					if (myDataLine.startsWith("<cool_time_min15>")){
						coolTimeMin15 = myDataLine.replace("<cool_time_min15>", "");
						coolTimeMin15 = coolTimeMin15.replace("</cool_time_min15>", "").trim();
					}

					if (myDataLine.startsWith("<cool_time_min25>")){
						coolTimeMin25 = myDataLine.replace("<cool_time_min25>", "");
						coolTimeMin25 = coolTimeMin25.replace("</cool_time_min25>", "").trim();
					}

					if (myDataLine.startsWith("<cool_time_min40>")){
						coolTimeMin40 = myDataLine.replace("<cool_time_min40>", "");
						coolTimeMin40 = coolTimeMin40.replace("</cool_time_min40>", "").trim();
					}

					if (myDataLine.startsWith("<freq_camp>")){
						myDataLine.replace("<freq_camp>", "").replace("</freq_camp>", "").trim();
					}
					// This value is later passed to Integer.parseInt for every temperature sample,
					// so it must hold an integer.
					if (myDataLine.startsWith("<offset>")){
						offset = myDataLine.replace("<offset>", "");
						offset = offset.replace("</offset>", "").trim();
					}
					if (myDataLine.startsWith("<diameter>")){
						diameter = myDataLine.replace("<diameter>", "").replace("</diameter>", "").trim();
					}
					if (myDataLine.startsWith("<wall>")){
						wallThickness = myDataLine.replace("<wall>", "").replace("</wall>", "").trim();
						// the wall decides the WIS cooling 2 rows; NBN leaves it empty
						if (wallThickness.length() > 0) wallThicknessValue = Float.parseFloat(wallThickness);
					}

					if (myDataLine.startsWith("<standard>")){
						standard = myDataLine.replace("<standard>", "");
						standard = standard.replace("</standard>", "").trim();
					}
					if (myDataLine.startsWith("<gps>")){
						// Example: "<gps><lat>1.5</lat><lon>2.5</lon></gps>" becomes "1.5 / 2.5",
						// and "<gps></gps>" becomes "".
						gps = myDataLine.replace("<gps><lat>", "").replace("</lat><lon>", " / ");
						gps = gps.replace("</lon></gps>", "").replace("<gps></gps>", "");
					}


				}
			}catch (IOException e) {
				// A read error resets every cleared field, including the install date and time set
				// above, so partly read values are not kept.
				this.clearFields();
				Log.i("pdf","catch readXml() "+e.toString());
				e.printStackTrace();
			}
		}




	}
	
	/**
	 * offset is "0" so that parseInt succeeds, and the other strings are "" so that the later
	 * contains, length and concatenation calls never meet null.
	 */
	private void clearFields(){
		offset = "0";
		wallThickness = "";
		installDate = "";
		installTime = "";

		machineModel = "";
		standard = "";
		measureUnit = "";
		diameter = "";
		sdr = "";
		dragPressure = "";
		operatorName = "";
		jobCode = "";
		serialNumber = "";
		weldingNumber = "";
		heaterTemperature = "";
		equalizationPressure = "";
		soakPressure = "";
		soakTime = "";
		changeOverTime = "";
		dwellTime = "";
		coolingPressure1 = "";
		coolingPressure2 = "";
		coolingTime1 = "";
		coolingTime2 = "";
		coolTimeMin40 = "";
		coolTimeMin25 = "";
		coolTimeMin15 = "";
	}
	
	/**
	 * Returns null for a key that was never put, such as an err flag without its warning or any
	 * analysis value after a failed analysis; otherwise it returns the stored text.
	 */
	public String getValue(String key){
		if (!values.containsKey(key)) return null;
		if (values.containsKey(key)) return values.get(key);
		return "";
	}

}
