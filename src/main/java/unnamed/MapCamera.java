package unnamed;

/** The camera of a map; its position is GameCanvas.areaIndex/cameraY. */
public class MapCamera {
    GameMap map;

    public MapCamera(GameMap map) {
        this.map = map;
    }
}
