package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second game, speaking the server's protocol directly: it logs in, moves and asks for duels,
 * and keeps the commands of what the server sends it.
 */
public final class Peer {
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * A copy-on-write list lets test threads read received while the reader thread appends to it.
     */
    public final List<Byte> received = new CopyOnWriteArrayList<>();
    public int id;

    public Peer(String name) throws Exception {
        this.socket = new Socket("localhost", Game.port);
        this.out = new DataOutputStream(this.socket.getOutputStream());
        DataInputStream in = new DataInputStream(this.socket.getInputStream());
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        // writeUTF puts the name in the form the server's readUTF expects.
        new DataOutputStream(login).writeUTF(name);
        this.send(1, login.toByteArray());
        // The server sends PLAYER before anything else, so this is command 1 and the first int of
        // its payload is the id.
        in.readByte();
        byte[] player = new byte[in.readUnsignedShort()];
        in.readFully(player);
        this.id = new DataInputStream(new java.io.ByteArrayInputStream(player)).readInt();
        new Thread(() -> {
            try {
                while (true) {
                    this.received.add(in.readByte());
                    in.readFully(new byte[in.readUnsignedShort()]);
                }
            } catch (Exception e) {
            }
        }).start();
    }

    private void send(int command, byte[] payload) throws Exception {
        this.out.writeByte(command);
        this.out.writeShort(payload.length);
        this.out.write(payload);
        this.out.flush();
    }

    public void moveTo(int x, int y) throws Exception {
        // MOVE takes two big-endian shorts; for example x = 264 goes out as the bytes 1 and 8.
        this.send(4, new byte[]{(byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y});
    }

    public void close() throws Exception {
        // The server sees the connection end, removes the player and sends LEAVE to its map; the
        // reader thread ends on the resulting exception.
        this.socket.close();
    }
}
