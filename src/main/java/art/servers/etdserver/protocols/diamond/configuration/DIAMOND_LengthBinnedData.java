/*
 * Parses a length-bin table from a message string: a bin count, a 12-character file name, then one
 * entry per bin except the last, which is derived from the bin before it. The layout of each entry
 * depends on the firmware version string.
 */
package art.servers.etdserver.protocols.diamond.configuration;

import art.servers.etdserver.protocols.diamond.Diamond_Message;

public class DIAMOND_LengthBinnedData{
	
    public int numberOfBins;
    public String fileName;
    public DIAMOND_LengthBins bins[];
    
    public String getData(){
        return "";
    }
    
    public DIAMOND_LengthBinnedData(String firmwareversion, String mensaje) throws Exception{
        Diamond_Message reader = new Diamond_Message();
        reader.setData(mensaje);
        
        numberOfBins=reader.get2X();
        fileName=reader.getString(12);
        bins = new DIAMOND_LengthBins[numberOfBins];
        // Reads numberOfBins-1 entries; any firmware string containing "5.", such as "5.02" or
        // "1.5", takes the three-field layout, while others are numbered from 1.
        for(int i=0;i<bins.length-1;i++){
        	if(firmwareversion.indexOf("5.")>-1) {
        		bins[i] = new DIAMOND_LengthBins(reader);
        	}else {
        		bins[i]=new DIAMOND_LengthBins(i+1, reader);
        	}
        }
        // Needs at least two bins, since with zero or one the index length-2 is out of range and
        // this throws; a previous max of 300 gives a last bin of 300..600.
        bins[bins.length-1] = new DIAMOND_LengthBins();
        bins[bins.length-1].bin = bins.length;
        bins[bins.length-1].minLength = bins[bins.length-2].maxLength;
        bins[bins.length-1].maxLength = bins[bins.length-2].maxLength*2;
    }
    
    public class DIAMOND_LengthBins{
    	
        public int bin;
        public int minLength;
        public int maxLength;
        
        public DIAMOND_LengthBins(){
        	
        }
        
        public DIAMOND_LengthBins(int binNumber, Diamond_Message reader){
            bin=binNumber;
            minLength=reader.get4Xr();
            maxLength=reader.get4Xr();
        }
        
        public DIAMOND_LengthBins(Diamond_Message reader){
            bin=reader.get4Xr();
            minLength=reader.get4Xr();
            maxLength=reader.get4Xr();
        }
    }   
}
