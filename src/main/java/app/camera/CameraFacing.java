/*
 * Assigns each camera direction a fixed integer, exposed as value.
 */
package app.camera;

public enum CameraFacing {
    FRONT(1),
    BACK(0),
    EXTERNAL(2);

    public final int value;

    CameraFacing(int value) {
        this.value = value;
    }

}
