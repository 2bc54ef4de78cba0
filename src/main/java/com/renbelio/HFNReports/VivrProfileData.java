/*
 * Counts items under a name. The count starts at zero and addItem raises it by one. The
 * constructor gives each instance a random ten-digit id from randInt.
 */
package com.renbelio.HFNReports;

import java.util.Random;

public class VivrProfileData {
	String name = "";
	long value = 0;
	long id = 0;

	public VivrProfileData(String name) {
		this.name = name;
		value = new Long(0);
		id = randInt();
	}

	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}

	public final long getValue() {
		return value;
	}

	/**
	 * The span is (2000000000 - 1000000000) + 1 = 1000000001, so nextInt gives 0 to 1000000000.
	 * Adding min shifts that to 1000000000 through 2000000000 inclusive, which stays below
	 * Integer.MAX_VALUE.
	 */
	public static long randInt() {
		int min = 1000000000;
		int max = 2000000000;
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    long randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;

	}
	public final void setValue(long pValue) {
		value = pValue;
	}
	public final long getId() {
		return id;
	}
	public final void setId(long id) {
		this.id = id;
	}
	
	public void addItem() {
		value ++;
	}
	/**
	 * An id of 1234567890 gives "id1234567890".
	 */
	public String getIdToString() {
		return "id" + String.valueOf(id);
	} 
	public String getValueToString() {
		return String.valueOf(value);
	}

}
