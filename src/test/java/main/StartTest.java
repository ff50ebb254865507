package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.WorldMap;

public class StartTest {
    @Test
    public void menuOverMapOne() throws Exception {
        Game.start();
        Game.waitFor(() -> GameScreen.menu.isOpen);
        System.out.println("pointer " + Application.canvas.hasPointerEvents() + " " + GameScreen.width + "x" + GameScreen.height + " map " + WorldMap.currentMapId + " " + WorldMap.mapWidth + "x" + WorldMap.mapHeight + " sprites " + WorldMap.sprites.size() + " player " + GameMidlet.player.x + "," + GameMidlet.player.y);
        Game.login("An");
        System.out.println("map " + WorldMap.currentMapId + " actors " + WorldMap.actors.size() + " player " + GameMidlet.player.x + "," + GameMidlet.player.y + " id " + GameMidlet.player.id);
    }
}
