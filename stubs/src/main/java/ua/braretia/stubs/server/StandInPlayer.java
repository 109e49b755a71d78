/* Part of the server stand-in (a Minecraft server is not rebuilt): a player who has joined. He
 * keeps his id, permissions and metadata after he quits, as a server's player data does. */
package ua.braretia.stubs.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class StandInPlayer extends StandInSender implements Player {

    private final StandInServer server;
    private final int id;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Map<String, MetadataValue> metadata = new ConcurrentHashMap<>();
    private InetSocketAddress address;
    private Location location = new Location(null, 0, 64, 0, 0, 0);
    private volatile String kickMessage;

    StandInPlayer(StandInServer server, int id, String name) {
        super(name);
        this.server = server;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions added by addPermission count; a real server also grants a permission's
        // default, such as to operators.
        return permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public void kickPlayer(String message) {
        kickMessage = message;
        System.out.println("[" + getName() + "] kicked: " + message);
        server.quit(this);
    }

    /** The message of the last kick or refused login, or null. */
    public String getKickMessage() {
        return kickMessage;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    void setAddress(InetSocketAddress address) {
        this.address = address;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        // One value per key here, whichever plug-in sets it; Bukkit keeps one value per owning
        // plug-in.
        metadata.put(key, value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> values = new ArrayList<>();
        if (metadata.containsKey(key)) {
            values.add(metadata.get(key));
        }
        return values;
    }
}
