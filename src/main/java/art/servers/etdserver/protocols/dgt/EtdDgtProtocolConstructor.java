/*
 * Declares an empty public class with no declared fields, constructors or methods.
 */
package art.servers.etdserver.protocols.dgt;

public class EtdDgtProtocolConstructor {
}
