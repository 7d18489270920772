/*
 * /gamble and /gamble status are tested for a player without and then with operator level, reading
 * the return codes and chat lines they produce.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5: /gamble for everyone, /gamble status for operators only. */
class CommandsTest {
    @Test
    void helpForAllStatusForOpsOnly(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 0);
        // A result of 1 means the command ran, and 0 means it was refused.
        assertEquals(1, h.server.runCommand(p, "gamble"));
        assertTrue(p.messages.get(0).contains("right-click a casino block"), p.messages.get(0));

        assertEquals(0, h.server.runCommand(p, "gamble status"));
        assertFalse(p.messages.get(1).contains("Economy linked"));

        // Level 2 is enough to reach gamble status.
        p.permissionLevel = 2;
        assertEquals(1, h.server.runCommand(p, "gamble status"));
        assertEquals("[Alex chat] Economy linked: true (item mode: minecraft:emerald), live tables: 0", p.messages.get(2));
    }
}
