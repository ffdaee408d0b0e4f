/*
 * Bin table with a count, a file name and parallel min, max and average arrays.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_SpeedTable {
    
	public int numberbins;
	public String filename;
	public int minvalues[];
	public int maxvalues[];
	public double avgvalues[];
}
