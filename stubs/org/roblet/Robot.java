// Stand-in for the roblet API library (org.roblet), which no registry serves: only what genControl
// calls. The Robot gives a running roblet the units that the server offers.
package org.roblet;

public interface Robot
{
  Unit getUnit (Class clazz);
}
