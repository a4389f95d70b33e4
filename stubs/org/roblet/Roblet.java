// Stand-in for the roblet API library (org.roblet), which no registry serves: only what genControl
// calls. A roblet is a serializable piece of work that a server runs with its Robot.
package org.roblet;

import java.io.Serializable;

public interface Roblet extends Serializable
{
  Object execute (Robot robot) throws Exception;
}
