package art.servers.controller;

/**
 * A server thread; it ends its loop once exit is set.
 */
public class Controller extends Thread
{
  protected boolean exit = false;
}
