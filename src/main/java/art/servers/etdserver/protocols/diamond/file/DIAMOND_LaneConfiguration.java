/*
 * Per-lane settings record whose getters turn the sensor, mode and count-only codes into display
 * text.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_LaneConfiguration {
	
	public int sensor;
	public int mode;
	public int countonly;
	public int numbergroups;
	public int group;
	public int sensordspacing;
	public int secondlooplength;
	public int operatornumber;
	public int lane;
	public String information;
	
	/**
	 * Only 0 and 1 are named, and any other value gives "Unknown".
	 */
	public String getSensor() {
		switch(sensor) {
			case 0x0: {
				return "Tubes";
			}
			case 0x1: {
				return "Loops";
			}
			default: {
				return "Unknown";
			}
		}
	}
	
	public String getMode() {
		switch(mode) {
			case 0x0: {
				return "Normal";
			}
			case 0x1: {
				return "Substract";
			}
			case 0x2: {
				return "Direction";
			}
			default: {
				return "Unknown";
			}
		}
	}

	/**
	 * Any nonzero value, negatives included, reads as "Yes".
	 */
	public String getCountOnly() {
		if(countonly==0) {
			return "No";
		}else {
			return "Yes";
		}
	}
}
