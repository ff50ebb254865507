/*
 * Checks that once Game.login has sent a name and map 1 is online, the menu is closed.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest {
    @Test
    public void theMenuStaysClosedOnceANameIsSent() throws Exception {
        Game.login("Tu");
        assertFalse(GameScreen.menu.isOpen);
    }
}
