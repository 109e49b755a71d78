/*
 * Unit checks for the utility classes, run on the shared server where a player or User is needed:
 * protocol version lookup and order, Russian duration text, facing, throttled deny messages and
 * IP, WorldEdit selection corners, armor stand equipment, options and limb ray tests, command
 * registration, and PermissionMap. The armor stands are dynamic proxies built by stand(), which
 * keep set values in a map so the tested code reads back what it wrote.
 */
package ua.braretia.klimenko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.braretia.klimenko.TestServer.SERVER;
import static ua.braretia.klimenko.TestServer.join;
import static ua.braretia.klimenko.TestServer.name;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.junit.jupiter.api.Test;

import ua.braretia.common.utils.ProtocolVersion;
import ua.braretia.klimenko.modules.locale.Locale;
import ua.braretia.klimenko.modules.user.User;
import ua.braretia.klimenko.utils.CommandUtils;
import ua.braretia.klimenko.utils.PermissionMap;
import ua.braretia.klimenko.utils.PlayerUtils;
import ua.braretia.klimenko.utils.TimeUtils;
import ua.braretia.klimenko.utils.WorldEditUtils;
import ua.braretia.klimenko.utils.stand.StandEquipment;
import ua.braretia.klimenko.utils.stand.StandLimb;
import ua.braretia.klimenko.utils.stand.StandOption;
import ua.braretia.stubs.server.StandInPlayer;

class UtilsTest {

    @Test
    void protocolVersionsKeepReleaseOrderAndNameUnknownAndFutureNumbers() {
        // The release order is not the numeric order of the protocol numbers: 47 counts as after
        // 78.
        assertSame(ProtocolVersion.MINECRAFT_1_13_2, ProtocolVersion.getVersion(404));
        assertTrue(ProtocolVersion.getVersion(47).isAfter(ProtocolVersion.getVersion(78)));
        assertTrue(ProtocolVersion.MINECRAFT_1_12.isBeforeOrEq(ProtocolVersion.MINECRAFT_1_12));
        assertFalse(ProtocolVersion.MINECRAFT_1_12.isBefore(ProtocolVersion.MINECRAFT_1_12));
        // 405 maps to the future entry, while a number that is unknown, such as 100, or negative
        // maps to UNKNOWN.
        assertSame(ProtocolVersion.MINECRAFT_FUTURE, ProtocolVersion.getVersion(405));
        assertSame(ProtocolVersion.UNKNOWN, ProtocolVersion.getVersion(100));
        assertSame(ProtocolVersion.UNKNOWN, ProtocolVersion.getVersion(-1));
    }

    @Test
    void timeIsFormattedInUpToThreeUnitsWithRussianPlurals() {
        // Zero seconds has its own text; the other cases check the plural form that follows the
        // last digits, as in 21 час against 22 часа and 11 минут.
        assertEquals("меньше секунды", TimeUtils.formatDateDiff(0));
        assertEquals("1 секунда", TimeUtils.formatDateDiff(1));
        assertEquals("3 секунды", TimeUtils.formatDateDiff(3));
        assertEquals("11 минут", TimeUtils.formatDateDiff(11 * 60));
        assertEquals("21 час", TimeUtils.formatDateDiff(21 * 3600));
        assertEquals("22 часа 5 минут", TimeUtils.formatDateDiff(22 * 3600 + 300));
        // This is 1 day 2 h 3 min 4 s, and only the three largest units are kept, so the 4 seconds
        // are dropped.
        assertEquals("1 день 2 часа 3 минуты", TimeUtils.formatDateDiff(86400 + 2 * 3600 + 3 * 60 + 4));
    }

    @Test
    void playerFacingDenyDelayAndIp() throws Exception {
        // Joined with an explicit address so getIp can be checked at the end.
        StandInPlayer player = SERVER.join(name("Face"), "10.9.8.7");
        // Each pair is yaw, pitch: pitch 60 looks down, pitch -60 looks up, yaw 0 faces south and
        // yaw -90 faces east.
        float[][] views = {{0, 60}, {0, -60}, {0, 0}, {-90, 0}};
        BlockFace[] faces = {BlockFace.DOWN, BlockFace.UP, BlockFace.SOUTH, BlockFace.EAST};
        for (int i = 0; i < views.length; i++) {
            player.setLocation(new Location(null, 0, 0, 0, views[i][0], views[i][1]));
            assertEquals(faces[i], PlayerUtils.getDirectionFace(player));
        }
        PlayerUtils.sendMessageDenyKeyOrDef(User.getUser(player), "test.deny", "&eподождите");
        // The second call falls within the deny delay, so only one message is sent.
        PlayerUtils.sendMessageDenyKeyOrDef(User.getUser(player), "test.deny", "&eподождите");
        assertEquals(1, player.getMessages().stream().filter("§eподождите"::equals).count());
        Locale.getOrDef("test.deny.key", "&eещё {n} с");
        // The key was saved by getOrDef just above, so its {n} placeholder is filled from the
        // arguments.
        PlayerUtils.sendMessageDenyKey(player, "test.deny.key", "{n}", "2");
        assertEquals("§eещё 2 с", player.getMessages().get(player.getMessages().size() - 1));
        assertEquals("10.9.8.7", PlayerUtils.getIp(player));
    }

    @Test
    void worldEditSelectionCorners() throws Exception {
        StandInPlayer player = join(name("Builder"));
        assertNull(WorldEditUtils.getMinSelection(player));
        ((WorldEditPlugin) Bukkit.getPluginManager().getPlugin("WorldEdit")).select(player,
                new Location(null, 5, 70, -3, 0, 0), new Location(null, -2, 60, 8, 0, 0));
        // The minimum corner takes the smallest coordinate on each axis from the two selected
        // points, and the maximum takes the largest; getMaxSelection also accepts a User.
        assertEquals(new Location(null, -2, 60, -3, 0, 0).toString(), WorldEditUtils.getMinSelection(player).toString());
        assertEquals(new Location(null, 5, 70, 8, 0, 0).toString(), WorldEditUtils.getMaxSelection(User.getUser(player)).toString());
    }

    /** An armor stand whose getters return what its setters were given. */
    private static ArmorStand stand(float yaw) {
        // Shared by both proxies and keyed by the method name without its prefix, so setHelmet and
        // getHelmet meet under "Helmet".
        Map<String, Object> state = new HashMap<>();
        EntityEquipment equipment = (EntityEquipment) Proxy.newProxyInstance(UtilsTest.class.getClassLoader(), new Class<?>[]{EntityEquipment.class},
                (proxy, method, args) -> args == null ? state.get(method.getName().replaceFirst("^get", "")) : state.put(method.getName().replaceFirst("^set", ""), args[0]));
        return (ArmorStand) Proxy.newProxyInstance(UtilsTest.class.getClassLoader(), new Class<?>[]{ArmorStand.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getEquipment")) {
                return equipment;
            } else if (name.equals("getLocation")) {
                // The stand stands at the origin and faces the given yaw.
                return new Location(null, 0, 0, 0, yaw, 0);
            } else if (args != null) {
                return state.put(name.replaceFirst("^set", ""), args[0]);
            }
            // The is and has prefixes are stripped too, so setVisible and isVisible share
            // "Visible".
            Object value = state.get(name.replaceFirst("^(get|is|has)", ""));
            // A value never set reads as false for a boolean getter and as EulerAngle.ZERO for
            // anything else, which covers the pose getters.
            return value != null ? value : method.getReturnType() == boolean.class ? false : EulerAngle.ZERO;
        });
    }

    @Test
    void standEquipmentAndTheInvertedInvisibleOption() {
        ArmorStand stand = stand(90);
        ItemStack helmet = new ItemStack();
        StandEquipment.HEAD.setItem(stand, helmet);
        assertSame(helmet, stand.getEquipment().getHelmet());
        assertSame(helmet, StandEquipment.HEAD.getItem(stand));
        // A slot never set reads as null.
        assertNull(StandEquipment.OFFHAND.getItem(stand));

        StandOption.INVISIBLE.setEnable(stand, true);
        // INVISIBLE is stored inverted: enabling it sets visible to false, and isEnable reads it
        // back as true.
        assertFalse(stand.isVisible());
        assertTrue(StandOption.INVISIBLE.isEnable(stand));
    }

    @Test
    void rayMeetsTheLeftArmOfATurnedStandOrMissesIt() {
        ArmorStand stand = stand(90);
        // Yaw 270 points along +x from x = -5 toward the stand turned by 90, and the ray meets the
        // left arm at x = -0.0625 at the ray's own height and z.
        Location hit = StandLimb.LEFT_ARM.getIntersectionRay(stand, new Location(null, -5, 1, 0.375, 270, 0));
        assertEquals(-0.0625, hit.getX(), 1e-9);
        assertEquals(1, hit.getY(), 1e-9);
        assertEquals(0.375, hit.getZ(), 1e-9);
        // The same ray at z = -0.375 passes beside the arm, and a ray with yaw 90 points away from
        // the stand; both give null.
        assertNull(StandLimb.LEFT_ARM.getIntersectionRay(stand, new Location(null, -5, 1, -0.375, 270, 0)));
        assertNull(StandLimb.LEFT_ARM.getIntersectionRay(stand, new Location(null, -5, 1, 0.375, 90, 0)));
    }

    /**
     * hasVanilla answers true for commands of this class and false for the plug-in's kmodule.
     */
    static class VanillaCommandWrapper extends Command {
        VanillaCommandWrapper(String name, String... aliases) {
            super(name, "", "", List.of(aliases));
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            return true;
        }
    }

    @Test
    void commandsAreRegisteredWithAliasesAndUnregistered() {
        Map<String, Command> known = CommandUtils.getKnownCommands();
        assertSame(Bukkit.getCommandMap().getKnownCommands(), known);
        CommandUtils.registerCommand(new VanillaCommandWrapper("testcmd", "tc1", "tc2"));
        Command second = new VanillaCommandWrapper("testcmd", "tc2");
        // Registering a second command under the same name replaces the first one together with
        // its aliases: tc2 now points to the new command and tc1 is gone.
        CommandUtils.registerCommand(second);
        assertSame(second, known.get("testcmd"));
        assertSame(second, known.get("tc2"));
        assertFalse(known.containsKey("tc1"));
        assertTrue(CommandUtils.hasVanilla(second));
        assertFalse(CommandUtils.hasVanilla(known.get("kmodule")));
        // Unregistering by an alias also removes the command's own name.
        CommandUtils.unregisterCommand("tc2");
        assertFalse(known.containsKey("testcmd") || known.containsKey("tc2"));
    }

    @Test
    void permissionMapLastPutWinsWithDefaultAlsoForPlayersKnownByName() throws Exception {
        // -1 is what players with none of the permissions get.
        PermissionMap<Integer> map = new PermissionMap<>(-1);
        map.put("test.perm.low", 1);
        map.put("test.perm.high", 2);
        StandInPlayer both = join(name("Perm"), "test.perm.low", "test.perm.high");
        StandInPlayer low = join(name("Perm"), "test.perm.low");
        StandInPlayer none = join(name("Perm"));
        // With both permissions the value put last wins, so the answer is 2, not 1.
        assertEquals(2, (int) map.get(both));
        assertEquals(1, (int) map.get(User.getUser(low)));
        assertEquals(-1, (int) map.get(none));

        SERVER.quit(low);
        AtomicInteger byName = new AtomicInteger();
        // After the quit the value is found by name and delivered through the callback, which has
        // run by the time the assertion below is reached.
        map.get(low.getName(), byName::set);
        assertEquals(1, byName.get());
        // An unknown name gets the default through the callback.
        map.get(name("Unknown"), byName::set);
        assertEquals(-1, byName.get());
    }
}
