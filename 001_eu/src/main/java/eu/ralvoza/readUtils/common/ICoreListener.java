package eu.ralvoza.readUtils.common;

/**
 * Empty base listener extended by the derived listener interfaces
 */
public interface ICoreListener {
}
