/*
 * GameServer: a plain stand-in for the game's server, for local testing of the phone game.
 * It keeps all state in memory (nothing is saved; a player is forgotten when its connection closes).
 *
 * Start:  java stubs/GameServer.java [port] [weatherSeconds]
 *         default port 19190, default weather period 30 s; listens on 127.0.0.1 only.
 *
 * Protocol (TCP). Every message, both ways, is one frame:
 *   byte command, unsigned short length (big-endian), then `length` payload bytes.
 * Payloads use DataOutputStream / DataInputStream (writeByte, writeShort, writeInt, writeUTF).
 * Map ids are one-based. Maps that ship: 1, 2, 10, 11 (the house slots), 18, 25 (the house),
 * 26 (a slot's homestead) and 58 (the market zone, reached from 18).
 * Commands sent before LOGIN, and unknown commands, are ignored (payload skipped).
 * Vietnamese texts are written as Java unicode escapes so the file is ASCII and compiles under any locale.
 *
 * Client -> server (command: payload)
 *    1 LOGIN          utf name
 *    2 CHANGE_MAP     int mapIndex, int x   (zero-based: loads map mapIndex + 1; x becomes the player's x)
 *    3 JOIN_MAP       int mapId             (one-based)
 *    4 MOVE           short x, short y      (pixels on the player's map)
 *    5 QUEST_ACCEPT   int questId
 *    6 SELL           int itemId            (sells one)
 *    7 DUEL           int targetPlayerId
 *    8 BUY            int itemId
 *   20 WORLD_MAP      -                     (answers CHOICES of the maps that this map leads to)
 *   21 HOUSE_SLOT     int slot (0-3)        (answers HOMESTEAD with the slot's levels, then MAP 26)
 *   22 ITEM_PANEL     int panel
 *   23 PANEL          int panel
 *   24 VISIT_HOUSE    int ownerId
 *   25 OPEN_DOOR      -
 *   26 STORAGE        -
 *   27 STATION        int n                 (1 wall, 2 tower, 3 garden: its level in the homestead)
 *   28 BED            int n                 (0 stable, 1 gate)
 *   29 HOUSE_MARKET   -
 *   30 WARDROBE       -
 *   31 KITCHEN        -
 *   32 LEAVE_HOUSE    -
 *   33 ARENA_LOBBY    -
 *   34 ARENA_ROOM     int room (1-3)
 *   35 MARKET_EXIT    -
 *   86 TOURNAMENT_SEAT -
 *   87 TOP_PLAYERS    -
 *   88 PLAYER_INFO    -
 *  -23 HOUSE_REQUEST  -
 *
 * Server -> client
 *    1 PLAYER    int id, utf name, int money, byte homeMapId, byte companionType (-1 none)
 *    2 ITEMS     short n, n x (short id, utf name, int price)          (the whole item list)
 *    3 GAMEDATA  short nTemplates x (short id, byte nCells x (byte dx, byte dy));
 *                short nObjects x (byte mapId, byte x, byte y, byte kind, short templateId);  (tiles)
 *                short nQuests x (short id, utf name, utf description,
 *                                 byte nLocations x (byte x, byte y, byte mapId))
 *    4 MAP       byte mapId                   (load this map)
 *    5 ENTER     int id, utf name, short x, short y, byte companionType  (another player is on your map)
 *    6 LEAVE     int id                       (that player left your map)
 *    7 MOVE      int id, short x, short y     (another player on your map moved)
 *    8 MESSAGE   utf text                     (a HUD line)
 *    9 CHOICES   utf title, byte n x (utf label, byte command, int arg)  (choosing sends command + int arg)
 *   10 PAGE      byte nTabs x (utf title, utf text)
 *   11 WEATHER   byte level (-1 none, 0 rain, 1 snow)
 *   12 DUEL      int attackerId, int targetId
 *   13 MONEY     int money
 *   14 HOUSE     int ownerId                  (sent right before MAP 25 when a house is visited)
 *   15 HOMESTEAD byte wall, byte tower, byte garden, byte stable  (levels; right before MAP 26)
 *
 * Behaviour in short: LOGIN creates a player (money 100, items 1 and 2, item 3 stored) and sends
 * PLAYER, ITEMS, GAMEDATA, WEATHER, then the map entry for map 1. Entering a map sends LEAVE to the
 * old map, MAP to the player, ENTER of everyone already there to the player and ENTER of the player
 * to them. SELL/BUY answer ITEMS, MONEY, MESSAGE. Shops and menus answer CHOICES or PAGE, the rest
 * a MESSAGE. A timer cycles the weather -1, 0, 1 and sends WEATHER to everyone.
 */
import java.io.*;
import java.net.*;
import java.util.*;

public class GameServer {
    static final Object LOCK = new Object();                     // guards all shared state below
    static final Map<Integer, Client> players = new LinkedHashMap<>();
    static final int[] roomCount = new int[4];                     // arena rooms 1..3
    static int nextId = 1, weather = -1;

    static final String[] ITEM_NAME = {"", "B\u00e1nh m\u00ec", "C\u00e1", "T\u00e1o", "\u00c1o", "M\u0169", "S\u1eefa"};
    static final int[] ITEM_PRICE = {0, 10, 15, 5, 40, 25, 8};
    static final int[] SHIPPED_MAPS = {1, 2, 10, 11, 18, 25, 26, 58};
    static final int[][] SLOT_LEVELS = {{1, 1, 1, 1}, {2, 1, 1, 1}, {2, 2, 1, 1}, {3, 2, 2, 1}};  // wall, tower, garden, stable
    static final String[] BUILDING = {"T\u01b0\u1eddng", "Th\u00e1p", "V\u01b0\u1eddn", "Chu\u1ed3ng", "C\u1ed5ng"};
    static final int[] BUILDING_LEVEL = {0, 1, 2, 3, 0};          // the gate stands with the wall
    static final int HOUSE_MAP = 25;
    static final String QUEST_NAME = "T\u00ecm b\u1ea1n", QUEST_DESC = "H\u00e3y t\u00ecm ng\u01b0\u1eddi b\u1ea1n \u1edf l\u00e0ng b\u00ean.";
    static final int[] FOOD = {1, 2, 3, 6}, CLOTHES = {4, 5}, ALL = {1, 2, 3, 4, 5, 6};

    interface Body { void write(DataOutputStream d) throws IOException; }

    /** Builds one whole frame: command, length, payload. */
    static byte[] frame(int cmd, Body body) {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            body.write(new DataOutputStream(payload));
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(f);
            d.writeByte(cmd);
            d.writeShort(payload.size());
            payload.writeTo(d);
            return f.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);                     // cannot happen on byte arrays
        }
    }

    static boolean validItem(int id) { return id >= 1 && id < ITEM_NAME.length; }

    static boolean shipped(int mapId) {
        for (int m : SHIPPED_MAPS) if (m == mapId) return true;
        return false;
    }

    /** Goods offered by ITEM_PANEL n and PANEL n. */
    static int[] panelGoods(int n) {
        switch (n) {
            case 1: return new int[] {1, 2};
            case 2: return new int[] {3, 6};
            case 3: return CLOTHES;
            case 4: case 5: return FOOD;
            case 6: return new int[] {2, 6};
            case 7: return new int[] {4};
            case 8: return new int[] {5, 6};
            default: return ALL;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19190;
        int weatherSeconds = args.length > 1 ? Integer.parseInt(args[1]) : 30;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        long period = weatherSeconds * 1000L;
        new Timer("weather", true).scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (LOCK) {
                    weather = weather == 1 ? -1 : weather + 1;
                    byte[] f = frame(11, d -> d.writeByte(weather));
                    for (Client c : players.values()) c.send(f);
                }
            }
        }, period, period);
        System.out.println("GameServer listening on " + port);
        while (true) {
            Socket s = server.accept();
            new Thread(new Client(s), "client-" + s.getPort()).start();
        }
    }

    static class Client implements Runnable {
        final Socket socket;
        DataOutputStream out;
        int id, mapId, x, y, money = 100, wins, losses, room;      // id 0 = not logged in yet
        int[] home;                                                // the levels of the homestead last entered
        String name;
        final List<Integer> items = new ArrayList<>(List.of(1, 2));
        final List<Integer> stored = new ArrayList<>(List.of(3));

        Client(Socket socket) { this.socket = socket; }

        public void run() {
            try {
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int cmd = in.readByte();
                    byte[] payload = new byte[in.readUnsignedShort()];
                    in.readFully(payload);
                    try {
                        synchronized (LOCK) { handle(cmd, new DataInputStream(new ByteArrayInputStream(payload))); }
                    } catch (IOException e) {
                        // payload too short or bad UTF: ignore this frame
                    }
                }
            } catch (IOException e) {
                // EOF or broken connection
            } finally {
                synchronized (LOCK) {
                    if (id != 0) {
                        players.remove(id);
                        toOthers(frame(6, d -> d.writeInt(id)));
                        if (room != 0) roomCount[room]--;
                    }
                }
                close();
            }
        }

        void close() { try { socket.close(); } catch (IOException ignored) { } }

        /** Writes one frame; a failed write closes the socket so the reader thread cleans up. */
        void send(byte[] f) {
            if (out == null) return;
            synchronized (out) {
                try { out.write(f); out.flush(); } catch (IOException e) { close(); }
            }
        }

        void send(int cmd, Body body) { send(frame(cmd, body)); }

        /** Sends to every other player on this player's map. */
        void toOthers(byte[] f) {
            for (Client c : players.values()) if (c != this && c.mapId == mapId) c.send(f);
        }

        void message(String text) { send(8, d -> d.writeUTF(text)); }

        void page(String title, String text) {
            send(10, d -> { d.writeByte(1); d.writeUTF(title); d.writeUTF(text); });
        }

        void choices(String title, String[] labels, int cmd, int[] args) {
            send(9, d -> {
                d.writeUTF(title);
                d.writeByte(labels.length);
                for (int i = 0; i < labels.length; i++) { d.writeUTF(labels[i]); d.writeByte(cmd); d.writeInt(args[i]); }
            });
        }

        void shop(String title, int[] goods) {
            String[] labels = new String[goods.length];
            for (int i = 0; i < goods.length; i++) labels[i] = ITEM_NAME[goods[i]] + " " + ITEM_PRICE[goods[i]] + " xu";
            choices(title, labels, 8, goods);
        }

        void sendItems() {
            send(2, d -> {
                d.writeShort(items.size());
                for (int it : items) { d.writeShort(it); d.writeUTF(ITEM_NAME[it]); d.writeInt(ITEM_PRICE[it]); }
            });
        }

        void sendGameData() {
            send(3, d -> {
                d.writeShort(1);                                   // templates
                d.writeShort(1); d.writeByte(2);
                d.writeByte(0); d.writeByte(0); d.writeByte(1); d.writeByte(0);
                d.writeShort(1);                                   // map objects
                d.writeByte(1); d.writeByte(10); d.writeByte(5); d.writeByte(0); d.writeShort(1);
                d.writeShort(1);                                   // quests
                d.writeShort(1); d.writeUTF(QUEST_NAME); d.writeUTF(QUEST_DESC);
                d.writeByte(1); d.writeByte(6); d.writeByte(4); d.writeByte(1);
            });
        }

        byte[] enterFrame() {
            return frame(5, d -> { d.writeInt(id); d.writeUTF(name); d.writeShort(x); d.writeShort(y); d.writeByte(0); });
        }

        /** Moves this player to map m and tells everyone concerned. */
        void enter(int m) {
            // LEAVE also when re-entering the same map, so the others never see a duplicate ENTER
            if (mapId != 0) toOthers(frame(6, d -> d.writeInt(id)));
            mapId = m;
            send(4, d -> d.writeByte(m));
            for (Client c : players.values()) if (c != this && c.mapId == m) send(c.enterFrame());
            toOthers(enterFrame());
        }

        void changeMap(int m) {
            if (shipped(m)) enter(m); else message("B\u1ea3n \u0111\u1ed3 ch\u01b0a m\u1edf");
        }

        void handle(int cmd, DataInputStream in) throws IOException {
            if (id == 0) {                                         // only LOGIN is accepted before login
                if (cmd == 1) login(in.readUTF());
                return;
            }
            switch (cmd) {
                case 2: {                                          // CHANGE_MAP
                    int m = in.readInt() + 1, nx = in.readInt();
                    if (shipped(m)) x = nx;
                    changeMap(m);
                    break;
                }
                case 3: changeMap(in.readInt()); break;            // JOIN_MAP
                case 4: {                                          // MOVE
                    x = in.readShort(); y = in.readShort();
                    toOthers(frame(7, d -> { d.writeInt(id); d.writeShort(x); d.writeShort(y); }));
                    break;
                }
                case 5: message(in.readInt() == 1 ? "\u0110\u00e3 nh\u1eadn nhi\u1ec7m v\u1ee5: " + QUEST_NAME : "Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 n\u00e0y"); break;
                case 6: {                                          // SELL
                    Integer it = in.readInt();
                    if (items.remove(it)) {
                        money += ITEM_PRICE[it];
                        sendItems(); sendMoney();
                        message("\u0110\u00e3 b\u00e1n " + ITEM_NAME[it] + " \u0111\u01b0\u1ee3c " + ITEM_PRICE[it] + " xu");
                    } else message("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0y");
                    break;
                }
                case 7: {                                          // DUEL
                    Client t = players.get(in.readInt());
                    if (t != null && t != this && t.mapId == mapId) {
                        wins++; t.losses++;
                        byte[] f = frame(12, d -> { d.writeInt(id); d.writeInt(t.id); });
                        send(f); t.send(f);
                    } else message("\u0110\u1ed1i th\u1ee7 kh\u00f4ng \u1edf \u0111\u00e2y");
                    break;
                }
                case 8: {                                          // BUY
                    int it = in.readInt();
                    if (!validItem(it)) message("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m n\u00e0y");
                    else if (money >= ITEM_PRICE[it]) {
                        money -= ITEM_PRICE[it]; items.add(it);
                        sendItems(); sendMoney();
                        message("\u0110\u00e3 mua " + ITEM_NAME[it]);
                    } else message("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n");
                    break;
                }
                case 20: {                                         // WORLD_MAP: each map offered holds the tile the player arrives beside
                    int[] maps = mapId == 1 ? new int[] {1, 2, 10, 11} : mapId == 18 ? new int[] {1, 58} : mapId == 26 ? new int[] {1, 11} : new int[] {1, 2, 10};
                    String[] labels = new String[maps.length];
                    for (int i = 0; i < maps.length; i++) labels[i] = "B\u1ea3n \u0111\u1ed3 " + maps[i];
                    choices("B\u1ea3n \u0111\u1ed3", labels, 3, maps);
                    break;
                }
                case 21: {                                         // HOUSE_SLOT
                    int slot = in.readInt();
                    if (slot < 0 || slot > 3) break;
                    home = SLOT_LEVELS[slot];
                    send(15, d -> { for (int level : home) d.writeByte(level); });
                    enter(26);
                    break;
                }
                case 22: shop("Th\u1ee9c \u0103n", panelGoods(in.readInt())); break;
                case 23: { int n = in.readInt(); shop("C\u1eeda h\u00e0ng " + n, panelGoods(n)); break; }
                case 24: {                                         // VISIT_HOUSE
                    int owner = in.readInt();
                    send(14, d -> d.writeInt(owner));
                    enter(HOUSE_MAP);
                    break;
                }
                case 25: message("C\u1eeda \u0111\u00e3 m\u1edf"); break;
                case 26: {                                         // STORAGE
                    StringBuilder sb = new StringBuilder();
                    for (int it : stored) sb.append(sb.length() > 0 ? "\n" : "").append(ITEM_NAME[it]);
                    page("Kho", stored.isEmpty() ? "Kho tr\u1ed1ng" : sb.toString());
                    break;
                }
                case 27: building(in.readInt() - 1); break;        // STATION 1-3: wall, tower, garden
                case 28: building(in.readInt() == 0 ? 3 : 4); break; // BED 0 stable, 1 gate
                case 29: shop("Ch\u1ee3 nh\u00e0", ALL); break;
                case 30: shop("T\u1ee7 qu\u1ea7n \u00e1o", CLOTHES); break;
                case 31: shop("B\u1ebfp", FOOD); break;
                case 32: message("B\u1ea1n \u0111\u00e3 r\u1eddi nh\u00e0"); break;
                case 33: choices("\u0110\u1ea5u tr\u01b0\u1eddng", new String[] {"Ph\u00f2ng 1", "Ph\u00f2ng 2", "Ph\u00f2ng 3"}, 34, new int[] {1, 2, 3}); break;
                case 34: {                                         // ARENA_ROOM
                    int r = in.readInt();
                    if (r < 1 || r > 3) break;
                    if (room != r) { if (room != 0) roomCount[room]--; room = r; roomCount[r]++; }
                    message("Ph\u00f2ng " + r + ": " + roomCount[r] + " ng\u01b0\u1eddi");
                    break;
                }
                case 35: enter(1); break;                          // MARKET_EXIT
                case 86: message("\u0110\u00e3 v\u00e0o ch\u1ed7, ch\u1edd \u0111\u1ed1i th\u1ee7"); break;
                case 87: {                                         // TOP_PLAYERS
                    List<Client> top = new ArrayList<>(players.values());
                    top.sort((a, b) -> b.wins != a.wins ? b.wins - a.wins : a.id - b.id);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < top.size(); i++) {
                        if (i > 0) sb.append('\n');
                        sb.append(i + 1).append(". ").append(top.get(i).name).append(' ').append(top.get(i).wins).append(" th\u1eafng");
                    }
                    page("Top cao th\u1ee7", top.isEmpty() ? "Ch\u01b0a c\u00f3 ai" : sb.toString());
                    break;
                }
                case 88: page("Th\u00e0nh t\u00edch", name + ": " + wins + " th\u1eafng, " + losses + " thua"); break;
                case -23: message("Ch\u01b0a c\u00f3 l\u1eddi m\u1eddi n\u00e0o"); break;
                default: break;                                    // unknown: payload already skipped
            }
        }

        void building(int n) {
            if (home != null && n >= 0 && n < BUILDING.length) message(BUILDING[n] + " c\u1ea5p " + home[BUILDING_LEVEL[n]]);
            else message("Ch\u01b0a x\u00e2y");
        }

        void sendMoney() { send(13, d -> d.writeInt(money)); }

        void login(String n) {
            name = n;
            id = nextId++;
            players.put(id, this);
            send(1, d -> { d.writeInt(id); d.writeUTF(name); d.writeInt(money); d.writeByte(1); d.writeByte(0); });
            sendItems();
            sendGameData();
            send(11, d -> d.writeByte(weather));
            enter(1);
        }
    }
}
