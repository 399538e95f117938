/*
 * Marker interface for video devices; it declares no members.
 */
package cyvavo.engine.controls.videoDevice;

public interface IVideo {
}
