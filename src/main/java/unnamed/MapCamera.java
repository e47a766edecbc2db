package unnamed;

/** The camera of a map; its position is GameCanvas.areaIndex/cameraY. */
public class MapCamera {
    public MapCamera(GameMap map) {
    }
}
