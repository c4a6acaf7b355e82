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
            File list[] = baseSavePathDir.listFiles();
            String testArray[] = new String[list.length];
            Integer testArray1[] = new Integer[list.length];
            int higher = 0;
            for (int i = 0; i < list.length; i++) {

                testArray[i] = list[i].getName();
                testArray1[i] = Integer.parseInt(testArray[i]);
                if(testArray1[i] > higher ) higher = testArray1[i];
            }

            //checks prepare the actual start date
            String startTimeTemp1;
            String startTimeTemp2;
            String startTimeTemp3;
            String startTimeResult;
            // Parsing as an integer drops a leading zero, and one is added back. 50307 becomes
            // "050307", giving lastDate "07/03/05".
            if (String.valueOf(higher).length()!= 6){
                startTimeResult = "0"+String.valueOf(higher);
            } else {
                startTimeResult =String.valueOf(higher);
            }

            startTimeTemp1 = startTimeResult.substring(0, 2);
            startTimeTemp2 = startTimeResult.substring(2,4);
            startTimeTemp3 = startTimeResult.substring(4,6);
            lastDate = startTimeTemp3+"/"+startTimeTemp2+"/"+startTimeTemp1;

            // searching the latest hh:mm
            String baseSavePathFolder = baseSavePath +"/"+String.valueOf(higher);
            File baseSavePathDir1 = new File(baseSavePathFolder);
            File list1[] = baseSavePathDir1.listFiles();
            String testArray2[] = new String[list1.length];
            Integer testArray3[] = new Integer[list1.length];
            int higher1 = 0;
            int temp;
            String startTimeTemp4 = "";
            for (int i = 0; i < list1.length; i++) {

                testArray2[i] = list1[i].getName();
                // check if folder is a welding or traceability
                if (this.isWeldingFolder(testArray2[i], c)) {
                    // if i'm in a welding folder compute the latest welding
                    testArray3[i] = Integer.parseInt(testArray2[i]);
                    // Ties keep the later entry. The result is padded back to six digits, so 1530
                    // becomes "001530", giving lastTime "00:15".
                    if(testArray3[i] >= higher1) {
                        higher1 = testArray3[i];
                        temp=higher1;
                        startTimeTemp4 = String.format("%06d", temp);
                    }
                }

            }

        String startTimeTemp5;
        String startTimeTemp6;
        // If no welding folder was found this is "", so substring throws and the method returns
        // false.
        String startTimeResult1 = startTimeTemp4;
        startTimeTemp5 = startTimeResult1.substring(0, 2);
        startTimeTemp6 = startTimeResult1.substring(2,4);
        lastTime = startTimeTemp5+":"+startTimeTemp6;

            if (checkXml) {
                // With checkXml set, only the data file in the latest time folder counts.
                // Otherwise any entry whose path contains ".pdf" is enough.
                dataXmlFile = new File(baseSavePathDir1 + File.separator + startTimeResult1 + File.separator+ c.getString(R.string.file_data));

                // checking for data.xml files
                if (dataXmlFile.exists()) {
                    Log.i("development", "pathDataXml " + dataXmlFile + " xml esiste");
                    return true;
                } else {
                    Log.i("development", "pathDataXml " + dataXmlFile + " xml non esiste");
                    return false;
                }
            } else {
                String checkPath = baseSavePathDir1 + File.separator+startTimeResult1+File.separator;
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
