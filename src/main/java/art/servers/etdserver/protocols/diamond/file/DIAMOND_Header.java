/*
 * Header record for a data file: site and location, start and stop times as fields and strings,
 * format codes, and getters that turn two codes into names.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_Header {
    
	public String site;
	public String lanedirection;
	public String location;
	public int startmonth;
	public int startday;
	public int startyear;
	public int starthour;
	public int startminute;
	public String start="";
	public int stopmonth;
	public int stopday;
	public int stopyear;
	public int stophour;
	public int stopminute;
	public String stop="";
	public int storagemode;
	public int dateformat;
	public int numberformat;
	public int activelanes;
	public int unittype;
	public int unitversion;
	public boolean retrieved;

	/**
	 * Codes 1 to 4 map to names, and any other value, including 0, gives "Unknown".
	 */
	public String getStorageMode() {
		switch(storagemode) {
			case 0x1: {
				return "Raw";
			}
			case 0x2: {
				return "Binned";
			}
			case 0x3: {
				return "Count";			
			}
			case 0x4: {
				return "Sensor";
			}
			default: {
				return "Unknown";
			}
		}
	}
	/**
	 * Tests bits rather than equality; bit 0x1 is checked first, so 3 yields the first name and 2
	 * the second.
	 */
	public String getUnitType() {
		if((unittype&0x1)>0) {
			return "Unicorn";
		}else if((unittype&0x2)>0) {
			return "Phoenix";
		}else {
			return "Unknown";
		}
	}
}
