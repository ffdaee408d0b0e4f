/*
 * Wraps one untyped Vector, datosCarriles, which is created empty on construction.
 */
package art.servers.etdserver.protocols.diamond.file;

import java.util.Vector;

public class Periodo {
	public Vector datosCarriles=new Vector();
	public Periodo(){
		
	}
}
