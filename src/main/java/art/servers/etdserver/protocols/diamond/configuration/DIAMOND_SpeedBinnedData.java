/*
 * Holds a speed-bin table, filled either by parsing a message or from a fixed built-in table. The
 * parsing constructor reads a bin count, a 12-character file name and min/max pairs for every bin
 * but the last, which it derives from the bin before it. The no-argument constructor leaves bins
 * null: callers set numberOfBins, then call createBins or createBinsOld, which allocate the array
 * and fill ranges by index. Every filled bin's average is the float midpoint of its min and max.
 */
package art.servers.etdserver.protocols.diamond.configuration;

import art.servers.etdserver.protocols.diamond.Diamond_Message;

public class DIAMOND_SpeedBinnedData{
	
    public int numberOfBins;
    public String fileName;
    public DIAMOND_SpeedBins bins[];
    
    public String getData() {
    	return "";
    }
    
    /**
     * Requires at least two bins: with zero or one, bins.length-2 is negative, so building the
     * derived last bin throws an out-of-range exception.
     */
    public DIAMOND_SpeedBinnedData (String mensaje) throws Exception {
        Diamond_Message reader = new Diamond_Message();
        reader.setData(mensaje);
        
        numberOfBins=reader.get2X();
        fileName=reader.getString(12);
        bins = new DIAMOND_SpeedBins[numberOfBins];
        // Parsed entries are numbered from 1 in reading order, and each one takes its min and then
        // its max from the shared reader.
        for(int i=0;i<bins.length-1;i++){
        	bins[i]=new DIAMOND_SpeedBins(i+1, reader);
        }
        // The last bin starts at the previous bin's max and ends at double it; a previous max of
        // 2550 gives 2550..5100 with average 3825.0.
        bins[bins.length-1] = new DIAMOND_SpeedBins();
        bins[bins.length-1].bin = bins.length;
        bins[bins.length-1].minSpeed = bins[bins.length-2].maxSpeed;
        bins[bins.length-1].maxSpeed = bins[bins.length-2].maxSpeed*2;
        bins[bins.length-1].avgSpeed = ((float)bins[bins.length-1].minSpeed+(float)bins[bins.length-1].maxSpeed)/2.0f;
        
    }
    
    /**
     * Leaves numberOfBins at 0 and bins null until one of the create methods runs.
     */
    public DIAMOND_SpeedBinnedData() throws Exception{
        
    }
    
    /**
     * Uses numberOfBins as set beforehand, so 0 yields an empty array. Only indices 0 to 15 get
     * ranges, and any later bin keeps its number with min, max and average at zero. The ranges are
     * contiguous, mostly about 80 wide, and the last one runs up to 2550.
     */
    public void createBinsOld(){   
        bins = new DIAMOND_SpeedBins[numberOfBins];
        for(int i=0;i<numberOfBins;i++){
            bins[i]=new DIAMOND_SpeedBins();
            bins[i].bin=i+1;
            switch(i){
                // The first bin, 0..321, averages 160.5.
                case 0: bins[i].minSpeed=0;
                        bins[i].maxSpeed=321;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 1: bins[i].minSpeed=322;
                        bins[i].maxSpeed=401;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 2: bins[i].minSpeed=402;
                        bins[i].maxSpeed=481;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 3: bins[i].minSpeed=482;
                        bins[i].maxSpeed=562;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 4: bins[i].minSpeed=563;
                        bins[i].maxSpeed=642;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 5: bins[i].minSpeed=643;
                        bins[i].maxSpeed=723;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 6: bins[i].minSpeed=724;
                        bins[i].maxSpeed=803;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 7: bins[i].minSpeed=804;
                        bins[i].maxSpeed=884;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 8: bins[i].minSpeed=885;
                        bins[i].maxSpeed=964;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 9: bins[i].minSpeed=965;
                        bins[i].maxSpeed=1045;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 10: bins[i].minSpeed=1046;
                        bins[i].maxSpeed=1125;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 11: bins[i].minSpeed=1126;
                        bins[i].maxSpeed=1206;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 12: bins[i].minSpeed=1207;
                        bins[i].maxSpeed=1286;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 13: bins[i].minSpeed=1287;
                        bins[i].maxSpeed=1367;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                case 14: bins[i].minSpeed=1368;
                        bins[i].maxSpeed=1447;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                // The wider final range, 1448..2550, averages 1999.0.
                case 15: bins[i].minSpeed=1448;
                        bins[i].maxSpeed=2550;
                        bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
                        break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Same contract as createBinsOld, but with 17 ranges that are mostly 100 wide. Indices past 16
     * get only a bin number, and a count below 17 just keeps the leading ranges.
     */
    public void createBins(){   
        bins = new DIAMOND_SpeedBins[numberOfBins];
        for(int i=0;i<numberOfBins;i++){
	        bins[i]=new DIAMOND_SpeedBins();
	        bins[i].bin=i+1;
	        switch(i){
	            case  0: bins[i].minSpeed=0;
	                    bins[i].maxSpeed=300;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            // For example, index 1 becomes bin 2, covering 301..400 with average 350.5.
	            case  1: bins[i].minSpeed=301;
	                    bins[i].maxSpeed=400;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  2: bins[i].minSpeed=401;
	                    bins[i].maxSpeed=500;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  3: bins[i].minSpeed=501;
	                    bins[i].maxSpeed=600;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  4: bins[i].minSpeed=601;
	                    bins[i].maxSpeed=700;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  5: bins[i].minSpeed=701;
	                    bins[i].maxSpeed=800;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  6: bins[i].minSpeed=801;
	                    bins[i].maxSpeed=900;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  7: bins[i].minSpeed=901;
	                    bins[i].maxSpeed=1000;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  8: bins[i].minSpeed=1001;
	                    bins[i].maxSpeed=1100;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case  9: bins[i].minSpeed=1101;
	                    bins[i].maxSpeed=1200;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 10: bins[i].minSpeed=1201;
	                    bins[i].maxSpeed=1300;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 11: bins[i].minSpeed=1301;
	                    bins[i].maxSpeed=1400;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 12: bins[i].minSpeed=1401;
	                    bins[i].maxSpeed=1500;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 13: bins[i].minSpeed=1501;
	                    bins[i].maxSpeed=1600;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 14: bins[i].minSpeed=1601;
	                    bins[i].maxSpeed=1700;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            case 15: bins[i].minSpeed=1701;
	                    bins[i].maxSpeed=1800;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            // The final range, 1801..2550, averages 2175.5.
	            case 16: bins[i].minSpeed=1801;
	                    bins[i].maxSpeed=2550;
	                    bins[i].avgSpeed=((float)bins[i].minSpeed+(float)bins[i].maxSpeed)/2.0f;
	                    break;
	            default:
	                break;
	        }
        }
    }
    
    /**
     * One bin's number, integer bounds and float midpoint; as an inner class, each instance needs
     * an enclosing DIAMOND_SpeedBinnedData.
     */
    public class DIAMOND_SpeedBins{
    	
        public int bin;
        public int minSpeed;
        public int maxSpeed;
        public float avgSpeed;
        
        public DIAMOND_SpeedBins(){
        	
        }
        
        /**
         * Reads min and then max from the reader and derives the midpoint, so 0 and 300 give
         * 150.0.
         */
        public DIAMOND_SpeedBins(int binNumber, Diamond_Message reader){
            bin=binNumber;
            minSpeed=reader.get4Xr();
            maxSpeed=reader.get4Xr();
            avgSpeed=((float)minSpeed+(float)maxSpeed)/2.0f;
        }
    }   
}
