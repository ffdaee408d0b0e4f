/*
 * Holds integer counts in an array that starts empty.
 */
package art.servers.etdserver.protocols.diamond.file;

public class DIAMOND_Count {

	public int[] valores={};
	
	public DIAMOND_Count() {
		
	}
}
