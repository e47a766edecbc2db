package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One map. Its tiles are record mapId of the map layers file (MapLayer); its objects are in
 * "/" + layer.file + ".map": int mapId; UTF mapName; the MapData block (NPCs, shops, triggers,
 * int sceneId); byte n, n x chest {short col, row; byte lootIndex}; byte n, n x monster
 * {short col, row}; byte n, n x door {short col, row; byte nameIndex; short targetX, targetY};
 * byte n, n x UTF text. Tiles are 16x16 cells of the tile set "/tiles", numbered row by row.
 */
public class GameMap {
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public static int columns;
    public static int rows;

    public int mapId;
    public String mapName;
    public int sceneId;
    public Hero owner;
    public Vector triggers = new Vector();
    public Portal[] doors;
    public CameraTarget[] doorPositions;
    String[] texts;
    MapLayer layer;
    Tile[] tiles;
    Image buffer;
    private Vector sorted = new Vector();

    /** The map id stored at the head of a map file such as "map_shanding.map". */
    public int readMapId(String file) {
        int id = 0;
        try {
            DataInputStream in = ResourceLoader.openStream("/" + file);
            id = in.readInt();
            in.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return id;
    }

    /** Loads the map, spawns its NPCs, monsters and chests and centres the camera on owner. */
    public void load(int mapId, Hero owner) {
        this.mapId = mapId;
        this.owner = owner;
        layer = GameCanvas.loadMapLayer(mapId);
        columns = layer.columns;
        rows = layer.rows;
        if (tiles == null) {
            Image image = PngBuilder.loadImage("/tiles");
            int cols = image.getWidth() / tileWidth;
            tiles = new Tile[cols * (image.getHeight() / tileHeight)];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = new Tile();
                tiles[i].frames = new TileFrames(image, i % cols * tileWidth, i / cols * tileHeight);
                tiles[i].mode = 1;
            }
        }
        try {
            DataInputStream in = ResourceLoader.openStream("/" + layer.file + ".map");
            in.readInt();
            mapName = in.readUTF();
            MapData data = new MapData();
            data.load(in);
            sceneId = data.sceneId;
            for (int i = in.readByte(); i > 0; i--) {
                GameCanvas.chests.addElement(new Chest(in.readShort() * tileWidth + 8, in.readShort() * tileHeight + 8, in.readByte()));
            }
            for (int i = in.readByte(); i > 0; i--) {
                Monster monster = new Monster();
                monster.setPosition(in.readShort() * tileWidth + 8, in.readShort() * tileHeight + 8);
                GameCanvas.mapMonsters.addElement(monster);
            }
            doors = new Portal[in.readByte()];
            doorPositions = new CameraTarget[doors.length];
            for (int i = 0; i < doors.length; i++) {
                doorPositions[i] = new CameraTarget();
                doorPositions[i].setPosition(in.readShort() * tileWidth + 8, in.readShort() * tileHeight + 8);
                doors[i] = new Portal();
                doors[i].nameIndex = in.readByte();
                doors[i].targetX = in.readShort();
                doors[i].targetY = in.readShort();
            }
            texts = new String[in.readByte()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = in.readUTF();
            }
            in.close();
            data.init();
            for (int i = 0; i < data.events.length; i++) {
                triggers.addElement(data.events[i]);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        GameCanvas.cameraX = Math.max(0, Math.min(owner.x - GameCanvas.screenWidth / 2, pixelWidth() - GameCanvas.screenWidth));
        GameCanvas.cameraY = Math.max(0, Math.min(owner.y - GameCanvas.screenHeight / 2, pixelHeight() - GameCanvas.screenHeight));
        refresh();
    }

    /** Map change: drops the old map's chests and triggers, then loads. */
    public void loadMap(int mapId, Hero owner) {
        for (int i = 0; i < GameCanvas.chests.size(); i++) {
            ((Chest) GameCanvas.chests.elementAt(i)).release();
        }
        GameCanvas.chests.removeAllElements();
        triggers.removeAllElements();
        load(mapId, owner);
    }

    public void reset() {
        triggers.removeAllElements();
        layer = null;
        tiles = null;
        buffer = null;
    }

    /** Redraws the ground under the camera (GameCanvas.cameraX, cameraY) into the buffer. */
    public void refresh() {
        if (buffer == null) {
            buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        Graphics g = buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawTiles(g, layer.ground, 0, 0);
    }

    /** Nothing on the map animates by itself; actors and chests are updated by GameCanvas. */
    public void update() {
    }

    /** The ground, then chests, then monsters and NPCs from the top of the map down. */
    public void drawLayer(Graphics g) {
        g.drawImage(buffer, GameCanvas.shakeOffsetX, GameCanvas.shakeOffsetY, 0);
        for (int i = 0; i < GameCanvas.chests.size(); i++) {
            ((Chest) GameCanvas.chests.elementAt(i)).render(g);
        }
        sorted.removeAllElements();
        addSorted(GameCanvas.mapMonsters);
        addSorted(GameCanvas.mapNpcs);
        for (int i = 0; i < sorted.size(); i++) {
            ((Npc) sorted.elementAt(i)).render(g);
        }
    }

    private void addSorted(Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            Npc npc = (Npc) actors.elementAt(i);
            int j = 0;
            while (j < sorted.size() && ((Npc) sorted.elementAt(j)).y <= npc.y) {
                j++;
            }
            sorted.insertElementAt(npc, j);
        }
    }

    /** The upper tile layer (tile 0 = none), drawn over the actors. */
    public void drawOverlay(Graphics g) {
        drawTiles(g, layer.overlay, GameCanvas.shakeOffsetX, GameCanvas.shakeOffsetY);
    }

    private void drawTiles(Graphics g, byte[] cells, int offsetX, int offsetY) {
        int lastCol = Math.min(columns - 1, (GameCanvas.cameraX + GameCanvas.screenWidth) / tileWidth);
        int lastRow = Math.min(rows - 1, (GameCanvas.cameraY + GameCanvas.screenHeight) / tileHeight);
        for (int row = GameCanvas.cameraY / tileHeight; row <= lastRow; row++) {
            for (int col = GameCanvas.cameraX / tileWidth; col <= lastCol; col++) {
                int tile = cells[row * columns + col] & 0xFF;
                if (tile != 0 || cells == layer.ground) {
                    tiles[tile].draw(g, col * tileWidth - GameCanvas.cameraX + offsetX, row * tileHeight - GameCanvas.cameraY + offsetY);
                }
            }
        }
    }

    public boolean isBlocked(int col, int row) {
        return col < 0 || row < 0 || col >= columns || row >= rows || layer.blocked[row * columns + col] != 0;
    }

    public int pixelWidth() {
        return columns * tileWidth;
    }

    public int pixelHeight() {
        return rows * tileHeight;
    }

    public String getText(int index) {
        return texts[index];
    }
}
