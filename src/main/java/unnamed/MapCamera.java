package unnamed;

/** The camera of a map; its position is GameCanvas.cameraX/cameraY. */
public class MapCamera {
    public MapCamera(GameMap map) {
    }
}
