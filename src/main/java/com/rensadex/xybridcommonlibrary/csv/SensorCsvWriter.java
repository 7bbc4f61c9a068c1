/*
 * Writes sensor rows to a CSV file. open adds the SENSOR header to an empty file. The SensorInfo
 * overload of writeInfo writes the shared location columns and then the pressure column. The
 * RadioInfo version required by the base class writes nothing, so a call made through a CsvWriter
 * reference produces no row. The SensorInfo overload is reached only through a
 * SensorCsvWriter-typed reference with a SensorInfo argument.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.SensorInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SensorCsvWriter extends CsvWriter {
	
	protected SensorCsvWriter() {}
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);

		if(getLength() == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : SENSOR").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
		
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,").
				append("OBSERVATION_TYPE").append(",").
				append("PRESSURE,ACC_X,ACC_Y,ACC_Z,GYRO_X,GYRO_Y,GYRO_Z,MAG_X,MAG_Y,MAG_Z").
				append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, 
			RadioInfo radioInfo) throws IOException {}
	
	public void writeInfo(long utc, RXN_RefLocation_t location, 
			SensorInfo sensorInfo) throws IOException {		
		// location
		super.writeLocation(utc, location);
		
		// pressure
		super.write(Float.toString(sensorInfo.getPressure()));
		
		// These nine separators leave the ACC_X to MAG_Z columns empty, keeping the row at the
		// header's ten radio columns.
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(",");
		super.write(LINE_BREAK);
	}
}
