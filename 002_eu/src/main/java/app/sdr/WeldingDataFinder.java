package app.sdr;

import android.content.Context;
import android.util.Log;

import app.prefs.FileManager;

import eu.ralvoza.mobiscan.R;

import java.io.File;

// search the storage for the latest welding available in the proper folder
public class WeldingDataFinder {

    public String lastDate;
    public String lastTime;
    public File dataXmlFile;


    // check if the selected folder is a welding folder or some other folder
    private boolean isWeldingFolder(String name, Context context) {
        // Matching is by substring, so any name containing a daily or temp folder name is skipped.
        return !name.contains(context.getString(R.string.dir_daily_msa)) &&
                !name.contains(context.getString(R.string.dir_daily_cnc)) &&
                !name.contains(context.getString(R.string.dir_temp));
    }

    //check the latest stored welding (skipping daily and temp folders)
    //and return true if its data xml (or a pdf) exists, false otherwise
    public boolean hasLatestWelding(FileManager fileManager, Context c, boolean checkXml) {

        try {
            // searching the latest dd/mm/yy
            String baseSavePath = fileManager.getStorageRoot() + c.getString(R.string.default_dir) + c.getString(R.string.weldings_dir);
            File baseSavePathDir = new File(baseSavePath);
            // A missing directory returns null and a non-numeric name throws. Both end in the
            // catch and return false.
            File dateFolders[] = baseSavePathDir.listFiles();
            String dateNames[] = new String[dateFolders.length];
            Integer dates[] = new Integer[dateFolders.length];
            int latestDate = 0;
            for (int i = 0; i < dateFolders.length; i++) {

                dateNames[i] = dateFolders[i].getName();
                dates[i] = Integer.parseInt(dateNames[i]);
                if(dates[i] > latestDate ) latestDate = dates[i];
            }

            //checks prepare the actual start date
            String year;
            String month;
            String day;
            String latestDateName;
            // Parsing as an integer drops a leading zero, and one is added back. 50307 becomes
            // "050307", giving lastDate "07/03/05".
            if (String.valueOf(latestDate).length()!= 6){
                latestDateName = "0"+String.valueOf(latestDate);
            } else {
                latestDateName =String.valueOf(latestDate);
            }

            year = latestDateName.substring(0, 2);
            month = latestDateName.substring(2,4);
            day = latestDateName.substring(4,6);
            lastDate = day+"/"+month+"/"+year;

            // searching the latest hh:mm
            String baseSavePathFolder = baseSavePath +"/"+String.valueOf(latestDate);
            File latestDateDir = new File(baseSavePathFolder);
            File timeFolders[] = latestDateDir.listFiles();
            String timeNames[] = new String[timeFolders.length];
            Integer times[] = new Integer[timeFolders.length];
            int latestTime = 0;
            String latestTimeName = "";
            for (int i = 0; i < timeFolders.length; i++) {

                timeNames[i] = timeFolders[i].getName();
                // check if folder is a welding or traceability
                if (this.isWeldingFolder(timeNames[i], c)) {
                    // if i'm in a welding folder compute the latest welding
                    times[i] = Integer.parseInt(timeNames[i]);
                    // Ties keep the later entry. The result is padded back to six digits, so 1530
                    // becomes "001530", giving lastTime "00:15".
                    if(times[i] >= latestTime) {
                        latestTime = times[i];
                        latestTimeName = String.format("%06d", latestTime);
                    }
                }

            }

        String hours;
        String minutes;
        // If no welding folder was found latestTimeName is "", so substring throws and the
        // method returns false.
        hours = latestTimeName.substring(0, 2);
        minutes = latestTimeName.substring(2,4);
        lastTime = hours+":"+minutes;

            if (checkXml) {
                // With checkXml set, only the data file in the latest time folder counts.
                // Otherwise any entry whose path contains ".pdf" is enough.
                dataXmlFile = new File(latestDateDir + File.separator + latestTimeName + File.separator+ c.getString(R.string.file_data));

                // checking for data.xml files
                if (dataXmlFile.exists()) {
                    Log.i("development", "pathDataXml " + dataXmlFile + " xml esiste");
                    return true;
                } else {
                    Log.i("development", "pathDataXml " + dataXmlFile + " xml non esiste");
                    return false;
                }
            } else {
                String checkPath = latestDateDir + File.separator+latestTimeName+File.separator;
                File checkPathDir = new File(checkPath);
                File checkPathList[] = checkPathDir.listFiles();

                for (int i = 0; i < checkPathList.length; i++) {
                    Log.i("development", i + ") " + checkPathList[i]);
                    if (checkPathList[i].toString().contains(".pdf")) {
                        return true;
                    }
                }

                return false;

            }
        } catch (Exception e) {
            Log.i("development", "catch checkDataXmlExists "+e.toString());
            return false;
        }
    }
}
