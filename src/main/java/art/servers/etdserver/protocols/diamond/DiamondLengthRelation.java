/*
 * Pairs an integer classification with an int array of bins, starting at zero and empty.
 */
package art.servers.etdserver.protocols.diamond;

public class DiamondLengthRelation {
	public int lublinClassification;
	public int[] realBins;

	public DiamondLengthRelation() {
		this.lublinClassification = 0;
		this.realBins = new int[] {};
	}
}
