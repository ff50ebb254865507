/*
 * Holds the loaded tile map as static state and runs its per-frame update, tap-to-walk
 * pathfinding, tile actions and painting. loadMap reads one byte per cell from the map archive,
 * gives each cell a tile type and frame id, spawns entrance sprites, labels and markers, places
 * the player and allocates the search buffers; handleTouch dereferences those buffers, so it must
 * not run before a loadMap. handleTouch turns a short tap into a breadth-first path, and update
 * takes one step from that path each time the player's position equals its last recorded position.
 * paint draws sky, parallax background, stars, clouds and visible tiles in world coordinates.
 * paintSprites then merges the y-sorted actors, sprites and particles lists so that lower objects
 * overlap higher ones.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Application;
import main.GameMidlet;
import main.GameScreen;

public final class WorldMap {
  /**
   * -1 until the first map is loaded; loadMap stores the zero-based id (mapId - 1). During
   * loadMap's tile parsing it still holds the previous map's id, which is then used as the key for
   * the player's arrival tile.
   */
  public static int currentMapId = -1;
  public static Image pitImage;
  private static Image backgroundImage;
  /**
   * Indexed by entrance class id in addEntrance, so classes must stay below 16; loadMap nulls
   * every slot before parsing, and slot 15 is also filled for the shop tile.
   */
  public static Image[] tileImages = new Image[16];
  /**
   * One entry per cell at index row * mapWidth + column; first the raw byte read from the map,
   * then often replaced by a tileset frame id through setTileType or setTileAt.
   */
  public static short tileIds[];
  public static short mapWidth;
  public static short mapHeight;
  /**
   * Same indexing as tileIds; this gameplay classification is what tileAt, the path search and
   * onTileSelected read.
   */
  public static byte tileTypes[];
  public static MenuItem nextButton;
  public static TileSet tileSet;
  private static TileSet hitEffect, focusEffect;
  /**
   * Indexed by zero-based map id; -1 means the map has no background image, and any other value,
   * followed by timeOfDay, forms the entry name in the background archive.
   */
  public static byte backgroundIndices[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -1,
      1, 3, 3, 3, 3, 3, 2, -1, -1, 0, 0, 0, -1, 2, 2 };
  /**
   * 0 from 06:00 to 17:59 and 1 otherwise, as set in loadMap; it indexes dayColors and selects
   * tileset and background entries.
   */
  public static byte timeOfDay = 0;
  /**
   * Weather level stored by setLevel, -1 for none; loadMap re-creates the weather effect from it
   * and spawnStars needs it set.
   */
  public static byte pendingLevel = -1;
  /**
   * Each list is kept sorted by y (loadMap sorts sprites, update sorts the other two) because
   * paintSprites draws them by merging in y order.
   */
  public static Vector sprites = new Vector(), actors = new Vector(),
      particles = new Vector();
  /**
   * Drawn from MathUtil.random(2) in the constructor; spawnStars adds no stars while it is 0.
   */
  private static int weatherSeed = 0;
  /**
   * Null at night; otherwise four points that update moves one pixel left per frame and respawns
   * beyond the right edge.
   */
  private Point clouds[];
  /**
   * Each Point's value indexes starColors.
   */
  private static Vector stars = new Vector();
  private static int starColors[] = { 0xf1e74e, 0xe4f9f7, 0x7cded5, 0xbafbf6 };
  /**
   * Index 0 is the day sky colour and index 1 the night one, chosen by timeOfDay.
   */
  private static int dayColors[] = { 0x5dbef7, 0x000015 };
  /**
   * Cache keys: loadMap rebuilds the background image and tileset only when the background id or
   * the time of day differs from these.
   */
  public static int lastTimeOfDay = -1;
  private static int lastBackgroundId = -1;
  /**
   * Created only on pointer devices. x and y hold the tapped world position; value is the
   * tap-marker animation counter running 0 to 5.
   */
  private Point cursor;
  private static Overlay overlay = new Overlay();
  /**
   * The entity the target arrow is drawn above; update picks one within three tiles of the player
   * and drops it when it moves further away.
   */
  public static Entity focusTarget;
  public static Image pointerIcon;
  /**
   * Cycles 0 to 5; the arrow is lifted by pointerFrame / 2 pixels, giving a 0 to 2 pixel bob.
   */
  private int pointerFrame;
  private boolean touchHeld;
  /**
   * Camera position captured on the first dragging frame, so each later frame adds the total drag
   * to the same origin instead of adding it up frame by frame.
   */
  private int dragStartX, dragStartY;
  /**
   * -1 hides the tap marker; otherwise the draw transform, 0 or Entity.MIRROR, chosen from whether
   * the tap is left or right of the player.
   */
  private int focusFrame = -1;
  /**
   * Pixel offsets within a tile: the player's when the tap was made and the tap's own (y plus 3).
   * update places each path step at the same offset inside its tile.
   */
  private int heroOffsetX, heroOffsetY, targetOffsetX, targetOffsetY;
  /**
   * Indexed [column][row] and sized mapWidth by mapHeight in loadMap; true means closed to the
   * search.
   */
  private boolean visited[][];
  /**
   * Breadth-first queue of tiles packed as (row << 8) + column, with parent[k] holding the packed
   * tile that enqueued queue[k].
   */
  private short queue[];
  private short parent[];
  /**
   * Packed tiles from the target back toward the start, so update consumes it from the end.
   */
  private short path[];
  /**
   * Count of steps still to take; update decrements it before reading path[pathLength].
   */
  private static int pathLength = 0;
  /**
   * Current head of each list during the merge in paintSprites.
   */
  private Actor actorToDraw;
  private Actor spriteToDraw;
  private Actor particleToDraw;
  private Entity sentinelEntity = new Entity();
  private Sprite sentinelSprite = new Sprite(10000, 10000);
  /**
   * Read positions in actors, sprites and particles during the merge.
   */
  private int actorIndex;
  private int spriteIndex;
  private int particleIndex;

  /**
   * Loads the hit effect, pit image and pointer icon between opening and closing the effect
   * archive; the focus tile set and cursor exist only when the canvas reports pointer events, and
   * paint tests focusEffect before touching cursor.
   */
  public WorldMap() {
    new WorldObject(10000, 10000);
    pointerFrame = 0;
    ResourceLoader.openArchive("/effect.av");
    hitEffect = TileSet.load("hit", 50, 48);
    pitImage = ResourceLoader.loadImage("den");
    pointerIcon = ResourceLoader.loadImage("s0");
    if (Application.canvas.hasPointerEvents()) {
      focusEffect = new TileSet(ResourceLoader.loadImage("focus"), 21, 15);
      cursor = new Point();
    }
    ResourceLoader.closeArchive();
    nextButton = new MenuItem("Ti\u1EBFp", new NextAction(this));
    weatherSeed = MathUtil.random(2);
  }

  /**
   * Skips touch while the menu screen is current, on devices without pointer events, or while a
   * dialog, input or the menu is open or closing. A drag scrolls the camera; a release that moved
   * under 10 pixels in both axes is a tap that may start a walk along a searched path.
   */
  public final void handleTouch() {
    if (MenuScreen.getInstance() == GameScreen.currentScreen)
      return;
    if (!Application.canvas.hasPointerEvents())
      return;
    if (GameScreen.activeDialog != null || GameScreen.activeInput != null
        || GameScreen.menu.isOpen || GameScreen.menu.isClosing)
      return;
    // Distance from the press point to the current pointer; it drives the camera while dragging
    // and tells a tap from a drag on release.
    int dragX = GameScreen.pointerX - GameScreen.pressX;
    int dragY = GameScreen.pointerY - GameScreen.pressY;
    if (GameScreen.dragging) {
      if (!touchHeld) {
        dragStartX = Camera.x;
        dragStartY = Camera.y;
        touchHeld = true;
      }
      Camera.targetX = dragStartX + dragX;
      Camera.targetY = dragStartY + dragY;
      Camera.scrollTo(Camera.targetX + GameScreen.offsetX, Camera.targetY + GameScreen.offsetY);
      // Stored in tenths of a second (milliseconds / 100).
      if (MathUtil.abs(dragX) > 0 || MathUtil.abs(dragY) > 0)
        Camera.lastScrollTime = System.currentTimeMillis() / 100L;
    }
    if (GameScreen.released) {
      touchHeld = false;
      // Example: pressed at x 50 and released at x 58 is 8 pixels, a tap; at x 60 it is 10 and
      // ends here as a drag.
      if (MathUtil.abs(dragX) >= 10 || MathUtil.abs(dragY) >= 10)
        return;
      // Screen press point plus camera gives the world pixel position.
      cursor.x = GameScreen.pressX + Camera.x;
      cursor.y = GameScreen.pressY + Camera.y;
      // 0x30 is the fallback for taps whose computed index is outside the map; it is neither 39,
      // walkable nor a door, so such taps end at the next check.
      int tileType = 0x30;
      if (((cursor.y / 24) * mapWidth + cursor.x / 24) >= 0
          && ((cursor.y / 24) * mapWidth + cursor.x / 24) < tileTypes.length)
        tileType = tileAt(cursor.x, cursor.y);
      // Only type 39, the types isWalkableTile lists and door types can be tapped as a
      // destination.
      if (tileType != 39 && !isWalkableTile(tileType) && !isDoorTile(tileType))
        return;
      // Restarts the marker animation at its first frame.
      cursor.value = 0;
      // A new walk starts only when the player is idle (0) or already on a tap walk (-5).
      if (GameMidlet.player.moveState != 0 && GameMidlet.player.moveState != -5)
        return;
      // -5 is the state update checks to feed path steps to the player.
      GameMidlet.player.moveState = -5;
      GameMidlet.player.targetIndex = -1;
      GameMidlet.player.lastX = GameMidlet.player.x;
      GameMidlet.player.lastY = GameMidlet.player.y;
      // Example: player at x 130 gives heroOffsetX 130 % 24 = 10, so each step aims 10 pixels into
      // its tile.
      heroOffsetX = GameMidlet.player.x % 24;
      heroOffsetY = GameMidlet.player.y % 24;
      targetOffsetX = cursor.x % 24;
      targetOffsetY = (cursor.y % 24) + 3;
      if (GameMidlet.player.x > cursor.x)
        focusFrame = Entity.MIRROR;
      else
        focusFrame = 0;
      // Tap inside the player's own tile: no search, move straight to the tap.
      if ((GameMidlet.player.x / 24 == cursor.x / 24) && (GameMidlet.player.y / 24 == cursor.y / 24)) {
        pathLength = 0;
        GameMidlet.player.moveTo(cursor.x, cursor.y);
        return;
      }
      int heroTileX = GameMidlet.player.x / 24;
      int heroTileY = GameMidlet.player.y / 24;
      int targetTileX = cursor.x / 24;
      int targetTileY = cursor.y / 24;
      int queueLen = 1;
      int queuePos = 0;
      // Direction tables in visiting order: d 0 is up, 1 left, 2 right, 3 down; this order decides
      // which of several equal-length paths the search returns.
      int dx[] = new int[4];
      dx[2] = 1;
      dx[1] = -1;
      int dy[] = new int[4];
      dy[3] = 1;
      dy[0] = -1;
      boolean found = false;
      // Clears the buffers and opens only cells of type 39 or a walkable type; cell i is column i
      // % mapWidth, row i / mapWidth.
      for (int i = 0; i < (visited.length * visited[0].length); i++) {
        queue[i] = 0;
        parent[i] = 0;
        path[i] = 0;
        if (tileTypes[i] == 39 || isWalkableTile(tileTypes[i]))
          visited[i % mapWidth][i / mapWidth] = false;
        else
          visited[i % mapWidth][i / mapWidth] = true;
      }
      // A door target is opened so the search can end on it, although door cells are otherwise
      // closed.
      int targetType = tileAt((targetTileX * 24), targetTileY * 24);
      if (isDoorTile(targetType))
        visited[targetTileX][targetTileY] = false;
      // Breadth-first search from the hero's tile; queue entries pack a tile as (row << 8) + column
      queue[0] = (short) ((heroTileY << 8) + heroTileX);
      // Runs until the target is enqueued or the queue is drained without reaching it.
      while (!found && queuePos < queueLen) {
        // Low 8 bits are the column and the rest the row, so the packing only holds for columns
        // below 256.
        int curX = queue[queuePos] & 0xFF;
        int curY = queue[queuePos] >> 8;
        for (int d = 0; d < 4 && !found; d++) {
          int nx = curX + dx[d];
          int ny = curY + dy[d];
          if ((nx >= 0 && nx < visited.length && ny >= 0 && ny < visited[0].length)
              && !visited[nx][ny]) {
            // The parent is stored at the same index the new tile takes, which is what the
            // walk-back below relies on.
            parent[queueLen] = queue[queuePos];
            queue[queueLen++] = (short) ((ny << 8) + nx);
            visited[nx][ny] = true;
            // Found is set at enqueue time, so the target is always the last queue entry when the
            // search succeeds.
            if (targetTileX == nx && targetTileY == ny)
              found = true;
          }
          // Once the queue holds as many entries as there are cells, the search stops and reports
          // found, so the walk-back starts from whatever tile was enqueued last.
          if (queueLen >= (visited.length * visited[0].length)) {
            found = true;
            break;
          }
        }
        queuePos++;
      }
      pathLength = 0;
      if (found) {
        // Walks back from the last entry: each round scans the queue for the entry equal to
        // parent[idx] and appends it, until index 0, the start, is reached. Example: start row 2
        // column 1 is 513 at queue[0]; its up neighbour 257 at queue[1] with parent 513 is the
        // target, giving path [257, 513].
        int idx = queueLen - 1;
        path[pathLength++] = queue[idx];
        while (idx > 0) {
          for (int k = 0; k < queueLen; k++)
            if (queue[k] == parent[idx]) {
              idx = k;
              path[pathLength++] = queue[idx];
              break;
            }
        }
      }
      // Drops the start tile from the count: with path [257, 513] this leaves 1, and update's
      // first decrement reads path[0], the target.
      pathLength--;
      // Without a path the marker is hidden; moveState is still -5, so update's next decrement
      // takes pathLength to -1 and sets the player idle.
      if (!found) {
        pathLength = 0;
        focusFrame = -1;
        return;
      }
    }
  }

  /**
   * Advances the camera, feeds the next path step when the player is on a tap walk and standing
   * still, updates and re-sorts the object lists, moves clouds, maintains the focus target and
   * updates the overlay if active.
   */
  public final void update() {
    Camera.getInstance().update();
    if (GameMidlet.player.moveState == -5) {
      // A new step is issued only when the player's position equals its recorded last position.
      if (GameMidlet.player.lastX == GameMidlet.player.x && GameMidlet.player.lastY == GameMidlet.player.y) {
        pathLength--;
        // Path used up: end the walk and hide the marker.
        if (pathLength < 0) {
          GameMidlet.player.moveState = 0;
          focusFrame = -1;
        } else {
          int tx = path[pathLength] & 0xFF;
          int ty = path[pathLength] >> 8;
          // Step target keeps the player's offset inside the tile. Example: tile column 5 with
          // heroOffsetX 7 gives x 127.
          int dx = tx * 24 + heroOffsetX;
          int dy = ty * 24 + heroOffsetY;
          // Checked as a displacement from the player's current position.
          boolean blocked = GameMidlet.player.isBlocked(dx - GameMidlet.player.x, dy - GameMidlet.player.y);
          if (!blocked) {
            // When the player's row is at or below the step's row and stepTo returns true, the
            // whole walk ends here.
            if (GameMidlet.player.y / 24 >= dy / 24 && GameMidlet.player.stepTo(dx, dy)) {
              pathLength = 0;
              GameMidlet.player.moveState = 0;
              focusFrame = -1;
            } else {
              // With a later step still queued and differing sub-tile x offsets, this looks one
              // step ahead; when that step changes both column and row from the player's, the
              // current step's offsets are taken from whichever tile shares its row or column, and
              // later steps switch to the tap's offsets.
              if (pathLength > 0 && heroOffsetX != targetOffsetX) {
                int px = (path[pathLength - 1] & 0xFF)
                    * 24
                    + heroOffsetX;
                int py = (path[pathLength - 1] >> 8) * 24
                    + heroOffsetY;
                if (px / 24 != GameMidlet.player.x / 24 && py / 24 != GameMidlet.player.y / 24) {
                  int xOff = 0;
                  int yOff = 0;
                  if (dy / 24 == py / 24)
                    yOff = targetOffsetY;
                  if (GameMidlet.player.y / 24 == dy / 24)
                    yOff = heroOffsetY;
                  if (dx / 24 == px / 24)
                    xOff = targetOffsetX;
                  if (GameMidlet.player.x / 24 == dx / 24)
                    xOff = heroOffsetX;
                  dx = tx * 24 + xOff;
                  dy = ty * 24 + yOff;
                  heroOffsetX = targetOffsetX;
                  heroOffsetY = targetOffsetY;
                }
              }
              // The player is never moved onto a door tile by this path; walkMode 1 is set before
              // each move.
              if (!isDoorTile(tileAt(dx, dy))) {
                GameMidlet.player.walkMode = 1;
                GameMidlet.player.moveTo(dx, dy);
              }
            }
          } else
            pathLength = 0;
        }
      }
    }
    // Actors are sorted after updating because their y may change; particles are sorted before
    // their update; sprites are not re-sorted here.
    if (actors.size() > 0) {
      for (int i = 0; i < actors.size(); i++) {
        Actor actor = (Actor) actors.elementAt(i);
        actor.update();
      }
      sortByY(actors);
    }
    if (particles.size() > 0) {
      sortByY(particles);
      for (int i = 0; i < particles.size(); i++) {
        Actor particle = (Actor) particles.elementAt(i);
        particle.update();
      }
    }
    if (sprites.size() > 0) {
      for (int i = 0; i < sprites.size(); i++) {
        Actor sprite = (Actor) sprites.elementAt(i);
        sprite.update();
      }
    }
    // Example: with the camera at x 500 a cloud that reaches x 399 jumps to 500 + width + 30 plus
    // a multiple of 50, at a height of -110 minus a multiple of 10.
    if (clouds != null)
      for (int i = 0; i < clouds.length; i++) {
        clouds[i].x--;
        if (clouds[i].x < (Camera.x - 100)) {
          clouds[i].x = Camera.x + GameScreen.width + 30
              + (MathUtil.random(10) * 50);
          clouds[i].y = -110 - (MathUtil.random(6) * 10);
        }
      }
    int actorCount = actors.size();
    // Focus logic only runs with at least two actors and a loaded map.
    if (actorCount >= 2 && currentMapId != -1) {
      if (focusTarget == null) {
        // Picks the first actor in list order, other than the player and companions, whose
        // distance divided by 24 is under 3 on both axes; 71 pixels gives 2 and qualifies, 72
        // gives 3 and does not.
        for (int i = 0; i < actorCount; i++) {
          Entity entity = (Entity) actors.elementAt(i);
          if (entity == GameMidlet.player || (entity instanceof Companion))
            continue;
          if (MathUtil.abs(entity.x - GameMidlet.player.x)
              / 24 >= 3
              || MathUtil.abs(entity.y - GameMidlet.player.y) / 24 >= 3)
            continue;
          focusTarget = entity;
          if (entity instanceof Avatar)
            HudController.selectedAvatar = (Avatar) actors.elementAt(i);
          break;
        }
      } else if (MathUtil.abs(focusTarget.x - GameMidlet.player.x)
          / 24 >= 3
          || MathUtil.abs(focusTarget.y - GameMidlet.player.y) / 24 >= 3) {
        focusTarget = null;
        HudController.selectedAvatar = null;
      }
    }
    if (Overlay.active)
      overlay.update();
  }

  /**
   * Moves focus to the next actor after the current one that passes the same three-tile test,
   * wrapping to the list start. The current target is found by id, skipping companions; if it is
   * not found the search starts after index 0. The wrap loop includes the old index, so a lone
   * candidate is chosen again; with none, focusTarget ends null.
   */
  public static void focusNext() {
    if (focusTarget == null)
      return;
    int focusIdx = 0;
    int count = actors.size();
    for (int i = 0; i < count; i++) {
      Entity actor = (Entity) actors.elementAt(i);
      if (actor instanceof Companion)
        continue;
      if (actor.id == focusTarget.id) {
        focusIdx = i;
        break;
      }
    }
    focusTarget = null;
    for (int i = focusIdx + 1; i < count; i++) {
      Entity entity = (Entity) actors.elementAt(i);
      if (entity instanceof Companion)
        continue;
      if (entity == GameMidlet.player)
        continue;
      if ((Math.abs(entity.x - GameMidlet.player.x) / 24) >= 3)
        continue;
      if ((Math.abs(entity.y - GameMidlet.player.y) / 24) >= 3)
        continue;
      focusTarget = entity;
      if (entity instanceof Avatar)
        HudController.selectedAvatar = (Avatar) actors.elementAt(i);
      break;
    }
    if (focusTarget == null) {
      for (int i = 0; i <= focusIdx; i++) {
        Entity entity = (Entity) actors.elementAt(i);
        if (entity instanceof Companion)
          continue;
        if (entity == GameMidlet.player)
          continue;
        if ((Math.abs(entity.x - GameMidlet.player.x) / 24) >= 3)
          continue;
        if ((Math.abs(entity.y - GameMidlet.player.y) / 24) >= 3)
          continue;
        focusTarget = entity;
        if (entity instanceof Avatar)
          HudController.selectedAvatar = (Avatar) actors.elementAt(i);
        break;
      }
    }
  }

  /**
   * Returns true only for the listed type values, including -1; every other type, and the -2
   * tileAt gives outside the map, is false. The path search opens these cells and handleTouch
   * accepts them as tap targets.
   */
  private static boolean isWalkableTile(int tileType) {
    if (tileType != -1 && tileType != 10 && tileType != 19 && tileType != 57
        && tileType != 62
        && tileType != 0 && tileType != 1 && tileType != 2 && tileType != 3
        && tileType != 4
        && tileType != 5 && tileType != 6 && tileType != 7 && tileType != 8
        && tileType != 12
        && tileType != 11 && tileType != 14 && tileType != 15 && tileType != 16
        && tileType != 13
        && tileType != 25 && tileType != 24 && tileType != 52 && tileType != 53
        && tileType != 9
        && tileType != 58 && tileType != 63 && tileType != 59 && tileType != 64
        && tileType != 56
        && tileType != 30 && tileType != 31 && tileType != 33
        && tileType != 32 && tileType != 21 && tileType != 68
        && tileType != 69
        && tileType != 70 && tileType != 17 && tileType != 18 && tileType != 51)
      return false;
    return true;
  }

  /**
   * Returns true only for the listed types; the path search keeps these closed except when one is
   * the tap target, and update never moves the player onto one.
   */
  private static boolean isDoorTile(int tileType) {
    if (tileType != 55 && tileType != 36 && tileType != 37 && tileType != 49
        && tileType != 27
        && tileType != 28 && tileType != 29 && tileType != 43 && tileType != 44
        && tileType != 45
        && tileType != 46 && tileType != 42 && tileType != 47 && tileType != 66
        && tileType != 54
        && tileType != 38 && tileType != 35 && tileType != 67
        && tileType != 40)
      return false;
    return true;
  }

  /**
   * tileX and tileY are world pixels, since tileAt divides them by 24. Runs the action for the
   * tile type there and returns false only when the type has no case; handled types return true
   * even when no action happens, such as 27 on maps 18 and 19 or 42 without a matching quest.
   */
  public final boolean onTileSelected(int tileX, int tileY) {
    boolean result = true;
    int tile = tileAt(tileX, tileY);
    switch (tile) {
      case -1: {
        HudController.getInstance().closeAll();
        // Zero-based map 25 additionally calls leaveHouse.
        if (currentMapId == 25) {
          HouseController.leaveHouse();
        }
        // Type -1 comes from tile id 127 in loadMap, which also anchors the overlay.
        overlay.setMode((byte) -1);
        break;
      }
      // Types 0 to 8 come from tile ids 118 to 126 in loadMap; the tile type itself is passed to
      // changeMap.
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 11:
      case 13:
      case 14:
      case 15:
      case 16:
      case 18: {
        HudController.getInstance().closeAll();
        MapRequest.getInstance().changeMap(tile, -1);
        break;
      }
      case 9: {
        // The prompt is confirmed through ExitMapAction; type 9 comes from tile id 133 in loadMap.
        GameScreen.confirm("Bạn có muốn thoát không ?", new ExitMapAction(this));
        break;
      }
      case 10: {
        GameScreen.closeDialog();
        HudController.getInstance().closeAll();
        HudController.openWorldMap();
        break;
      }
      case 12: {
        GameScreen.confirm("Bạn có muốn thoát không ?", new ExitAreaAction(this));
        break;
      }
      // On zero-based map 57 this type leaves the market zone; elsewhere it is a plain map change
      // like the cases above.
      case 17: {
        if (currentMapId == 57) {
          GameScreen.closeDialog();
          MarketController.exitZone();
          break;
        }
        HudController.getInstance().closeAll();
        MapRequest.getInstance().changeMap(tile, -1);
        break;
      }
      case 19: {
        GameScreen.closeDialog();
        HudController.getInstance().closeAll();
        MapRequest.getInstance().changeMap(19, -1);
        break;
      }
      case 21: {
        ArenaController.openLobby();
        break;
      }
      case 24: {
        GameScreen.closeDialog();
        HouseController.visitHouse(GameMidlet.player.id);
        break;
      }
      case 25: {
        HouseController.getInstance().openDoor();
        break;
      }
      case 27:
      case 56:
        // Skipped on zero-based maps 18 and 19.
        if (currentMapId != 18 && currentMapId != 19)
          MarketController.getInstance().openFor(GameMidlet.player);
        break;
      case 28: {
        HouseController.getInstance().openStorage();
        break;
      }
      case 29: {
        GameScreen.closeDialog();
        MapRequest.getInstance().joinMap(HudController.homeMapId);
        break;
      }
      // loadMap gives these four types, in order, to the first four id-69 tiles on maps 10 and 19,
      // so tile - 30 is slot 0 to 3; the current map is kept as the return target.
      case 30:
      case 31:
      case 32:
      case 33: {
        HudController.returnMapId = currentMapId;
        HudController.getInstance().openHouseSlot(tile - 30);
        break;
      }
      case 36: {
        HudController.getInstance().openItemPanel("Thức ăn", 4);
        break;
      }
      case 37: {
        HudController.getInstance().openItemPanel("Thức ăn", 5);
        break;
      }
      // Converts the point to a tile and looks for a quest location there whose value equals the
      // one-based map id, the same key spawnMapObjects used when it marked the cell as 42. The
      // first match shows the quest text with OK and close options.
      case 42: {
        WorldMap world = GameScreen.worldMap;
        int col = tileX / 24;
        int row = tileY / 24;
        if (GameData.quests != null) {
          for (int i = 0; i < GameData.quests.size(); i++) {
            Quest task = (Quest) GameData.quests.elementAt(i);
            for (int j = 0; j < task.locations.size(); j++) {
              Point point = (Point) task.locations.elementAt(j);
              if (point.x == col && point.y == row && (currentMapId + 1) == point.value) {
                Vector options = new Vector();
                options.addElement(new MenuItem("OK", new QuestAcceptAction(world, task)));
                options
                    .addElement(new MenuItem("Đóng", new CloseDialogAction(world)));
                GameScreen.showOptions(task.description, options);
                return true;
              }
            }
          }
        }
        break;
      }
      case 43: {
        HouseController.getInstance().useStation(2);
        break;
      }
      case 44: {
        HouseController.getInstance().useStation(1);
        break;
      }
      case 45: {
        HouseController.getInstance().useStation(3);
        break;
      }
      case 46: {
        HouseController.getInstance().useBed(1);
        break;
      }
      case 47: {
        HouseController.getInstance().useBed(0);
        break;
      }
      case 49: {
        HouseController.getInstance().openMarket();
        break;
      }
      case 52: {
        HouseController.getInstance().openWardrobe();
        break;
      }
      case 53: {
        HouseController.getInstance().openKitchen();
        break;
      }
      case 54: {
        Tournament tournament = Tournament.getInstance();
        // The tile id of the cell to the right decides facing: 100, 16 or 13 keep facing 0,
        // anything else mirrors.
        int tileIndex = tileIndexAt(tileX, tileY);
        if (tileIds[tileIndex + 1] == 100 || tileIds[tileIndex + 1] == 16
            || tileIds[tileIndex + 1] == 13) {
          GameMidlet.player.facing = 0;
        } else {
          GameMidlet.player.facing = Entity.MIRROR;
        }
        GameMidlet.player.stepTo(tileX, tileY);
        tournament.waiting = false;
        Request output = MapRequest.getInstance();
        // Command 86 is sent through MapRequest, then the dialog closes and the tournament returns
        // to its idle phase.
        output.setCommand((byte) 86);
        output.send();
        GameScreen.closeDialog();
        tournament.phase = tournament.idlePhase;
        GameScreen.resetInput();
        return true;
      }
      case 55: {
        GameScreen.closeDialog();
        Request output = HouseRequest.getInstance();
        // Command -23 is sent through HouseRequest.
        output.setCommand((byte) -23);
        output.send();
        break;
      }
      case 57: {
        HudController.getInstance().closeAll();
        HudController.getInstance().openPanel(1);
        break;
      }
      case 58: {
        HudController.getInstance().openPanel(2);
        break;
      }
      case 59: {
        HudController.getInstance().openPanel(3);
        break;
      }
      case 62: {
        HudController.getInstance().closeAll();
        HudController.getInstance().openPanel(6);
        break;
      }
      case 63: {
        HudController.getInstance().openPanel(7);
        break;
      }
      case 64: {
        HudController.getInstance().openPanel(8);
        break;
      }
      case 66: {
        Tournament tournament = Tournament.getInstance();
        Vector options = new Vector();
        options.addElement(new MenuItem("Top cao th\u1EE7",
            new TopPlayersAction(tournament)));
        options.addElement(new MenuItem("Thông tin bản thân",
            new PlayerInfoAction(tournament)));
        // Two options, the top-players list and the player's own info.
        GameScreen.menu.show(options, 2);
        break;
      }
      // Types 68 to 70 come from tile ids 163 to 165 and join rooms 1 to 3.
      case 68: {
        ArenaController.getInstance().joinRoom(1);
        break;
      }
      case 69: {
        ArenaController.getInstance().joinRoom(2);
        break;
      }
      case 70: {
        ArenaController.getInstance().joinRoom(3);
        break;
      }
      // Unhandled types report false to the caller.
      default:
        result = false;
        break;
    }
    return result;
  }

  /**
   * Draws in world coordinates after translating by the camera. With a background image it fills
   * the day or night colour, tiles the background, draws visible stars and clouds; otherwise it
   * fills nearly black. Then it draws the visible tiles and finally the tap marker.
   */
  public final void paint(Graphics g) {
    g.translate(-Camera.x, -Camera.y);
    g.setColor(0x5ad7ed);
    g.fillRect(0, -GameScreen.offsetX, (24 * mapWidth), GameScreen.height);
    if (backgroundImage != null) {
      g.setColor(dayColors[timeOfDay]);
      g.fillRect(Camera.x, Camera.y, GameScreen.width, GameScreen.height);
      // The background layer scrolls at a quarter of the camera speed
      int backgroundOffset = ((Camera.x * 30) / 120);
      // Starting tile chosen so the first copy covers the left edge. Example: Camera.x 400 gives
      // offset 100 and start 300 / 96 = 3, drawn at 100 + 288 = 388; the loop draws width / 96 + 2
      // copies.
      int startTileX = (Camera.x - backgroundOffset) / 96;
      for (int bx = startTileX; bx <= startTileX + GameScreen.width / 96 + 1; bx++)
        g.drawImage(backgroundImage, backgroundOffset + bx * 96, -82, 0);
      int starCount = stars.size();
      if (starCount > 0) {
        for (int j = 0; j < starCount; j++) {
          Point star = (Point) stars.elementAt(j);
          // Stars share the background offset and are drawn only when that shifted x lies strictly
          // inside the view.
          if (star.x + backgroundOffset > Camera.x
              && star.x + backgroundOffset < Camera.x + GameScreen.width) {
            g.setColor(starColors[star.value]);
            g.fillRect(star.x + backgroundOffset, star.y, 1,
                1);
          }
        }
      }
      if (clouds != null)
        for (int j = 0; j < clouds.length; j++)
          g.drawImage(SkyAssets.clouds[0], clouds[j].x, clouds[j].y, 0);
    } else {
      g.setColor(0x000001);
      g.fillRect(Camera.x, Camera.y, GameScreen.width, GameScreen.height);
    }
    // Visible columns are clamped to the map; rows always start at 0, only the end row is clamped
    // to mapHeight.
    int endCol = Camera.x + GameScreen.width;
    endCol = endCol / 24 + 1;
    if (endCol > mapWidth)
      endCol = mapWidth;
    int endRow = Camera.y + GameScreen.height;
    endRow = endRow / 24 + 1;
    if (endRow > mapHeight)
      endRow = mapHeight;
    int startCol = Camera.x / 24;
    if (startCol < 0)
      startCol = 0;
    for (int row = 0; row < endRow; row++)
      for (int col = startCol; col < endCol; col++) {
        // A tile id of -1 is skipped. Otherwise the source column is id / columns and the source
        // row is the id reduced by columns once when it is at least columns. Example with 10
        // columns: id 13 draws column 1, row 3; id 25 draws column 2, row 15. Ids whose column
        // reaches columns are not drawn.
        int tileId = tileIds[(row * mapWidth + col)];
        if (tileId == -1)
          continue;
        if (tileId >= tileSet.columns)
          tileId -= tileSet.columns;
        int column = tileIds[(row * mapWidth + col)] / tileSet.columns;
        if (column >= 0 && column < tileSet.columns)
          g.drawRegion(tileSet.image, column * tileSet.frameWidth,
              tileId * tileSet.frameHeight, tileSet.frameWidth,
              tileSet.frameHeight, 0, (col * 24), (row * 24), 0);
      }
    // The marker shows frame value / 3, so frames 0 and 1 for three paints each, centred on the
    // tap and flipped by focusFrame.
    if (focusEffect != null && focusFrame != -1) {
      focusEffect.drawFrame(cursor.value / 3, cursor.x, cursor.y, focusFrame,
          Graphics.HCENTER | Graphics.VCENTER, g);
      cursor.value++;
      if (cursor.value >= 6)
        cursor.value = 0;
    }
  }

  /**
   * Three-way merge of the y-sorted lists: each round draws the head with the lowest y and
   * advances only that list, so every round draws one object and the loop ends when all three are
   * used up. On equal y a sprite or particle wins over an actor, and a particle over a sprite.
   */
  public final void paintSprites(Graphics g) {
    actorIndex = 0;
    spriteIndex = 0;
    particleIndex = 0;
    sentinelEntity.x = 10000;
    sentinelEntity.y = 10000;
    while (actorIndex < actors.size() ||
        spriteIndex < sprites.size() ||
        particleIndex < particles.size()) {
      actorToDraw = sentinelEntity;
      spriteToDraw = sentinelSprite;
      particleToDraw = sentinelEntity;
      if (actorIndex < actors.size())
        actorToDraw = (Entity) actors.elementAt(actorIndex);
      if (spriteIndex < sprites.size())
        spriteToDraw = (Sprite) sprites.elementAt(spriteIndex);
      if (particleIndex < particles.size())
        particleToDraw = (WorldObject) particles.elementAt(particleIndex);
      if ((actorToDraw.y < spriteToDraw.y) &&
          (actorToDraw.y < particleToDraw.y)) {
        actorToDraw.paint(g);
        ++actorIndex;
      } else if ((spriteToDraw.y < particleToDraw.y)) {
        spriteToDraw.paint(g);
        ++spriteIndex;
      } else {
        particleToDraw.paint(g);
        ++particleIndex;
      }
    }
    // Arrow drawn 45 pixels above the focus target, bobbing with pointerFrame.
    if (focusTarget != null) {
      if (pointerFrame >= 6)
        pointerFrame = 0;
      g.drawImage(HudController.targetArrow, focusTarget.x, focusTarget.y - 45
          - (pointerFrame / 2),
          Graphics.HCENTER | Graphics.VCENTER);
      pointerFrame++;
    }
    if (Overlay.active)
      overlay.paint(g);
  }

  /**
   * Clears the stars and adds 15 only at night with weatherSeed non-zero and a weather level set.
   * Runs after loadMap has stored the new zero-based id, so maps 9 and 12 get the higher band: a
   * random value of 2 gives y -(98 + 20) = -118 there.
   */
  private static void spawnStars() {
    stars.removeAllElements();
    if (timeOfDay == 0 || weatherSeed == 0 || pendingLevel == -1)
      return;
    if ((currentMapId == 9) || (currentMapId == 12)) {
      for (int i = 0; i < 15; i++) {
        int starX = MathUtil.random(mapWidth) * 24;
        int starY = -(98 + (MathUtil.random(5) * 10));
        int starColor = MathUtil.random(4);
        stars.addElement(new Point(starX, starY, starColor));
      }
      return;
    }
    for (int i = 0; i < 15; i++) {
      int starX = MathUtil.random(mapWidth) * 24;
      int starY = -(38 + (MathUtil.random(10) * 10));
      int starColor = MathUtil.random(4);
      stars.addElement(new Point(starX, starY, starColor));
    }
  }

  /**
   * Rebuilds all map state for a one-based mapId. Order matters: lists are cleared before sprites
   * are spawned, currentMapId still holds the previous map while the arrival tile is searched, and
   * it is set to mapId - 1 only before the weather, clouds and stars read it.
   */
  public final void loadMap(int mapId) {
    // The loading screen is shown only online and not when leaving zero-based maps 60 or 61.
    if (Settings.getInstance().isOnline()
        && (currentMapId != 60)
        && (currentMapId != 61)) {
      GameScreen.loadState = 0;
      GameScreen.showLoading();
    }
    GameScreen.effects.removeAllElements();
    GameMidlet.player.inDuel = false;
    Overlay.active = false;
    Camera.following = false;
    GameMidlet.player.setAction((byte) 0);
    clearLists();
    HudController.messages.removeAllElements();
    focusTarget = null;
    HudController.selectedAvatar = null;
    Overlay.active = false;
    Calendar calendar = Calendar.getInstance();
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    // Hours 6 to 17 count as day.
    if (currentHour < 18 && currentHour >= 6)
      timeOfDay = 0;
    else
      timeOfDay = 1;
    // Zero-based index into backgroundIndices; out-of-range ids or a -1 entry mean no background.
    int bgIndex = mapId - 1;
    if (backgroundIndices.length <= bgIndex || bgIndex < 0
        || backgroundIndices[bgIndex] == -1) {
      lastBackgroundId = -1;
      backgroundImage = null;
    } else {
      // lastTimeOfDay is only updated in the tileset block below, so this comparison sees the
      // previous map's time of day; moving that update above here would stop the background from
      // rebuilding after a day/night change.
      if ((lastBackgroundId != backgroundIndices[bgIndex])
          || (lastTimeOfDay != timeOfDay)) {
        lastBackgroundId = backgroundIndices[bgIndex];
        ResourceLoader.openArchive("/bg.av");
        // Entry names are built by string concatenation, e.g. background index 3 at night gives
        // "31".
        Image bgImage1 = ResourceLoader.loadImage("" + backgroundIndices[bgIndex] + timeOfDay);
        Image bgImage2 = ResourceLoader.loadImage("" + timeOfDay);
        backgroundImage = Image.createImage(96, 96);
        Graphics bgGfx = backgroundImage.getGraphics();
        // The top 10 pixels get the sky colour, and the two layers are then drawn bottom-left
        // anchored at y 69 and y 96.
        ScrollListBox.fillColorRect(0, 0, 96, 10, dayColors[timeOfDay], bgGfx);
        bgGfx.drawImage(bgImage2, 0, 69, Graphics.BOTTOM | Graphics.LEFT);
        bgGfx.drawImage(bgImage1, 0, 96, Graphics.BOTTOM | Graphics.LEFT);
        ResourceLoader.closeArchive();
      }
    }
    // The tileset image is decoded from the bytes of entry "h" plus timeOfDay followed by entry
    // "data".
    if ((lastTimeOfDay != timeOfDay) || (tileSet == null)) {
      lastTimeOfDay = timeOfDay;
      ResourceLoader.openArchive("/data.av");
      byte heroData[] = ResourceLoader.archive.readEntry("h" + timeOfDay);
      byte genericData[] = ResourceLoader.archive.readEntry("data");
      byte tileData[] = new byte[heroData.length + genericData.length];
      System.arraycopy(heroData, 0, tileData, 0, heroData.length);
      System.arraycopy(genericData, 0, tileData, heroData.length, genericData.length);
      ResourceLoader.closeArchive();
      tileSet = new TileSet(Image.createImage(tileData, 0, tileData.length), 24, 24);
    }
    for (int i = 0; i < tileImages.length; i++)
      tileImages[i] = null;
    ResourceLoader.openArchive("/map.av");
    // Map 20 reads the same entry as map 11.
    byte mapData[] = ResourceLoader.archive.readEntry("" + (mapId == 20 ? 11 : mapId));
    InputStream mapStream = null;
    // On any exception mapStream stays null; the parse below then keeps the previous tileIds and
    // mapWidth and only rebuilds tileTypes from them.
    try {
      mapStream = new ByteArrayInputStream(mapData);
    } catch (Exception localIOException) {
    }
    // The images loaded during parsing (entrances, labels, slot 15) are read while this archive is
    // open; it is closed after the player is placed.
    ResourceLoader.openArchive("/home.av");
    if (mapData != null) {
      // Height defaults to 8 rows with overrides by zero-based id; the width then follows from the
      // byte count, e.g. 240 bytes at height 8 give 30 columns.
      mapHeight = 8;
      switch (mapId - 1) {
        case 9:
        case 21:
        case 25:
          mapHeight = 7;
          break;
        case 10:
        case 19:
        case 57:
        case 58:
        case 59:
        case 62:
        case 63:
        case 64:
          mapHeight = 11;
          break;
        case 17:
          mapHeight = 6;
          break;
        case 18:
          mapHeight = 10;
          break;
        case 60:
        case 61:
          mapHeight = 5;
          break;
        default:
          break;
      }
    }
    // One-shot flags and counters so each special tile kind adds its entrance, marker or label
    // once or at fixed intervals; gateCounts slots 0 to 8 count ids 118 to 126, and slots 9 to 12
    // count ids 152 to 155.
    boolean spawnedGate1 = false;
    boolean spawnedCave1 = false;
    boolean spawnedCave2 = false;
    boolean shopAdded = false;
    boolean houseEntranceAdded = false;
    boolean spawnedLocked2 = false;
    boolean spawnedDoor1 = false;
    int panelTileCount = 0;
    boolean storageEntranceAdded = false;
    int label16Count = 0;
    int plotIndex = 0;
    int signCount = 0;
    boolean spawnedDoor4 = false;
    boolean spawnedDoor5 = false;
    boolean spawnedDoor6 = false;
    boolean spawnedDoor3 = false;
    byte exitGateCount = 0;
    boolean spawnedCave3 = false;
    byte exitTileCount = 0;
    byte slotCount = 0;
    byte landingPointCount = 0;
    byte gateTileCount = 0;
    byte label19Count = 0;
    byte label20Count = 0;
    byte label21Count = 0;
    byte foodPanelCount = 0;
    byte gateCounts[] = new byte[13];

    try {
      if (mapStream != null) {
        WorldMap.mapWidth = (short) (mapStream.available() / WorldMap.mapHeight);
        WorldMap.tileIds = new short[WorldMap.mapHeight * WorldMap.mapWidth];
      }
      WorldMap.tileTypes = new byte[WorldMap.mapHeight * WorldMap.mapWidth];
      // Base types before the special ids: 67 and 85 give 35, 20 to 23 give 38, ids below 7 give
      // 39, others 48; then 44 to 55, 111 and 112 become 39, and 62 becomes 56 except on map 62.
      // Example: id 3 is 39; id 50 is first 48, then 39.
      for (int i = 0; i < WorldMap.mapHeight * WorldMap.mapWidth; i++) {
        if (mapStream != null)
          WorldMap.tileIds[i] = (short) mapStream.read();
        if ((WorldMap.tileIds[i] == 67) || (WorldMap.tileIds[i] == 85))
          WorldMap.tileTypes[i] = 35;
        else if ((WorldMap.tileIds[i] >= 20 && WorldMap.tileIds[i] <= 23))
          WorldMap.tileTypes[i] = 38;
        else if (WorldMap.tileIds[i] < 7)
          WorldMap.tileTypes[i] = 39;
        else
          WorldMap.tileTypes[i] = 48;
        if (WorldMap.tileIds[i] >= 44 && WorldMap.tileIds[i] <= 55)
          WorldMap.tileTypes[i] = 39;
        if (WorldMap.tileIds[i] == 62 && (mapId - 1 != 62))
          WorldMap.tileTypes[i] = 56;
        if (WorldMap.tileIds[i] == 111)
          WorldMap.tileTypes[i] = 39;
        if (WorldMap.tileIds[i] == 112)
          WorldMap.tileTypes[i] = 39;
        // Special ids are handled only when a fresh stream was read.
        if (mapStream != null) {
          switch (WorldMap.tileIds[i]) {
            case -1:
              // read() returns -1 once the stream is exhausted.
              WorldMap.tileTypes[i] = 0x30;
              break;
            case 24:
            case 25:
            case 26: {
              // Positions use pixel coordinates: with mapWidth 30, cell 65 is column 5, row 2,
              // i.e. (120, 48).
              addEntrance(2, i % mapWidth * 24,
                  (i / mapWidth) * 24 + 10 - 10);
              break;
            }
            case 27: {
              addEntrance(1, i % mapWidth * 24 + 7,
                  (i / mapWidth) * 24 + 11 - 12);
              break;
            }
            case 28: {
              addEntrance(0, i % mapWidth * 24 + 13 - 36,
                  (i / mapWidth + 1) * 24 - 2);
              break;
            }
            case 63:
            case 65: {
              // On maps other than 10 and 19 these become type 27 (a market tile in
              // onTileSelected), with one marker for the first tile.
              if (mapId - 1 != 10 && mapId - 1 != 19) {
                WorldMap.tileTypes[i] = 27;
                if (!spawnedDoor3) {
                  if (WorldMap.tileIds[i] == 63)
                    addMarker("vao", i % mapWidth * 24 - 12,
                        (i / mapWidth) * 24 + 12);
                  else
                    addMarker("vao", i % mapWidth * 24 + 12,
                        (i / mapWidth) * 24 + 24 + 12);
                }
                spawnedDoor3 = true;
              }
              break;
            }
            case 69: {
              // On maps 10 and 19 the first four such tiles get types 30 to 33 in reading order;
              // later ones keep base type 48.
              if (mapId - 1 != 10 && mapId - 1 != 19)
                break;
              switch (slotCount) {
                case 0:
                  WorldMap.tileTypes[i] = 30;
                  break;
                case 1:
                  WorldMap.tileTypes[i] = 31;
                  break;
                case 2:
                  WorldMap.tileTypes[i] = 32;
                  break;
                case 3:
                  WorldMap.tileTypes[i] = 33;
                  break;
                default:
                  break;
              }
              slotCount++;
              break;
            }
            case 97: {
              WorldMap.tileTypes[i] = 0x36;
              break;
            }
            case 98: {
              WorldMap.tileTypes[i] = 0x1D;
              addEntrance(
                  12,
                  (i % WorldMap.mapWidth * 24),
                  (i / WorldMap.mapWidth) * 24 + 24
                      - 5);
              // On maps 10 and 19 the tile is also redrawn with frame 0x38.
              if ((mapId - 1 == 10) || (mapId - 1 == 19))
                WorldMap.tileIds[i] = 0x38;
              break;
            }
            case 102: {
              WorldMap.tileTypes[i] = 35;
              // Landing point at the tile's bottom centre; its spawn point starts off screen left
              // for even counts and right for odd ones.
              FlyingObjects.landingPoints.addElement(new Point(i % mapWidth * 24 + 12,
                  (i / mapWidth) * 24 + 24));
              Point spawnPoint = new Point(-20, (i / mapWidth) * 24 + 24);
              if (landingPointCount % 2 == 1)
                spawnPoint.x = GameScreen.width + 20;
              FlyingObjects.spawnPoints.addElement(spawnPoint);
              landingPointCount++;
              break;
            }
            case 110: {
              // Door position is one tile to the left plus 8 pixels, 2 pixels above the tile.
              HouseController.doorPosition = new Point(i % mapWidth * 24 - 24 + 8,
                  (i / mapWidth) * 24 - 2);
              addLabel("17", i % mapWidth * 24 + 11,
                  (i / mapWidth) * 24);
              break;
            }
            case 115: {
              // setTileType sets both the gameplay type and the drawn frame; the first tile of the
              // kind also gets an entrance sprite and a marker.
              setTileType(i, (byte) 10, 96);
              if (!spawnedGate1) {
                spawnedGate1 = true;
                addEntrance(5, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24 + 1);
              }
              break;
            }
            case 116: {
              setTileType(i, (byte) 55, 96);
              if (!spawnedCave1) {
                addEntrance(3, i % WorldMap.mapWidth * 24,
                    (i / WorldMap.mapWidth + 1) * 24);
                addMarker("vao", (i % WorldMap.mapWidth * 24)
                    + 24 + 12,
                    (i / WorldMap.mapWidth + 1) * 24 + 1);
                spawnedCave1 = true;
              }
              break;
            }
            case 117:
            case 148: {
              // Id 117 gives type 57, id 148 type 62; map 17 gets a label instead of an entrance
              // sprite.
              setTileType(i, tileIds[i] == 117 ? (byte) 57
                  : (byte) 62, 96);
              if (!spawnedCave2) {
                if (mapId - 1 == 17) {
                  addLabel("19",
                      i % WorldMap.mapWidth * 24 + 24,
                      (i / WorldMap.mapWidth + 1) * 24);
                  addMarker("vao", i % WorldMap.mapWidth * 24 + 24,
                      (i / WorldMap.mapWidth + 1) * 24 + 1);
                } else {
                  addEntrance(4, i % mapWidth * 24,
                      (i / mapWidth + 1) * 24);
                  addMarker("vao", (i % WorldMap.mapWidth * 24)
                      + 48,
                      (i / WorldMap.mapWidth + 1) * 24 + 1);
                }
                spawnedCave2 = true;
              }
              break;
            }
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126: {
              // Ids 118 to 126 map to types 0 to 8, which onTileSelected treats as map changes;
              // the count feeds the marker test below.
              int kind = WorldMap.tileIds[i] - 118;
              setTileAt(i, (byte) kind);
              gateCounts[kind]++;
              break;
            }
            case 127: {
              WorldMap.tileTypes[i] = -1;
              // Overlay anchored at the tile's centre x on the map's bottom edge; overlay mode 1
              // is only set on the very first load.
              Overlay.anchor = new Point(i % WorldMap.mapWidth * 24 + 12,
                  WorldMap.mapHeight * 24);
              if (currentMapId == -1)
                overlay.setMode((byte) 1);
              // Maps 25 and 17 draw frame 113, all others frame 8.
              if ((mapId - 1 != 25) && (mapId - 1 != 17)) {
                if ((mapId - 1 != 13) && (mapId - 1 != 21))
                  WorldMap.tileIds[i] = 8;
                else
                  WorldMap.tileIds[i] = 8;
              } else
                WorldMap.tileIds[i] = 113;
              if (exitTileCount == 0) {
                addMarker("thoat", i % WorldMap.mapWidth * 24 + 48 + 12,
                    (i / WorldMap.mapWidth) * 24 + 12);
              }
              exitTileCount++;
              break;
            }
            case 128: {
              // Type 25 throughout; frames 0x35, 0x37 and then 0x36 for the third and later tiles.
              if (exitGateCount == 0)
                setTileType(i, (byte) 25, 0x35);
              else if (exitGateCount == 1)
                setTileType(i, (byte) 25, 0x37);
              else
                setTileType(i, (byte) 25, 0x36);
              if (exitGateCount == 0) {
                addMarker("thoat", i % WorldMap.mapWidth * 24 + 24 + 12,
                    (i / WorldMap.mapWidth) * 24 + 12);
              }
              exitGateCount++;
              break;
            }
            case 129: {
              setTileType(i, (byte) 24, 5);
              if (!houseEntranceAdded) {
                addEntrance(6, i % WorldMap.mapWidth * 24,
                    (i / WorldMap.mapWidth + 1) * 24);
                addMarker("vao", i % WorldMap.mapWidth * 24 + 48,
                    (i / WorldMap.mapWidth + 1) * 24 + 1);
                houseEntranceAdded = true;
              }
              break;
            }
            case 130: {
              setTileType(i, (byte) 0x27, 7);
              // Plots are filled in reading order, so the map may hold no more id-130 tiles than
              // plots has slots; an overflow ends parsing in the catch below.
              HouseController.getInstance().plots[(plotIndex)] = new Point(i
                  % WorldMap.mapWidth, i
                  / WorldMap.mapWidth, 0);
              plotIndex++;
              break;
            }
            case 131: {
              setTileType(i, (byte) 52, 0x33);
              if (!shopAdded) {
                addEntrance(7, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 48,
                    (i / mapWidth + 1) * 24 + 1);
                // The shop also loads slot 15 and sets the shopkeeper position a tile right and 5
                // pixels below the tile.
                tileImages[15] = ResourceLoader.loadImage("15");
                HouseController.setShopkeeperPosition(i % mapWidth * 24 + 24,
                    (i / mapWidth) * 24 + 24 + 5);
                shopAdded = true;
              }
              break;
            }
            case 132: {
              setTileType(i, (byte) 53, 5);
              if (!spawnedLocked2) {
                addEntrance(0x0a, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao",
                    i % WorldMap.mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24 + 1);
                spawnedLocked2 = true;
              }
              break;
            }
            case 133: {
              // Type 9 (exit prompt) except on map 19, or on map 57 when arriving from map 17,
              // where it is type 17.
              if ((mapId - 1 != 19) && ((mapId - 1 != 57) || (WorldMap.currentMapId != 17))) {
                setTileType(i, (byte) 0x9, -1);
              } else {
                setTileType(i, (byte) 17, -1);
              }
              if (!spawnedCave3) {
                addMarker("thoat", i % mapWidth * 24 + 48,
                    (i / mapWidth) * 24 + 12);
              }
              spawnedCave3 = true;
              break;
            }
            case 135:
            case 149: {
              setTileType(i, tileIds[i] == 135 ? (byte) 58 : (byte) 63, 96);
              if (!spawnedDoor1) {
                addEntrance(8, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 48,
                    (i / mapWidth + 1) * 24 + 1);
                spawnedDoor1 = true;
              }
              break;
            }
            case 136:
            case 150: {
              setTileType(i, tileIds[i] == 136 ? (byte) 59 : (byte) 64, 96);
              // A counter instead of a flag: only the first tile adds the entrance and marker.
              if (panelTileCount == 0) {
                addEntrance(9, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24 + 1);
              }
              panelTileCount++;
              break;
            }
            case 137: {
              // Type 28 opens storage in onTileSelected.
              setTileType(i, (byte) 28, 6);
              if (!storageEntranceAdded) {
                addEntrance(11, i % mapWidth * 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 48 - 3,
                    (i / mapWidth + 1) * 24 + 1);
                storageEntranceAdded = true;
              }
              break;
            }
            case 138: {
              // Type 36 opens item panel 4 in onTileSelected.
              setTileType(i, (byte) 36, 0);
              if (foodPanelCount == 0) {
                addEntrance(13, i % WorldMap.mapWidth * 24,
                    (i / mapWidth + 1) * 24);
              }
              foodPanelCount++;
              break;
            }
            case 139: {
              setTileType(i, (byte) 37, 0);
              addLabel("14", i % mapWidth * 24 + 12,
                  (i / mapWidth + 1) * 24 - 5);
              break;
            }
            case 140: {
              if (mapId - 1 == 25)
                setTileType(i, (byte) 40, 0x37);
              else
                setTileType(i, (byte) 40, 0);
              if (label16Count == 0) {
                addLabel("16", i % mapWidth * 24 + 48 + 12,
                    (i / mapWidth + 1) * 24 - 1);
              }
              label16Count++;
              break;
            }
            case 141: {
              gateTileCount++;
              setTileAt(i, (byte) 11);
              break;
            }
            case 142: {
              setTileType(i, (byte) 39, 5);
              // Type 39 by default; with a wall level above 0 it becomes type 44, gets entrance
              // class -4 and records its centre. The drawn frame is forced to 5 either way.
              if (Structures.wallLevel > 0) {
                setTileType(i, (byte) 44, 5);
                addEntrance(-4, i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
                Structures.wallPosition = new Point(i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
              }
              WorldMap.tileIds[i] = 5;
              break;
            }
            case 143: {
              setTileType(i, (byte) 39, 5);
              if (Structures.towerLevel > 0) {
                setTileType(i, (byte) 43, 5);
                addEntrance(-5, i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
                Structures.towerPosition = new Point(i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
              }
              WorldMap.tileIds[i] = 5;
              break;
            }
            case 144: {
              setTileType(i, (byte) 39, 5);
              // Same pattern with type 45 and class -6 when the garden level is above 0.
              if (Garden.level > 0) {
                setTileType(i, (byte) 45, 5);
                addEntrance(-6, i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
                Garden.position = new Point(i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
              }
              break;
            }
            case 145: {
              // Frame 0x6F; with a wall level above 0 the type becomes 46 and gate class -7 is
              // added.
              setTileType(i, (byte) 39, 0x6F);
              if (Structures.wallLevel > 0) {
                setTileXY(i % mapWidth, i
                    / mapWidth, (byte) 46);
                addEntrance(-7, i % WorldMap.mapWidth * 24 + 12,
                    i / mapWidth * 24 + 12);
                Structures.gatePosition = new Point(i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
              }
              break;
            }
            case 146: {
              setTileType(i, (byte) 39, 5);
              // Same pattern with type 47 and class -8 when the stable level is above 0.
              if (Stable.level > 0) {
                setTileXY(i % mapWidth, i
                    / mapWidth, (byte) 47);
                addEntrance(-8, i % mapWidth * 24 + 12,
                    i / mapWidth * 24 + 12);
                Stable.position = new Point(i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 12);
              }
              break;
            }
            case 147: {
              // Type 49 opens the market in onTileSelected; only the frame differs on map 25.
              if ((mapId - 1 == 25)) {
                setTileType(i, (byte) 49, 0x05);
              } else {
                setTileType(i, (byte) 49, 0x04);
              }
              addLabel("18", i % WorldMap.mapWidth * 24 + 12,
                  (i / WorldMap.mapWidth) * 24 + 12 + 6);
              break;
            }
            case 151: {
              setTileType(i, (byte) 0xc, -1);
              if (!spawnedCave3) {
                addMarker("thoat", i % WorldMap.mapWidth * 24 + 48,
                    (i / WorldMap.mapWidth) * 24 + 12);
              }
              spawnedCave3 = true;
              break;
            }
            case 152: {
              gateCounts[9]++;
              setTileType(i, (byte) 0xd, 6);
              break;
            }
            case 153: {
              setTileType(i, (byte) 0xe, 0);
              if (gateCounts[10] == 0)
                addMarker("vao", i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 48 - 12);
              ++gateCounts[10];
              break;
            }
            case 154: {
              setTileType(i, (byte) 0xf, 0);
              if (gateCounts[11] == 0)
                addMarker("vao", i % mapWidth * 24 + 12,
                    (i / mapWidth) * 24 + 48 - 12);
              ++gateCounts[11];
              break;
            }
            case 155: {
              gateCounts[12]++;
              setTileType(i, (byte) 0x10, 0x2b);
              break;
            }
            case 156: {
              // Map 21 uses type 0x30 and frame 4, other maps type 0x42 and frame 2; the label is
              // added for the first tile only.
              if (mapId - 1 == 21)
                setTileType(i, (byte) 0x30, 0x04);
              else
                setTileType(i, (byte) 0x42, 0x02);
              if (signCount == 0) {
                addLabel("18", i % WorldMap.mapWidth * 24 + 24,
                    (i / WorldMap.mapWidth) * 24 + 12 + 5);
              }
              signCount++;
              break;
            }
            case 160: {
              setTileType(i, (byte) 0x30, 96);
              // Label on every third tile: counts 0, 3, 6 and so on.
              if ((label19Count % 3) == 0) {
                addLabel("19", i % WorldMap.mapWidth * 24 + 24 + 10,
                    (i / mapWidth) * 24 + 12 + 10);
              }
              label19Count++;
              break;
            }
            case 161: {
              setTileType(i, (byte) 0x30, 96);
              // Label on every fourth tile: counts 0, 4, 8 and so on; the next case uses the same
              // spacing.
              if ((label20Count % 4) == 0) {
                addLabel("20", i % WorldMap.mapWidth * 24 + 48 + -2,
                    (i / mapWidth) * 24 + 12 + 10);
              }
              label20Count++;
              break;
            }
            case 162: {
              setTileType(i, (byte) 0x30, 96);
              if ((label21Count % 4) == 0) {
                addLabel("21", i % WorldMap.mapWidth * 24 + 48,
                    (i / mapWidth) * 24 + 12 + 10);
              }
              label21Count++;
              break;
            }
            case 163: {
              // Types 68 to 70 from ids 163 to 165 join arena rooms 1 to 3.
              setTileType(i, (byte) 68, 96);
              if (!spawnedDoor4) {
                addMarker("vao", i % mapWidth * 24 + 24,
                    i / mapWidth * 24 + 24);
              }
              spawnedDoor4 = true;
              break;
            }
            case 164: {
              setTileType(i, (byte) 69, 96);
              if (!spawnedDoor5) {
                addMarker("vao", i % mapWidth * 24 + 24,
                    i / mapWidth * 24 + 24);
              }
              spawnedDoor5 = true;
              break;
            }
            case 165: {
              setTileType(i, (byte) 70, 96);
              if (!spawnedDoor6) {
                addMarker("vao",
                    i % mapWidth * 24 + 24,
                    (i
                        / mapWidth)
                        * 24
                        + 24);
              }
              spawnedDoor6 = true;
              break;
            }
            case 166: {
              setTileType(i, (byte) 19, 96);
              // Shares its flag with id 115, so a map holding both gets a marker only for
              // whichever comes first.
              if (!spawnedGate1) {
                spawnedGate1 = true;
                addLabel("19", i % mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24);
                addMarker("vao", i % mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24 + 1);
              }
              break;
            }
            case 167: {
              setTileType(i, (byte) 18, 96);
              // Ids 165, 167 and 168 share spawnedDoor6, so only the first of them in reading
              // order adds a marker.
              if (!spawnedDoor6) {
                spawnedDoor6 = true;
                addMarker("vao", i % mapWidth * 24 + 24,
                    (i / mapWidth + 1) * 24 + 5);
                addLabel("20",
                    i % WorldMap.mapWidth * 24 + 24 + 5,
                    (i / mapWidth + 1) * 24);
              }
              break;
            }
            case 168: {
              setTileType(i, (byte) 17, 77);
              if (!spawnedDoor6) {
                spawnedDoor6 = true;
                addMarker("vao", i % mapWidth * 24 + 48 + 12,
                    (i / mapWidth + 1) * 24 + 1);
              }
              break;
            }
            default:
              break;
          }
        }
        // While the loading screen is current, the entrance markers below are skipped for every
        // cell.
        if (LoadingScreen.instance == GameScreen.currentScreen)
          continue;
        // Only tiles holding the single gate of their kind get an entrance marker
        boolean isEntrance = (isTileAt(i % mapWidth, i / mapWidth, (short) 0)
            && gateCounts[0] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 1)
                && gateCounts[1] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 2)
                && gateCounts[2] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 3)
                && gateCounts[3] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 4)
                && gateCounts[4] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 5)
                && gateCounts[5] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 6)
                && gateCounts[6] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 7)
                && gateCounts[7] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 8)
                && gateCounts[8] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 11)
                && gateTileCount == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 11)
                && gateTileCount == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 13)
                && gateCounts[9] == 1)
            || (isTileAt(i % mapWidth, i / mapWidth, (short) 16)
                && gateCounts[12] == 1);
        // The counts grow as cells are read, so a count of 1 holds right after the first tile of
        // each kind, and that first tile is the one that gets the marker. Kind 11 uses
        // gateTileCount, kind 13 slot 9 and kind 16 slot 12.
        if (!isEntrance)
          continue;
        // Inner rows put the marker a tile-half below the tile's centre; top and bottom rows put
        // it right of the tile, 24 pixels further for kind 0 on the top row.
        if ((i / mapWidth != mapHeight - 1) && (i / mapWidth != 0)) {
          addMarker("vao", i % mapWidth * 24 + 12,
              (i / mapWidth) * 24 + 12 + 12);
        } else {
          addMarker("vao", (i % mapWidth * 24 + 24)
              + ((i / mapWidth == 0) ? (isTileAt(i % mapWidth,
                  i / mapWidth, (short) 0) ? 24 : 0) : 0),
              (i / mapWidth) * 24 + 12);
        }
      }
    }

    catch (Exception e) {
      // A failure during parsing is printed and loading carries on with the cells parsed so far.
      e.printStackTrace();
    }
    // Map objects and quest cells change tile types, so this must follow the parse; the sprite
    // list is then sorted for paintSprites.
    spawnMapObjects(mapId);
    sortByY(sprites);
    // Arriving at map 24 without being its owner uses 53 as the arrival key.
    if ((currentMapId == 24) && (HouseController.ownerId != GameMidlet.player.id))
      currentMapId = 53;

    // Places the player at a cell whose type equals the previous map's id. The break only ends the
    // column loop, so the first matching column of the last matching row wins. Columns within two
    // of an edge are pulled in: with mapWidth 30, column 29 gives x 12 + 28 * 24 = 684, column 10
    // gives 264.
    for (int i = 0; i < mapHeight; i++)
      for (int j = 0; j < mapWidth; j++)
        if (isTileAt(j, i, (short) currentMapId)) {
          if (j < 2)
            GameMidlet.player.x = 36;
          else if (j + 2 > mapWidth)
            GameMidlet.player.x = 12 + (mapWidth - 2) * 24;
          else
            GameMidlet.player.x = j * 24 + 24;
          if (i < 2)
            GameMidlet.player.y = 36;
          else if (i + 2 > mapHeight)
            GameMidlet.player.y = 12 + (mapHeight - 2) * 24;
          else
            GameMidlet.player.y = i * 24 + 24;
          break;
        }
    ResourceLoader.closeArchive();
    // The camera reset receives the one-based id, while currentMapId becomes zero-based.
    Camera.reset(mapId);
    currentMapId = mapId - 1;
    // Weather is re-created only when a level is pending and the new map has a background.
    if ((pendingLevel != -1)
        && (WorldMap.currentMapId < backgroundIndices.length && backgroundIndices[WorldMap.currentMapId] != -1)) {
      WeatherParticles levelActor = new WeatherParticles(pendingLevel, false);
      GameScreen.effects.addElement(levelActor);
    }
    spawnClouds();
    spawnStars();
    // clearLists emptied actors, so the player is re-added when online with a profile.
    if (Settings.getInstance().isOnline()
        && (GameMidlet.player.profile != null))
      addEntity(GameMidlet.player);
    if (GameScreen.loadState == 0)
      GameScreen.loadState = 1;
    System.gc();
    // Search buffers sized to this map; handleTouch's loops assume exactly mapWidth * mapHeight
    // entries.
    if (Application.canvas.hasPointerEvents()) {
      visited = new boolean[mapWidth][mapHeight];
      int size = mapWidth * mapHeight;
      queue = new short[size];
      parent = new short[size];
      path = new short[size];
    }
  }

  /**
   * Non-negative classes load image "classid" into tileImages and pass its width to the sprite;
   * negative classes (-4 to -8) load nothing and pass 0.
   */
  private static void addEntrance(int classid, int x, int y) {
    int classheight = 0;
    if (classid >= 0) {
      tileImages[classid] = ResourceLoader.loadImage("" + classid);
      classheight = WorldMap.tileImages[classid].getWidth();
    }
    Sprite sprite = new Sprite(classid, x, y, classheight);
    sprites.addElement(sprite);
  }

  private static void addLabel(String text, int x, int y) {
    ImageDecoration label = new ImageDecoration(x, y, ResourceLoader.loadImage(text));
    sprites.addElement(label);
  }

  /**
   * Sets the gameplay type and replaces the drawn tile with the given frame id.
   */
  private static void setTileType(int index, byte type, int id) {
    WorldMap.tileTypes[index] = type;
    WorldMap.tileIds[index] = (short) id;
  }

  /**
   * Gate tiles draw frame 0x2B on the top row and frame 6 elsewhere.
   */
  private static void setTileAt(int index, byte type) {
    tileTypes[index] = type;
    if (index / mapWidth == 0)
      tileIds[index] = 0x2B;
    else
      tileIds[index] = 6;
  }

  /**
   * No bounds check; callers pass cells inside the map.
   */
  public static void setTileXY(int x, int y, byte type) {
    WorldMap.tileTypes[y * WorldMap.mapWidth + x] = type;
  }

  /**
   * No bounds check; loadMap only calls it with in-map coordinates.
   */
  private static boolean isTileAt(int x, int y, short type) {
    if (WorldMap.tileTypes[y * WorldMap.mapWidth + x] == type)
      return true;
    return false;
  }

  private static void addMarker(String description, int x, int y) {
    // Markers exist only when the setting is on; otherwise nothing is added.
    if (Settings.getInstance().showMarkers)
      sprites.addElement(new SignMarker(description, x, y));
  }

  /**
   * mapId is one-based here. Every map object for this map sets the in-map cells of its template,
   * offset from the object's tile, to type 48, which taps and the path search reject, and adds a
   * sprite at the object's pixel position. Each quest location on this map becomes type 42 with a
   * marker showing the quest name.
   */
  private static void spawnMapObjects(int mapId) {
    for (int i = 0; i < GameData.mapObjects.size(); i++) {
      MapObject node = (MapObject) GameData.mapObjects.elementAt(i);
      if (node.mapId != mapId)
        continue;
      ObjectTemplate template = GameData.getTemplate(node.templateId);
      for (int j = 0; j < template.cells.size(); j++) {
        Point point = (Point) template.cells.elementAt(j);
        if (node.y + point.y < mapHeight && node.y + point.y >= 0
            && node.x + point.x < mapWidth && node.x + point.x >= 0)
          tileTypes[(node.y + point.y) * mapWidth
              + node.x + point.x] = 48;
      }
      sprites
          .addElement(new MapObject(node.mapId, node.x * 24, node.y * 24,
              node.kind, node.templateId));
    }
    if (GameData.quests != null)
      for (int i = 0; i < GameData.quests.size(); i++) {
        Quest task = (Quest) GameData.quests.elementAt(i);
        for (int j = 0; j < task.locations.size(); j++) {
          Point point = (Point) task.locations.elementAt(j);
          if (point.value != mapId)
            continue;
          if (point.y * mapWidth + point.x >= 0
              && point.y * mapWidth + point.x < WorldMap.tileTypes.length)
            tileTypes[point.y * mapWidth + point.x] = 42;
          addMarker(task.name, point.x * 24 + 12, point.y * 24 + 12);
        }
      }
  }

  /**
   * No clouds at night; by day four clouds start at camera x plus a random multiple of 20 and
   * slightly different heights above the map.
   */
  private void spawnClouds() {
    clouds = null;
    if (timeOfDay == 1)
      return;
    clouds = new Point[4];
    for (int i = 0; i < clouds.length; i++) {
      int x = Camera.x + (MathUtil.random((GameScreen.width / 20) + 5) * 20);
      int y = -110 - (MathUtil.random(3) * 10);
      clouds[i] = new Point(x, y);
    }
  }

  /**
   * In-place exchange sort: for each position i, a is the smallest y seen so far and is swapped in
   * whenever a later element is lower. Example: y 30, 10, 20 becomes 10, 30, 20 after i = 0 and
   * 10, 20, 30 after i = 1. Equal y values are not swapped, but the sort is not stable overall.
   * Returns the same Vector.
   */
  public static Vector sortByY(Vector actors) {
    int count = actors.size();
    for (int i = 0; i < count - 1; i++) {
      Actor a = (Actor) actors.elementAt(i);
      for (int j = i + 1; j < count; j++) {
        Actor b = (Actor) actors.elementAt(j);
        if (a.y > b.y) {
          actors.setElementAt(a, j);
          actors.setElementAt(b, i);
          a = b;
        }
      }
    }
    return actors;
  }

  /**
   * Empties all four object lists; loadMap calls it before spawning new content.
   */
  public static void clearLists() {
    GameScreen.effects.removeAllElements();
    sprites.removeAllElements();
    actors.removeAllElements();
    particles.removeAllElements();
    System.gc();
  }

  /**
   * Works on pixel coordinates; true only for types 39 and 51, so -2 from outside the map is not
   * blocked.
   */
  public static boolean isBlockedPosition(int tileX, int tileY) {
    int type = tileAt(tileX, tileY);
    if (type == 39 || type == 51)
      return true;
    return false;
  }

  /**
   * Pixel coordinates in, tile type out, or -2 when x is outside the map width or the index passes
   * the end. y is expected to be non-negative; values from -23 to -1 truncate to row 0.
   */
  public static int tileAt(int tileX, int tileY) {
    if (tileX >= 0 && tileX < (WorldMap.mapWidth * 24)
        && (tileY / 24) * WorldMap.mapWidth + tileX / 24 < tileTypes.length) {
      return WorldMap.tileTypes[(tileY / 24) * mapWidth + tileX / 24];
    }
    return -2;
  }

  /**
   * Same bounds rules as tileAt, returning the cell index or -1.
   */
  public static int tileIndexAt(int tileX, int tileY) {
    if (tileX >= 0 && tileX < (WorldMap.mapWidth * 24)
        && (tileY / 24) * WorldMap.mapWidth + tileX / 24 < tileTypes.length)
      return (tileY / 24) * mapWidth + tileX / 24;
    return -1;
  }

  /**
   * First Avatar in actors with that id, or null.
   */
  public static Avatar findAvatar(int id) {
    for (int i = 0; i < actors.size(); i++) {
      Entity entity = (Entity) actors.elementAt(i);
      if ((entity instanceof Avatar) && entity.id == id) {
        return (Avatar) entity;
      }
    }
    return null;
  }

  /**
   * Marks every current effect finished, so every element of GameScreen.effects must be a
   * WeatherEffect. A new level other than -1 starts a WeatherParticles created with true, and
   * pendingLevel lets loadMap re-create it with false on later maps.
   */
  public static void setLevel(byte levelIndex) {
    for (int i = 0; i < GameScreen.effects.size(); i++) {
      WeatherEffect levelActor = (WeatherEffect) GameScreen.effects.elementAt(i);
      levelActor.finished = true;
    }
    if (levelIndex != -1) {
      WeatherParticles levelActor = new WeatherParticles(levelIndex, true);
      GameScreen.effects.addElement(levelActor);
    }
    pendingLevel = levelIndex;
  }

  public static void addCompanion(Avatar owner) {
    // A companionType of -1 means no companion is added.
    if (owner.companionType != -1) {
      Companion companion = new Companion(owner);
      actors.addElement(companion);
    }
  }

  public static Companion findCompanion(int ownerId) {
    for (int i = 0; i < actors.size(); i++) {
      Actor actor = (Actor) actors.elementAt(i);
      if ((actor instanceof Companion) && ((Companion) actor).owner.id == ownerId)
        return (Companion) actor;
    }
    return null;
  }

  /**
   * Appended unsorted; update re-sorts actors on its next run.
   */
  public static void addEntity(Avatar entity) {
    actors.addElement(entity);
    entity.onAdded();
  }

  /**
   * Also removes the companion whose owner has the same id.
   */
  public static void removeEntity(Avatar entity) {
    actors.removeElement(entity);
    Companion companion = findCompanion(entity.id);
    if (companion != null)
      actors.removeElement(companion);
  }

  public static void startDuel(Avatar target, Avatar attacker) {
    target.inDuel = true;
    attacker.inDuel = true;
    // Duel sprite starts 10 pixels from the attacker toward the target and 10 below it, and is
    // drawn as a particle.
    WorldObject sprite = new WorldObject(attacker.x + ((attacker.x < target.x) ? 10
        : -10), attacker.y + 10);
    sprite.lifeTicks = 0;
    sprite.frameIndex = 0;
    sprite.drawable = new DuelAnimation(sprite, attacker, target);
    particles.addElement(sprite);
  }

  /**
   * The hit effect at x, y: a TimedEffect that removes itself after a few updates.
   */
  public final void showHit(int x, int y) {
    // The effect is drawn 24 pixels above the given point.
    WorldObject hit = new WorldObject(x, y);
    hit.lifeTicks = 8;
    hit.drawable = new TimedEffect(this, hit, x, y - 24);
    particles.addElement(hit);
  }

  /**
   * The tile set loaded in the constructor; null until a WorldMap has been created.
   */
  static TileSet getHitEffect() {
    return hitEffect;
  }

}
