// Stand-in for the roblet API library (org.roblet), which no registry serves: only what genControl
// calls. Marker of every unit that a Robot hands out.
package org.roblet;

public interface Unit
{
}
