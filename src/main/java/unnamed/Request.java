/*
 * Frames messages to and from the game server over one stream connection. A request builds its
 * payload in a byte buffer after setCommand, and send writes the command byte, a 16-bit length and
 * the payload. connect opens the streams and starts a reader thread that turns each incoming frame
 * into a byte array, command first, and appends it to a shared inbox. The game loop calls
 * dispatch, which empties the inbox in arrival order and decodes each message in handle. A failure
 * to read or write is queued as message 0, which handle reports as a lost connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import main.GameMidlet;
import main.GameScreen;

/**
 * One request to the game server, and the connection. Each message, both ways, is a command
 * byte, a payload length (short) and the payload. The reader thread queues what the server sends,
 * and the game loop hands each message to its handler (dispatch), so handlers run between updates.
 */
public class Request implements Runnable {
    /**
     * Streams of the one open connection, shared by every Request instance. They stay null until
     * connect succeeds, and until then send does nothing.
     */
    private static DataOutputStream output;
    private static DataInputStream input;
    /**
     * Holds raw messages from the reader thread and from failed sends. Vector's methods are
     * synchronized, so the reader can append while dispatch removes.
     */
    private static final Vector inbox = new Vector();
    private byte command;
    private ByteArrayOutputStream buffer;
    private DataOutputStream payload;

    /**
     * Must run before any send succeeds. Each call starts another reader thread on the new
     * streams.
     */
    public static void connect(String url) throws IOException {
        StreamConnection connection = (StreamConnection) Connector.open(url);
        output = connection.openDataOutputStream();
        input = connection.openDataInputStream();
        new Thread(new Request()).start();
    }

    /**
     * Starts a fresh payload and drops anything unsent, so it must come before the write calls of
     * each request made on a shared instance.
     */
    public final void setCommand(byte command) {
        this.command = command;
        this.buffer = new ByteArrayOutputStream();
        this.payload = new DataOutputStream(this.buffer);
    }

    /**
     * The payload wraps a ByteArrayOutputStream, whose writes do not throw, so the catch is left
     * empty.
     */
    public final void writeInt(int value) {
        try {
            this.payload.writeInt(value);
        } catch (IOException e) {
        }
    }

    public final void writeShort(int value) {
        try {
            this.payload.writeShort(value);
        } catch (IOException e) {
        }
    }

    public final void writeUTF(String value) {
        try {
            this.payload.writeUTF(value);
        } catch (IOException e) {
        }
    }

    public final void send() {
        if (output == null) {
            return;
        }
        // Example: setCommand(5) then writeInt(7) sends the bytes 05 00 04 00 00 00 07, which are
        // the command, a length of 4 and the int.
        byte[] data = this.buffer.toByteArray();
        try {
            // Holding the inbox lock keeps the three parts of a frame together when several
            // threads send at once.
            synchronized (inbox) {
                output.writeByte(this.command);
                output.writeShort(data.length);
                output.write(data);
                output.flush();
            }
        } catch (IOException e) {
            // A failed write queues message 0, so the next dispatch shows the lost-connection
            // notice.
            inbox.addElement(new byte[]{0});
        }
    }

    public final void run() {
        try {
            while (true) {
                // readFully blocks until the whole three-byte header has arrived.
                byte[] frame = new byte[1 + 2];
                input.readFully(frame, 0, 3);
                // The length is read big-endian and unsigned: bytes 01 02 give 258 payload bytes,
                // so the array holds 259, with the command byte at index 0.
                byte[] message = new byte[1 + ((frame[1] & 0xff) << 8 | (frame[2] & 0xff))];
                message[0] = frame[0];
                input.readFully(message, 1, message.length - 1);
                inbox.addElement(message);
            }
        } catch (IOException e) {
            // End of stream or any read error ends this thread and queues message 0.
            inbox.addElement(new byte[]{0});
        }
    }

    /**
     * Runs the handler of every message that has arrived.
     */
    public static void dispatch() {
        // Runs on the game loop's thread, so handlers change game state between updates, and
        // messages are taken from the front in arrival order.
        while (inbox.size() > 0) {
            byte[] message = (byte[]) inbox.elementAt(0);
            inbox.removeElementAt(0);
            try {
                // The stream starts after the command byte, so a handler reads the payload alone.
                handle(message[0], new DataInputStream(new ByteArrayInputStream(message, 1, message.length - 1)));
            } catch (IOException e) {
                // A short payload only prints a stack trace, and any fields read before the
                // failure stay applied.
                e.printStackTrace();
            }
        }
    }

    private static Avatar findAvatar(int id) {
        // Checks the local player before WorldMap, so either side of a duel may be the player.
        return id == GameMidlet.player.id ? GameMidlet.player : WorldMap.findAvatar(id);
    }

    private static void handle(byte command, DataInputStream in) throws IOException {
        Avatar player = GameMidlet.player;
        switch (command) {
            // Login reply: sets identity, money, home map and companion, then marks the session
            // online, which keeps MenuScreen's menu closed from then on.
            case 1: {
                player.id = in.readInt();
                player.name = in.readUTF();
                player.money = in.readInt();
                HudController.homeMapId = in.readByte();
                player.companionType = in.readByte();
                player.profile = player.name;
                Settings.getInstance().online = true;
                break;
            }
            // Replaces the player's items. The count is a short, and a count of zero or less
            // leaves the list empty.
            case 2: {
                player.items.removeAllElements();
                for (int n = in.readShort(); n > 0; n--) {
                    Item item = new Item();
                    item.id = in.readShort();
                    item.name = in.readUTF();
                    item.price = in.readInt();
                    player.items.addElement(item);
                }
                break;
            }
            // Replaces templates, map objects and quests in that order. Nothing marks where fields
            // begin or end, so the reads must follow the server's field order exactly.
            case 3: {
                GameData.templates.removeAllElements();
                for (int n = in.readShort(); n > 0; n--) {
                    ObjectTemplate template = new ObjectTemplate();
                    template.id = in.readShort();
                    for (int cells = in.readByte(); cells > 0; cells--) {
                        template.cells.addElement(new Point(in.readByte(), in.readByte()));
                    }
                    GameData.templates.addElement(template);
                }
                GameData.mapObjects.removeAllElements();
                for (int n = in.readShort(); n > 0; n--) {
                    // Java evaluates arguments left to right, so the fields are read as map id, x,
                    // y and kind as bytes, then the template id as a short.
                    GameData.mapObjects.addElement(new MapObject(in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readShort()));
                }
                GameData.quests = new Vector();
                for (int n = in.readShort(); n > 0; n--) {
                    Quest quest = new Quest();
                    quest.id = in.readShort();
                    quest.name = in.readUTF();
                    quest.description = in.readUTF();
                    for (int locations = in.readByte(); locations > 0; locations--) {
                        quest.locations.addElement(new Point(in.readByte(), in.readByte(), in.readByte()));
                    }
                    GameData.quests.addElement(quest);
                }
                break;
            }
            // Closes any dialog before loading the map whose index follows.
            case 4:
                GameScreen.closeDialog();
                GameScreen.worldMap.loadMap(in.readByte());
                break;
            case 5: {
                Avatar other = new Avatar();
                other.id = in.readInt();
                other.name = in.readUTF();
                other.x = in.readShort();
                other.y = in.readShort();
                other.companionType = in.readByte();
                other.moveTo(other.x, other.y);
                WorldMap.addEntity(other);
                break;
            }
            case 6: {
                Avatar other = WorldMap.findAvatar(in.readInt());
                if (other != null) {
                    WorldMap.removeEntity(other);
                }
                break;
            }
            // An unknown id leaves the two position shorts unread. Each message has its own
            // stream, so later messages are unaffected.
            case 7: {
                Avatar other = WorldMap.findAvatar(in.readInt());
                if (other != null) {
                    other.moveTo(in.readShort(), in.readShort());
                }
                break;
            }
            case 8:
                HudController.messages.addElement(in.readUTF());
                break;
            // Each option pairs a label with a RequestAction built from the command byte and int
            // that follow it, so choosing it sends that request back.
            case 9: {
                String title = in.readUTF();
                Vector options = new Vector();
                for (int n = in.readByte(); n > 0; n--) {
                    options.addElement(new MenuItem(in.readUTF(), new RequestAction(in.readByte(), in.readInt())));
                }
                GameScreen.showOptions(title, options);
                break;
            }
            // The page count is a signed byte, and each page's title and text alternate. The pages
            // get an array of null item lists.
            case 10: {
                String[] titles = new String[in.readByte()];
                Vector texts = new Vector();
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = in.readUTF();
                    texts.addElement(in.readUTF());
                }
                InfoDialog.getInstance().setPages(titles, new Vector[titles.length], texts);
                InfoDialog.getInstance().show();
                break;
            }
            case 11:
                WorldMap.setLevel(in.readByte());
                break;
            // startDuel receives the target before the attacker, and nothing happens if either id
            // is unknown.
            case 12: {
                Avatar attacker = findAvatar(in.readInt());
                Avatar target = findAvatar(in.readInt());
                if (attacker != null && target != null) {
                    WorldMap.startDuel(target, attacker);
                }
                break;
            }
            case 13:
                player.money = in.readInt();
                break;
            case 14:
                HouseController.ownerId = in.readInt();
                break;
            // Four building levels in fixed order: wall, tower, garden, stable.
            case 15:
                Structures.wallLevel = in.readByte();
                Structures.towerLevel = in.readByte();
                Garden.level = in.readByte();
                Stable.level = in.readByte();
                break;
            // Also queued locally by send or run when the connection fails.
            case 0:
                HudController.messages.addElement("Mất kết nối");
                break;
            // An unknown command is dropped along with its payload.
            default:
                break;
        }
    }
}
