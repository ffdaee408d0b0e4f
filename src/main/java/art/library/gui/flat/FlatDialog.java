package art.library.gui.flat;

import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.GraphicsEnvironment;

/**
 * A message dialog; without a display the message goes to the error output.
 */
public class FlatDialog
{
  public static void showDialog(Component parent, String title, String message, boolean modal, byte type)
  {
    // Without a display, JOptionPane would throw HeadlessException, so the title and message are
    // printed instead.
    if (GraphicsEnvironment.isHeadless()) System.err.println(title + ": " + message);
    else JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
