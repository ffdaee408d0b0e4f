/*
 * Holds bin counts as a lane-by-bin int matrix; valores2 stays an empty three-level array in both
 * constructors.
 */
package art.servers.etdserver.protocols.diamond.file;

public class DIAMOND_Binned {

	public int[][] valores;
	public int[][][] valores2;
	public DIAMOND_Binned() {
		valores=new int[0][0];
		valores2=new int[0][0][0];
	}
	
	public DIAMOND_Binned(int numeroCarriles, int numeroBins) {
		valores=new int[numeroCarriles][numeroBins];
		valores2=new int[0][0][0];
	}
}
