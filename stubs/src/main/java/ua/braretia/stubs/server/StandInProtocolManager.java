/* Part of the server stand-in: the ProtocolLib plug-in needs a real server, so ProtocolLibrary is
 * given this manager, which keeps the packet listeners added to it; sending packets needs a real
 * server and is refused. */
package ua.braretia.stubs.server;

import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketListener;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps added listeners in a set but never calls them, since no packets arrive; every method that
 * sends, builds or inspects packets throws UnsupportedOperationException, where ProtocolLib would
 * act.
 */
public class StandInProtocolManager implements ProtocolManager {

    private final Set<PacketListener> listeners = ConcurrentHashMap.newKeySet();

    @Override
    public ImmutableSet<PacketListener> getPacketListeners() {
        return ImmutableSet.copyOf(listeners);
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        // Only stored: ProtocolLib also checks the listener's whitelist and starts listening for
        // its packet types.
        listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getProtocolVersion(org.bukkit.entity.Player arg0) {
        throw new UnsupportedOperationException("getProtocolVersion needs a real server");
    }

    @Override
    public void sendServerPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1, boolean arg2) {
        throw new UnsupportedOperationException("sendServerPacket needs a real server");
    }

    @Override
    public void receiveClientPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1, boolean arg2) {
        throw new UnsupportedOperationException("receiveClientPacket needs a real server");
    }

    @Override
    public void broadcastServerPacket(com.comphenix.protocol.events.PacketContainer arg0) {
        throw new UnsupportedOperationException("broadcastServerPacket needs a real server");
    }

    @Override
    public void broadcastServerPacket(com.comphenix.protocol.events.PacketContainer arg0, org.bukkit.entity.Entity arg1, boolean arg2) {
        throw new UnsupportedOperationException("broadcastServerPacket needs a real server");
    }

    @Override
    public void broadcastServerPacket(com.comphenix.protocol.events.PacketContainer arg0, org.bukkit.Location arg1, int arg2) {
        throw new UnsupportedOperationException("broadcastServerPacket needs a real server");
    }

    @Override
    public void broadcastServerPacket(com.comphenix.protocol.events.PacketContainer arg0, java.util.Collection<? extends org.bukkit.entity.Player> arg1) {
        throw new UnsupportedOperationException("broadcastServerPacket needs a real server");
    }

    @Override
    public void removePacketListeners(org.bukkit.plugin.Plugin arg0) {
        // Throws even though the listeners are kept here; ProtocolLib removes every listener the
        // plug-in added.
        throw new UnsupportedOperationException("removePacketListeners needs a real server");
    }

    @Override
    public com.comphenix.protocol.events.PacketContainer createPacket(com.comphenix.protocol.PacketType arg0) {
        throw new UnsupportedOperationException("createPacket needs a real server");
    }

    @Override
    public com.comphenix.protocol.events.PacketContainer createPacket(com.comphenix.protocol.PacketType arg0, boolean arg1) {
        throw new UnsupportedOperationException("createPacket needs a real server");
    }

    @Override
    public com.comphenix.protocol.injector.PacketConstructor createPacketConstructor(com.comphenix.protocol.PacketType arg0, java.lang.Object... arg1) {
        throw new UnsupportedOperationException("createPacketConstructor needs a real server");
    }

    @Override
    public void updateEntity(org.bukkit.entity.Entity arg0, java.util.List<org.bukkit.entity.Player> arg1) {
        throw new UnsupportedOperationException("updateEntity needs a real server");
    }

    @Override
    public org.bukkit.entity.Entity getEntityFromID(org.bukkit.World arg0, int arg1) {
        throw new UnsupportedOperationException("getEntityFromID needs a real server");
    }

    @Override
    public java.util.List<org.bukkit.entity.Player> getEntityTrackers(org.bukkit.entity.Entity arg0) {
        throw new UnsupportedOperationException("getEntityTrackers needs a real server");
    }

    @Override
    public java.util.Set<com.comphenix.protocol.PacketType> getSendingFilterTypes() {
        throw new UnsupportedOperationException("getSendingFilterTypes needs a real server");
    }

    @Override
    public java.util.Set<com.comphenix.protocol.PacketType> getReceivingFilterTypes() {
        throw new UnsupportedOperationException("getReceivingFilterTypes needs a real server");
    }

    @Override
    public com.comphenix.protocol.utility.MinecraftVersion getMinecraftVersion() {
        throw new UnsupportedOperationException("getMinecraftVersion needs a real server");
    }

    @Override
    public boolean isClosed() {
        // Throws rather than answering; ProtocolLib returns whether the manager has been closed.
        throw new UnsupportedOperationException("isClosed needs a real server");
    }

    @Override
    public com.comphenix.protocol.AsynchronousManager getAsynchronousManager() {
        throw new UnsupportedOperationException("getAsynchronousManager needs a real server");
    }

    @Override
    public void verifyWhitelist(com.comphenix.protocol.events.PacketListener arg0, com.comphenix.protocol.events.ListeningWhitelist arg1) {
        throw new UnsupportedOperationException("verifyWhitelist needs a real server");
    }

    @Override
    public void sendServerPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1) {
        throw new UnsupportedOperationException("sendServerPacket needs a real server");
    }

    @Override
    public void sendServerPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1, com.comphenix.protocol.events.NetworkMarker arg2, boolean arg3) {
        throw new UnsupportedOperationException("sendServerPacket needs a real server");
    }

    @Override
    public void sendWirePacket(org.bukkit.entity.Player arg0, int arg1, byte[] arg2) {
        throw new UnsupportedOperationException("sendWirePacket needs a real server");
    }

    @Override
    public void sendWirePacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.injector.netty.WirePacket arg1) {
        throw new UnsupportedOperationException("sendWirePacket needs a real server");
    }

    @Override
    public void receiveClientPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1) {
        throw new UnsupportedOperationException("receiveClientPacket needs a real server");
    }

    @Override
    public void receiveClientPacket(org.bukkit.entity.Player arg0, com.comphenix.protocol.events.PacketContainer arg1, com.comphenix.protocol.events.NetworkMarker arg2, boolean arg3) {
        throw new UnsupportedOperationException("receiveClientPacket needs a real server");
    }
}
