package ixleNia.genControl.modules;

/**
 * A slot of the server, as the modules see it.
 */
public interface Slot  {
}
