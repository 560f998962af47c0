/*
 * Appends text to a per-day log file on external storage, following each written message with a
 * blank line and a separator line.
 */
package com.fensanix.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerTool {
	
	public static void WriteLine(String value){		
		File logFile = GetLogFile();
		// Append mode keeps earlier entries of the same day; an IOException is only printed, never
		// passed to the caller.
		try (FileWriter fw = new FileWriter(logFile, true)) {
			fw.write(value + "\n");
			
			//write a line for seperating exception logs
			fw.write("\n");
			fw.write("----------------------------------------我是exception的分割线---------------------------------------------");
			fw.write("\n");
			
			fw.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static void WriteLine(String[] msgs){
		File logFile = GetLogFile();
		try (FileWriter fw = new FileWriter(logFile, true)) {
			// Each element goes on its own line; an empty array still writes the separator.
			for(int i=0;i<msgs.length;i++)
					fw.write(msgs[i]+"\n");
			
			//write a line for seperating exception logs
			fw.write("\n");
			fw.write("---------------------------------------------我是exception的分割线-------------------------------------------------");
			fw.write("\n");
			
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private static File GetLogFile(){
		String FilePath = Environment.getExternalStorageDirectory()+"/tijingling";		
		File sgDir = new File(FilePath);
		if (!sgDir.exists()){
			sgDir.mkdirs();
		}
			
		
		Date currentTime = new Date();
		// The date pattern makes one file per calendar day; the file itself is created by
		// FileWriter on first write, not here.
		SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
		String DateString = formatter.format(currentTime);
		String logFileName = DateString + ".txt";

		File logFile = new File(sgDir.getAbsolutePath()
					+ File.separator + logFileName);
		return logFile;
	}

}
