/*
 * Shows the start menu over the map backdrop until the player is online, takes a name through a
 * system TextBox, then opens the server connection and sends the login request. update reopens the
 * one-item menu whenever nothing else holds the screen: no open menu, no text entry, no login in
 * flight and not yet online. execute shows the TextBox and registers this object as its listener,
 * so commandAction runs when OK is pressed. The name then goes out as command 1 through the shared
 * MapRequest buffer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Application;
import main.GameScreen;

/**
 * The first screen: map 1 as the backdrop and the menu "Chơi", which asks for the player's name,
 * then connects and logs in.
 */
public final class MenuScreen extends Screen implements Command, CommandListener {
    private static MenuScreen instance;
    /** A name has been sent: the menu stays closed while the server answers. */
    private boolean loggingIn;
    private final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * "Chơi": the name box.
     */
    public final void execute() {
        TextBox input = new TextBox("Tên nhân vật", "", 16, TextField.ANY);
        input.addCommand(this.ok);
        input.setCommandListener(this);
        GameScreen.activeInput = input;
        Display.getDisplay(Application.midlet).setCurrent(input);
    }

    public final void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
        String name = GameScreen.activeInput.getString().trim();
        GameScreen.activeInput = null;
        Display.getDisplay(Application.midlet).setCurrent(Application.canvas);
        // An empty or all-space name only returns to the canvas, and the next update reopens the
        // menu.
        if (name.length() == 0) {
            return;
        }
        this.loggingIn = true;
        try {
            Request.connect(Settings.getInstance().serverUrl);
            Request login = MapRequest.getInstance();
            login.setCommand((byte) 1);
            login.writeUTF(name);
            login.send();
        } catch (Exception e) {
            // Clearing the flag lets update offer the menu again after the error message is
            // queued.
            this.loggingIn = false;
            HudController.messages.addElement("Không kết nối được máy chủ");
        }
    }

    public final void update() {
        // Because the menu is rebuilt on every update that passes this test, it comes back after a
        // failed attempt. loggingIn holds it closed until the login reply (command 1) sets online.
        if (!GameScreen.menu.isOpen && GameScreen.activeInput == null && !this.loggingIn && !Settings.getInstance().isOnline()) {
            Vector items = new Vector();
            items.addElement(new MenuItem("Chơi", this));
            GameScreen.menu.show(items, 2);
        }
        GameScreen.menu.update();
        GameScreen.worldMap.update();
        HudController.getInstance().update();
    }

    public final void paint(Graphics g) {
        GameScreen.drawBackdrop(g);
        HudController.getInstance().paint(g);
        if (GameScreen.menu.isOpen) {
            GameScreen.menu.paint(g);
        }
    }
}
