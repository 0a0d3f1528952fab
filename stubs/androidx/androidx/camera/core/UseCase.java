/*
 * Stand-in for CameraX's UseCase (not served here): what a camera is bound to do.
 */
package androidx.camera.core;

public abstract class UseCase {
}
